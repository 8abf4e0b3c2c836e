package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 An object that writes its fields to a BG_T stream and reads them back in the same order.
 */
public interface BG_IPackable
{
    void
    BG_Pack(BG_IOutputStream aStream)
    throws IOException;
    
    void
    BG_UnPack(BG_IInputStream aStream)
    throws IOException;
}
