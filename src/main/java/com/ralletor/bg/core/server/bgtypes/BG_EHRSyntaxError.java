package com.ralletor.bg.core.server.bgtypes;

/**
 Raised when a text or URL does not follow the expected syntax.
 */
public class BG_EHRSyntaxError extends Exception
{
    public
    BG_EHRSyntaxError(String aMessage)
    {
        super(aMessage);
    }
}
