package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 The stream a BG_IPackable unpacks its fields from.
 */
public interface BG_IInputStream
{
    Object
    ReadObject()
    throws IOException;
    
    long
    PullBG_TUInt32()
    throws IOException;
}
