package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 A list of values, each packed as an Any.
 */
public class BG_TList extends ArrayList implements BG_IPackable
{
    /**
     BG_T object packing.
     */
    public
    final
    void
    BG_Pack(BG_IOutputStream aStream)
    throws IOException
    {
        // Written as a Vector, whose elements are wrapped in Any headers.
        aStream.WriteObject(new Vector(this));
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
        clear();
        addAll((List) aStream.ReadObject());
    }
}
