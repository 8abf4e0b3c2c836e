/*
 * IOException raised for stream errors, with two static helpers that turn a Throwable into message
 * text: MessageFrom gives the full stack trace and MessageFrom2 a one-line summary.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 Exception raised on streaming errors, with helpers to build messages from exceptions.
 */
public class
BG_TStreamException extends IOException
{
    public
    BG_TStreamException()
    {
    }
    
    public
    BG_TStreamException(String aMessage)
    {
        super(aMessage);
    }
    
    public static
    String
    MessageFrom(String aMessage, Throwable tEx)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter tWriter = new PrintWriter(new OutputStreamWriter(baos));
        if (aMessage != null)
            tWriter.print(aMessage);
        tWriter.println();
        // An SQLException is followed down its getNextException chain. Each link is printed with
        // its SQLState, vendor code and trace, links are separated by "NextSQLException:", and the
        // last one is followed by "EndSQLException".
        if (tEx instanceof SQLException)
        {
            SQLException tSQLEx = (SQLException) tEx;
            do
            {
                tWriter.println("SQLState:" + tSQLEx.getSQLState());
                tWriter.println("VendorCode:" + tSQLEx.getErrorCode());
                tSQLEx.printStackTrace(tWriter);
                tSQLEx = tSQLEx.getNextException();
                if (tSQLEx != null)
                    tWriter.println("NextSQLException:");
                else
                    tWriter.println("EndSQLException");
            }
            while (tSQLEx != null);
        }
        else
            tEx.printStackTrace(tWriter);
        try
        {
            tWriter.flush();
            tWriter.close();
            baos.close();
        }
        catch (Throwable tDontCare)
        {
        }
        // The buffer is decoded with the platform default charset, the same one the
        // OutputStreamWriter used to encode it.
        return baos.toString();
    }
    
    /**
     Create a more limited message String from the provided context and exception e
     <br>
     The message format is contextString:className:exceptionMessage
     */
    public static
    String
    MessageFrom2(String aContext, Throwable t)
    {
        StringBuffer tMsg = new StringBuffer(200);
        if (aContext != null)
        {
            tMsg.append(aContext);
            tMsg.append(":");
        }
        String tClassName = t.getClass().getName();
        int idx = tClassName.lastIndexOf('.');
        // Only the simple class name is kept. Context "load" with a java.io.IOException whose
        // message is "disk full" gives "load:IOException:disk full", and a null message drops the
        // last part.
        tMsg.append(idx > 0? tClassName.substring(idx+1) : tClassName);
        if (t.getMessage() != null)
        {
            tMsg.append(":");
            tMsg.append(t.getMessage());
        }
        return tMsg.toString();
    }
}
