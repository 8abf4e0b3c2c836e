package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 Unsigned 32-bit value.
 */
public class BG_TUInt32 extends BG_TUInt
{
    public
    BG_TUInt32(long aValue)
    {
        super(aValue & 0xffffffffL);
    }
    
    /**
     Writes the tag 7 and the value in 4 big-endian bytes.
     */
    public
    static
    void
    BG_PackFast(DataOutputStream aOutput, long aValue)
    throws IOException
    {
        aOutput.writeByte(7);
        aOutput.writeInt((int) aValue);
    }
}
