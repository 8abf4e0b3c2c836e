/*
 * Exception that carries a partial result and an optional collection of Throwables, and prints
 * each of those after its own stack trace. Every constructor funnels into the three-argument one
 * and leaves absent parts null; the collection reference is stored as given, so later changes to
 * it show up when printing.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;

/**
 * An <code>Exception</code> with a partial result.
 * The exception may or may not have a collection of other
 * <code>Throwable</code>s describing why operations could not be
 * completed fully.
 */
public class BG_TPartialResultException extends Exception
{
    private Object mPartialResult;
    private Collection<Throwable> mExceptions;
    
    public BG_TPartialResultException(Object aPartialResult)
    {
        this(aPartialResult, null, null);
    }
    
    public BG_TPartialResultException(
        Object aPartialResult,
        Collection<Throwable> aExceptions)
    {
        this(aPartialResult, aExceptions, null);
    }
    
    public BG_TPartialResultException(
        Object aPartialResult,
        String aMessage)
    {
        this(aPartialResult, null, aMessage);
    }
    
    public BG_TPartialResultException(
        Object aPartialResult,
        Collection<Throwable> aExceptions,
        String aMessage)
    {
        super(aMessage);
        mPartialResult = aPartialResult;
        mExceptions = aExceptions;
    }
    
    public Object getPartialResult()
    {
        return mPartialResult;
    }
    
    public void printStackTrace(PrintStream aS)
    {
        // Locking the stream keeps this trace and its appended causes together when other code
        // printing to the same stream also locks it. A single cause is labelled "Caused by: ";
        // with several, each is numbered, so the second of three reads "Caused by (2/3): ". A null
        // collection prints only the plain trace.
        synchronized (aS)
        {
            super.printStackTrace(aS);
            
            if (mExceptions != null)
            {
                int tSize = mExceptions.size();
                int i = 0;
                for (Throwable tT : mExceptions)
                {
                    i++;
                    if (tSize == 1)
                    {
                        aS.print("Caused by: ");
                    }
                    else
                    {
                        aS.print("Caused by (" + i + "/" + tSize + "): ");
                    }
                    
                    tT.printStackTrace(aS);
                }
            }
        }
    }
    
    public void printStackTrace(PrintWriter aS)
    {
        // Gives the same output as the PrintStream version, for writers.
        synchronized (aS)
        {
            super.printStackTrace(aS);
            
            if (mExceptions != null)
            {
                int tSize = mExceptions.size();
                int i = 0;
                for (Throwable tT : mExceptions)
                {
                    i++;
                    if (tSize == 1)
                    {
                        aS.print("Caused by: ");
                    }
                    else
                    {
                        aS.print("Caused by (" + i + "/" + tSize + "): ");
                    }
                    
                    tT.printStackTrace(aS);
                }
            }
        }
    }
}
