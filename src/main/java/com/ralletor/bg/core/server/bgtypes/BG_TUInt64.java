package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 Unsigned 64-bit value.
 */
public class BG_TUInt64 extends BG_TUInt
{
    public
    BG_TUInt64(long aValue)
    {
        super(aValue);
    }
    
    /**
     Writes the tag 8 and the value in 8 big-endian bytes.
     */
    public
    static
    void
    BG_PackFast(DataOutputStream aOutput, long aValue)
    throws IOException
    {
        aOutput.writeByte(8);
        aOutput.writeLong(aValue);
    }
}
