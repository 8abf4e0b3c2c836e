package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 A user, named by its user name.
 */
public class BG_TUserInfo implements BG_IPackable
{
    private
    String
    iName;
    
    BG_TUserInfo()
    {
    }
    
    public
    BG_TUserInfo(String aName)
    {
        iName = aName;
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
        aStream.WriteObject(iName);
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
        iName = (String) aStream.ReadObject();
    }
}
