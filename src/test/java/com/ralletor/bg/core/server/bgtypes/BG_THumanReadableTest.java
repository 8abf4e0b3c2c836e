package com.ralletor.bg.core.server.bgtypes;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;

public class BG_THumanReadableTest
{
    private static BG_TURL ReadURL(String aText) throws Exception
    {
        BG_TURL tURL = new BG_TURL();
        tURL.BG_ReadFrom(new StreamTokenizer(new StringReader(aText)));
        return tURL;
    }
    
    @Test
    public void testURLWrittenAndReadBackEqualsOriginal() throws Exception
    {
        BG_TURL tURL = new BG_TURL("file://us%20er:p%3aw@Host:8080/Share/a%20b/gr%c3%bc%c3%9fe?x=1&y=2");
        StringWriter tText = new StringWriter();
        tURL.BG_WriteTo(new PrintWriter(tText));
        
        assertEquals("\"file://us%20er:p%3aw@host:8080/Share/a%20b/gr%c3%bc%c3%9fe?x=1&y=2\"", tText.toString());
        BG_TURL tBack = ReadURL(tText.toString());
        assertEquals(tURL, tBack);
        assertEquals("gr\u00fc\u00dfe", tBack.FileName());
        assertEquals(8080, tBack.GetPort());
    }
    
    @Test
    public void testLocalPathReadsAsLocalToBG_TURL() throws Exception
    {
        assertEquals(BG_TURL.LocalToBG_TURL("/tmp/some dir/x"), ReadURL("LOCAL \"/tmp/some dir/x\""));
    }
    
    @Test
    public void testNumberOrUnknownWordIsSyntaxError()
    {
        for (String tText : new String[] { "42", "REMOTE \"x\"", "LOCAL 42", "'file://h/x'" })
        {
            try
            {
                ReadURL(tText);
                fail(tText);
            }
            catch (Exception e)
            {
                assertTrue(tText + ": " + e, e instanceof BG_EHRSyntaxError && e.getMessage().contains("line 1"));
            }
        }
    }
}
