package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 A value with its child trees.
 */
public class BG_TTree implements BG_IPackable
{
    private
    Object
    iValue;
    
    /**
     the children as BG_TTree objects
     */
    private
    Vector
    iChildren;
    
    BG_TTree()
    {
    }
    
    public
    BG_TTree(Object aValue, List aChildren)
    {
        iValue = aValue;
        iChildren = new Vector(aChildren);
    }
    
    /**
     BG_T object packing.
     */
    public
    final
    void
    BG_Pack(BG_IOutputStream aStream)
    throws IOException
    {
        // The field order here must match BG_UnPack.
        aStream.WriteObject(iValue);
        aStream.WriteObject(iChildren);
    }
    
    /**
     BG_T object unpacking.
     */
    public
    final
    void
    BG_UnPack(BG_IInputStream aStream)
    throws IOException
    {
        iValue = aStream.ReadObject();
        iChildren = (Vector) aStream.ReadObject();
    }
}
