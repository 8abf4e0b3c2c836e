package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 Writes objects as text that a StreamTokenizer reads back.
 */
public class BG_THumanReadableOutputStream
{
    private
    PrintWriter
    iWriter;
    
    public
    BG_THumanReadableOutputStream(PrintWriter aWriter)
    {
        iWriter = aWriter;
    }
    
    public
    BG_THumanReadableOutputStream(OutputStream aOutputStream)
    {
        iWriter = new PrintWriter(aOutputStream);
    }
    
    /**
     Writes the object and ends the line.
     */
    public
    void
    WriteObject(Object aObject)
    throws IOException
    {
        WriteObject(aObject, true);
    }
    
    /**
     Writes the object, and ends the line when aEndLine is set. A Map is written as its entries,
     key and value, one entry a line.
     */
    public
    void
    WriteObject(Object aObject, boolean aEndLine)
    throws IOException
    {
        if (aObject instanceof Map)
        {
            for (Iterator tIt = ((Map) aObject).entrySet().iterator(); tIt.hasNext(); )
            {
                Map.Entry tEntry = (Map.Entry) tIt.next();
                WriteObject(tEntry.getKey(), false);
                iWriter.print(' ');
                WriteObject(tEntry.getValue(), true);
            }
        }
        else
        {
            if (aObject instanceof String)
                // Quoted, with '"' and '\' escaped as StreamTokenizer reads them.
                iWriter.print('"' + ((String) aObject).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
            else if (aObject instanceof BG_IHumanReadable)
                ((BG_IHumanReadable) aObject).BG_WriteTo(iWriter);
            else
                iWriter.print(aObject);
            if (aEndLine)
                iWriter.println();
        }
        iWriter.flush();
    }
}
