package com.ralletor.bg.core.server.bgtypes;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class BG_TStreamExceptionTest
{
    private static final String sNL = System.lineSeparator();
    
    @Test
    public void testMessageFrom()
    {
        String tPlain = BG_TStreamException.MessageFrom("ctx", new IOException("x"));
        assertTrue(tPlain, tPlain.startsWith("ctx" + sNL + "java.io.IOException: x" + sNL + "\tat "));
        
        SQLException tSQL = new SQLException("first", "42000", 7);
        tSQL.setNextException(new SQLException("second", "08001", 9));
        String tChain = BG_TStreamException.MessageFrom(null, tSQL);
        assertTrue(tChain, tChain.startsWith(sNL + "SQLState:42000" + sNL + "VendorCode:7" + sNL + "java.sql.SQLException: first"));
        assertTrue(tChain, tChain.contains(sNL + "NextSQLException:" + sNL + "SQLState:08001" + sNL + "VendorCode:9" + sNL + "java.sql.SQLException: second"));
        assertTrue(tChain, tChain.endsWith(sNL + "EndSQLException" + sNL));
        
        assertEquals("Load:IOException:x", BG_TStreamException.MessageFrom2("Load", new IOException("x")));
        assertEquals("RuntimeException", BG_TStreamException.MessageFrom2(null, new RuntimeException()));
    }
    
    @Test
    public void testPartialResultException()
    {
        Object tPartial = Arrays.asList(1, 2);
        assertSame(tPartial, new BG_TPartialResultException(tPartial, "half").getPartialResult());
        
        StringWriter tOne = new StringWriter();
        List<Throwable> tCause = Arrays.asList(new IllegalStateException("a"));
        new BG_TPartialResultException(null, tCause).printStackTrace(new PrintWriter(tOne));
        assertTrue(tOne.toString(), tOne.toString().contains(sNL + "Caused by: java.lang.IllegalStateException: a" + sNL));
        
        ByteArrayOutputStream tSeveral = new ByteArrayOutputStream();
        List<Throwable> tCauses = Arrays.asList(new IllegalStateException("a"), new IOException("b"));
        new BG_TPartialResultException(null, tCauses, "m").printStackTrace(new PrintStream(tSeveral, true));
        String tText = tSeveral.toString();
        assertTrue(tText, tText.startsWith(BG_TPartialResultException.class.getName() + ": m" + sNL));
        assertTrue(tText, tText.contains(sNL + "Caused by (1/2): java.lang.IllegalStateException: a" + sNL));
        assertTrue(tText, tText.contains(sNL + "Caused by (2/2): java.io.IOException: b" + sNL));
    }
}
