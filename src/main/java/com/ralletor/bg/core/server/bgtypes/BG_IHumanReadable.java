package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 An object that writes itself as text and reads itself back from a tokenizer.
 */
public interface BG_IHumanReadable
{
    void
    BG_WriteTo(PrintWriter aWriter)
    throws IOException;
    
    void
    BG_ReadFrom(StreamTokenizer aTokenizer)
    throws IOException, BG_EHRSyntaxError;
}
