package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 Reads the values that BG_THumanReadableOutputStream writes from a StreamTokenizer.
 */
public class BG_THumanReadableInputStream
{
    private
    StreamTokenizer
    iTokenizer;
    
    public
    BG_THumanReadableInputStream(StreamTokenizer aTokenizer)
    {
        iTokenizer = aTokenizer;
    }
    
    /**
     Returns the string of the quoted token that the tokenizer stands on.
     */
    public
    String
    ReadString()
    {
        return iTokenizer.sval;
    }
    
    /**
     Reads the next value, a quoted string.
     */
    public
    Object
    ReadObject()
    throws IOException, BG_EHRSyntaxError
    {
        if (iTokenizer.nextToken() != '"')
            throw new BG_EHRSyntaxError("BG_THumanReadableInputStream.ReadObject:Unexpected " + iTokenizer);
        return iTokenizer.sval;
    }
}
