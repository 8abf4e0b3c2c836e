/*
 * One stack frame, holding a function name, file name and line number, that packs itself as three
 * objects and unpacks them in the same order, so BG_Pack and BG_UnPack must stay aligned. The
 * no-argument constructor leaves all three fields null until BG_UnPack fills them.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.Serializable;

/**
 Entry of a stack trace.
 */
public class BG_TStackEntry implements Serializable, BG_IPackable
{
    /**
     the sub-routine/function's name
     */
    private
    String
    iFunction;
    
    /**
     filename the subcall is in
     */
    private
    String
    iFileName;
    
    /**
     the line number
     */
    private
    BG_TUInt32
    iLineNr;
    
    BG_TStackEntry()
    {
    }
    
    BG_TStackEntry(String aFunction, String aFileName, int aLineNr)
    {
        iFunction = aFunction;
        iFileName = aFileName;
        iLineNr = new BG_TUInt32(aLineNr);
    }
    
    public
    String
    GetFunction()
    {
        return iFunction;
    }
    
    public
    String
    GetFileName()
    {
        return iFileName;
    }
    
    public
    BG_TUInt32
    GetLineNr()
    {
        return iLineNr;
    }
    
    /**
     Formats the component to name, filename and linenumber
     */
    public
    String
    toString()
    {
        String tResult = null;
        try
        {
            // Renders "function (file:line)". Null names print as "null", while a null line number
            // throws and the result is an empty string.
            tResult = new StringBuffer(120).append(iFunction).append(" (").append(iFileName).append(":").append(iLineNr.intValue()).append(")").toString();
        }
        catch (Throwable tEx)
        {
        }
        finally
        {
            if (tResult == null)
                tResult = "";
        }
        return tResult;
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
        aStream.WriteObject(iFunction);
        aStream.WriteObject(iFileName);
        aStream.WriteObject(iLineNr);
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
        iFunction = (String) aStream.ReadObject();
        iFileName = (String) aStream.ReadObject();
        iLineNr = (BG_TUInt32) aStream.ReadObject();
    }
}
