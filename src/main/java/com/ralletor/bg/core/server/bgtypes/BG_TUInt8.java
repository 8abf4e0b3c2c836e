package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 Unsigned 8-bit value.
 */
public class BG_TUInt8 extends BG_TUInt
{
    public
    BG_TUInt8(int aValue)
    {
        super(aValue & 0xff);
    }
    
    /**
     Writes the tag 5 and the value in one byte.
     */
    public
    static
    void
    BG_PackFast(DataOutputStream aOutput, short aValue)
    throws IOException
    {
        aOutput.writeByte(5);
        aOutput.writeByte(aValue);
    }
}
