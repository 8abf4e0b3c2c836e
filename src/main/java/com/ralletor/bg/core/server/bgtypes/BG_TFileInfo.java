package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.util.Date;

/**
 A file: its URL, its size in bytes and the date it was last modified.
 */
public class BG_TFileInfo implements BG_IPackable
{
    private
    BG_TURL
    iURL;
    
    private
    long
    iSize;
    
    private
    Date
    iModified;
    
    BG_TFileInfo()
    {
    }
    
    public
    BG_TFileInfo(BG_TURL aURL, long aSize, Date aModified)
    {
        iURL = aURL;
        iSize = aSize;
        iModified = aModified;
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
        aStream.WriteObject(iURL);
        aStream.WriteObject(Long.valueOf(iSize));
        aStream.WriteObject(iModified);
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
        iURL = (BG_TURL) aStream.ReadObject();
        iSize = ((Long) aStream.ReadObject()).longValue();
        iModified = (Date) aStream.ReadObject();
    }
}
