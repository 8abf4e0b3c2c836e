package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 The stream a BG_IPackable packs its fields to.
 */
public interface BG_IOutputStream
{
    void
    WriteObject(Object aObject)
    throws IOException;
    
    void
    PushBG_TUInt32(long aUInt32)
    throws IOException;
}
