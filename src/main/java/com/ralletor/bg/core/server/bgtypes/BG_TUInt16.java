package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 Unsigned 16-bit value.
 */
public class BG_TUInt16 extends BG_TUInt
{
    public
    BG_TUInt16(int aValue)
    {
        super(aValue & 0xffff);
    }
    
    /**
     Writes the tag 6 and the value in 2 big-endian bytes.
     */
    public
    static
    void
    BG_PackFast(DataOutputStream aOutput, int aValue)
    throws IOException
    {
        aOutput.writeByte(6);
        aOutput.writeShort(aValue);
    }
}
