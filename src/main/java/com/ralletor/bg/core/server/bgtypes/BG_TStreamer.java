package com.ralletor.bg.core.server.bgtypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 Convenience class to perform streaming to and from raw byte arrays
 using the object streaming as provided by the BG_T... I/O-streams.
 <p>
 One pair of static class fields is shared for i/o of all classes;
 access to them is synchronized.
 */
public
abstract
class
BG_TStreamer
{
    private
    static
    final
    int
    sBufSize = 4096;
    
    private
    static
    String
    sLogIn;
    
    private
    static
    ByteArrayOutputStream
    sStreamBuffer;
    
    private
    static
    BG_TOutputStream
    sStreamer;
    
    private
    static
    BG_TInputStream
    sInflater;
    
    static
    {
        try
        {
            // When this property names a file, every inflated array is logged to it.
            sLogIn = System.getProperty("bgm.logmarshalin", null);
            sStreamBuffer = new ByteArrayOutputStream(sBufSize);
            sStreamer = new BG_TOutputStream(sStreamBuffer);
            // Placeholder input; Inflate replaces it before every read.
            sInflater = new BG_TInputStream(new ByteArrayInputStream(new byte[1]));
        }
        catch (Exception e)
        {
            // A failure here leaves the shared streams null.
            e.printStackTrace();
        }
    }
    
    /**
     Java streaming method. This method creates a raw byte-array from an
     arbitrary object. But it ONLY can accomplish full streaming for objects
     that are supported by the BG_T output stream.
     
     @param aObject the object to stream
     
     @see #Inflate(byte[])
     */
    public
    static
    final
    byte[]
    Stream(Object aObject)
    throws IOException
    {
        byte[] tBuffer;
        // The buffer and stream are shared by all callers, so reset, write and copy must run under
        // one lock.
        synchronized(sStreamBuffer)
        {
            sStreamBuffer.reset(); // Purge the previous stream..
            sStreamer.WriteObject(aObject);
            // toByteArray returns a copy, so the result stays valid after the next reset.
            tBuffer = sStreamBuffer.toByteArray();
        }
        return tBuffer;
    }
    
    /**
     Java de-streaming method. This method creates an object from a raw byte-array
     using the BG_T object streaming.
     @param aArray the raw byte array to interpret
     
     @return the object. You must cast on the class you expect.
     
     @see #Stream(Object)
     */
    public
    static
    final
    Object
    Inflate(byte[] aArray)
    throws IOException
    {
        if (sLogIn != null)
            LogMarshalIn(aArray);
        Object tResult;
        // The shared reader is locked so that one caller's input is not swapped out during
        // another's read.
        synchronized (sInflater)
        {
            sInflater.SetInputStream(new ByteArrayInputStream(aArray));
            tResult = sInflater.ReadObject();
        }
        return tResult;
    }
    
    private
    static
    void
    LogMarshalIn(byte[] aArray)
    {
        try
        {
            // Raw bytes go to the file named with the suffix "raw". A stack trace and a formatted
            // dump of the same bytes are appended to the base file.
            // Both files are closed even when writing fails.
            try (FileOutputStream tRaw = new FileOutputStream(sLogIn + "raw", true)) // Append
            {
                tRaw.write(aArray);
                tRaw.flush();
            }
            try (PrintWriter tMsg = new PrintWriter(new FileOutputStream(sLogIn, true), true))
            {
                new Exception("LogMarshalIn:").printStackTrace(tMsg);
                tMsg.println(new BG_TDataBlock(aArray).toString());
                tMsg.println("=================================");
                tMsg.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
