package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.util.Vector;

/**
 An exception that can be streamed: it carries the class name, message and stack of the
 throwable it stands for.
 */
public class BG_EException extends Exception implements BG_IPackable
{
    private
    String
    iClassName;
    
    private
    String
    iMessage;
    
    /**
     the stack as BG_TStackEntry objects, innermost call first
     */
    private
    Vector
    iStack;
    
    /**
     * Used before BG_UnPack fills the fields.
     */
    BG_EException()
    {
    }
    
    /**
     Returns the packable that stands for aThrowable: aThrowable itself when it is a BG_EException.
     */
    public
    static
    BG_EException
    ThrowExc(Throwable aThrowable)
    {
        if (aThrowable instanceof BG_EException)
            return (BG_EException) aThrowable;
        BG_EException tExc = new BG_EException();
        tExc.iClassName = aThrowable.getClass().getName();
        tExc.iMessage = aThrowable.getMessage();
        tExc.iStack = new Vector();
        for (StackTraceElement tElement : aThrowable.getStackTrace())
            tExc.iStack.add(new BG_TStackEntry(tElement.getClassName() + "." + tElement.getMethodName(), tElement.getFileName(), tElement.getLineNumber()));
        return tExc;
    }
    
    public
    String
    getMessage()
    {
        return iMessage;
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
        aStream.WriteObject(iClassName);
        aStream.WriteObject(iMessage);
        aStream.WriteObject(iStack);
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
        iClassName = (String) aStream.ReadObject();
        iMessage = (String) aStream.ReadObject();
        iStack = (Vector) aStream.ReadObject();
    }
}
