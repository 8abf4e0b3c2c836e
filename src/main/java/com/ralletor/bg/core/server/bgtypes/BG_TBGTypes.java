package com.ralletor.bg.core.server.bgtypes;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 The type codes of values wrapped in an Any.
 */
public class BG_TBGTypes
{
    /**
     Returns the one-byte Any type code of a value that BG_TOutputStream writes, or 0 for a type it
     does not know. The code is the tag that WriteObject writes the value with; exceptions are
     0x12.
     */
    public
    static
    byte
    GetAnyTypeForClass(Object aObject)
    {
        // The order follows WriteObject, so each value gets the code of the tag it is written with.
        if ((aObject instanceof String) || (aObject instanceof char[]))
            return 65;
        if (aObject instanceof BG_TUInt32)
            return 7;
        if (aObject instanceof BG_TUInt64)
            return 8;
        if (aObject instanceof BG_TUInt16)
            return 6;
        if (aObject instanceof BG_TUInt8)
            return 5;
        if (aObject instanceof Integer)
            return 3;
        if (aObject instanceof Long)
            return 4;
        if (aObject instanceof Short)
            return 2;
        if (aObject instanceof Double)
            return 12;
        if (aObject instanceof Byte)
            return 1;
        if (aObject instanceof Float)
            return 11;
        if (aObject instanceof BG_TURL)
            return 67;
        if (aObject instanceof BG_TFileInfo)
            return 66;
        if (aObject instanceof BG_TUserInfo)
            return 68;
        if (aObject instanceof BG_TTree)
            return 73;
        if (aObject instanceof BG_TList)
            return 71;
        if (aObject instanceof BG_IPackable)
            return 13;
        if (aObject instanceof Date)
            return 72;
        if (aObject instanceof Map)
            return 69;
        if (aObject instanceof List)
            return 70;
        if (aObject instanceof Boolean)
            return 9;
        if (aObject instanceof Character)
            return 10;
        if (aObject instanceof Throwable)
            return 0x12;
        return 0;
    }
}
