package com.ralletor.bg.core.server.bgtypes;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BG_TStreamerTest
{
    @Rule
    public TemporaryFolder iTemp = new TemporaryFolder();
    
    @Test
    public void testHashtableSurvivesStreamThenInflate() throws Exception
    {
        BG_TURL tURL = new BG_TURL("file://u:p@host:8/Share/a%20b/%c3%a9?x=1");
        BG_TList tList = new BG_TList();
        tList.addAll(Arrays.asList("x", null, 3L));
        Map tTable = new HashMap();
        tTable.put("string", "Gr\u00fc\u00dfe \u20ac");
        tTable.put("int", 42);
        tTable.put("long", 1L << 40);
        tTable.put("double", 2.5);
        tTable.put("bool", true);
        tTable.put("date", new Date(1500));
        // Seconds beyond 32 bits take the UInt64 packing.
        tTable.put("late", new Date(0x100000000L * 1000 + 7));
        tTable.put("uint32", new BG_TUInt32(0xfffffffeL));
        tTable.put("null", null);
        tTable.put("vector", new Vector(Arrays.asList("a", null, 7)));
        tTable.put("url", tURL);
        tTable.put("stack", new BG_TStackEntry("f", "F.java", 12));
        tTable.put("file", new BG_TFileInfo(tURL, 123, new Date(2000)));
        tTable.put("user", new BG_TUserInfo("anna"));
        tTable.put("list", tList);
        tTable.put("tree", new BG_TTree("root", Arrays.asList(new BG_TTree(1, new Vector()))));
        
        Hashtable tBack = (Hashtable) BG_TStreamer.Inflate(BG_TStreamer.Stream(tTable));
        
        assertEquals(tTable.keySet(), tBack.keySet());
        assertEquals("Gr\u00fc\u00dfe \u20ac", tBack.get("string"));
        assertEquals(new Date(1500), tBack.get("date"));
        assertEquals(new Date(0x100000000L * 1000 + 7), tBack.get("late"));
        assertEquals(0xfffffffeL, ((BG_TUInt32) tBack.get("uint32")).longValue());
        assertSame(BG_TAnyNull.sInstance, tBack.get("null"));
        assertEquals(Arrays.asList("a", null, 7), tBack.get("vector"));
        assertEquals(tList, tBack.get("list"));
        assertEquals(tURL, tBack.get("url"));
        assertEquals("f (F.java:12)", tBack.get("stack").toString());
        // Each value read back streams to the same bytes as the original.
        for (Object tKey : tTable.keySet())
        {
            Object tValue = (tTable.get(tKey) == null) ? BG_TAnyNull.sInstance : tTable.get(tKey);
            assertArrayEquals(tKey.toString(), BG_TStreamer.Stream(tValue), BG_TStreamer.Stream(tBack.get(tKey)));
        }
    }
    
    @Test
    public void testExceptionInflatesAsBG_EException() throws Exception
    {
        IOException tEx = new IOException("disk full");
        byte[] tBytes = BG_TStreamer.Stream(tEx);
        BG_EException tBack = (BG_EException) BG_TStreamer.Inflate(tBytes);
        
        assertEquals("disk full", tBack.getMessage());
        // The class name and the stack come back too: the exception read back streams to the
        // same bytes, which hold the class name and the function of each frame.
        assertArrayEquals(tBytes, BG_TStreamer.Stream(tBack));
        String tText = new String(tBytes, StandardCharsets.ISO_8859_1).replace("\0", "");
        assertTrue(tText.contains("java.io.IOException"));
        for (StackTraceElement tFrame : tEx.getStackTrace())
            assertTrue(tFrame.toString(), tText.contains(tFrame.getClassName() + "." + tFrame.getMethodName()));
        // Inside a Vector the exception gets its own Any type.
        Vector tVector = (Vector) BG_TStreamer.Inflate(BG_TStreamer.Stream(new Vector(Arrays.asList(tEx))));
        assertEquals("disk full", ((BG_EException) tVector.get(0)).getMessage());
    }
    
    @Test
    public void testUnsupportedValuesAndBadStreamsFail() throws Exception
    {
        assertThrows(BG_TStreamException.class, () -> BG_TStreamer.Stream(new Object()));
        // A map value of a type without an Any type code is refused too.
        assertThrows(BG_TStreamException.class, () -> BG_TStreamer.Stream(Collections.singletonMap("k", new StringBuilder())));
        byte[] tString = BG_TStreamer.Stream("hello");
        assertThrows(BG_TStreamException.class, () -> BG_TStreamer.Inflate(Arrays.copyOf(tString, tString.length - 1)));
        assertThrows(BG_TStreamException.class, () -> BG_TStreamer.Inflate(new byte[] { 99 }));
        byte[] tPackable = BG_TStreamer.Stream(new BG_TStackEntry("f", "F.java", 1));
        tPackable[tPackable.length - 1] = 0;
        assertThrows(BG_TStreamException.class, () -> BG_TStreamer.Inflate(tPackable));
    }
    
    @Test
    public void testLogMarshalInAppendsRawBytesAndDump() throws Exception
    {
        // The property is read when BG_TStreamer is loaded, so a fresh loader loads it again.
        File tLog = new File(iTemp.getRoot(), "in.log");
        byte[] tBytes = BG_TStreamer.Stream("logged");
        System.setProperty("bgm.logmarshalin", tLog.getPath());
        try (URLClassLoader tLoader = new URLClassLoader(new URL[] { BG_TStreamer.class.getProtectionDomain().getCodeSource().getLocation() }, null))
        {
            Class<?> tStreamer = tLoader.loadClass(BG_TStreamer.class.getName());
            assertEquals("logged", tStreamer.getMethod("Inflate", byte[].class).invoke(null, tBytes));
        }
        finally
        {
            System.clearProperty("bgm.logmarshalin");
        }
        assertArrayEquals(tBytes, Files.readAllBytes(new File(tLog.getPath() + "raw").toPath()));
        String tText = new String(Files.readAllBytes(tLog.toPath()));
        assertTrue(tText, tText.contains("LogMarshalIn:"));
        assertTrue(tText, tText.contains("00000000  41 07 00 00 00 06 0f 00 00 00 0c 00 6c 00 6f 00  A...........l.o."));
    }
}
