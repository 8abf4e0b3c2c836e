package com.ralletor.bg.core.server.bgtypes;

/**
 Unsigned value; BG_TUInt8, BG_TUInt16, BG_TUInt32 and BG_TUInt64 give its width.
 */
abstract class BG_TUInt extends Number
{
    private
    long
    iValue;
    
    BG_TUInt(long aValue)
    {
        iValue = aValue;
    }
    
    public
    int
    intValue()
    {
        return (int) iValue;
    }
    
    public
    long
    longValue()
    {
        return iValue;
    }
    
    public
    float
    floatValue()
    {
        return (float) doubleValue();
    }
    
    public
    double
    doubleValue()
    {
        // A 64-bit value with the top bit set lies above Long.MAX_VALUE.
        return (iValue >= 0) ? iValue : (iValue >>> 1) * 2.0 + (iValue & 1);
    }
}
