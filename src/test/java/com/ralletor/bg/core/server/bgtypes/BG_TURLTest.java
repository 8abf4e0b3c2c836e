package com.ralletor.bg.core.server.bgtypes;

import static org.junit.Assert.*;

import java.net.URI;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BG_TURLTest
{
    private static void AssertFails(String aMessage, Class<? extends Throwable> aType, ThrowingRunnable aAction)
    {
        Throwable tEx = assertThrows(aType, aAction);
        assertTrue(tEx.toString(), tEx.getMessage().contains(aMessage));
    }
    
    @Test
    public void testParsingAndFormatting() throws Exception
    {
        BG_TURL tURL = new BG_TURL("FILE://us%20er:p%3aw@Host.Example:8080/Share/a%20b/%c3%a9.txt?x=1");
        assertEquals("us er", tURL.GetUser());
        assertEquals("p:w", tURL.GetPassword());
        assertEquals("Host.Example", tURL.GetHost());
        assertEquals(8080, tURL.GetPort());
        assertEquals("Share/a b/\u00e9.txt", tURL.GetPath());
        assertEquals("x=1", tURL.GetParams());
        assertEquals("file://us%20er:p%3aw@host.example:8080/Share/a%20b/%c3%a9.txt?x=1", tURL.toString());
        assertEquals("file://us er:p:w@host.example:8080/Share/a b/\u00e9.txt?x=1", tURL.toString2());
        assertEquals("file://us er:p:w@host.example:8080/Share/a b/\u00e9.txt", tURL.toString2(false));
        // An '@' in the user or password is written raw and read back.
        BG_TURL tAt = new BG_TURL("file://me%40corp:p%40ss@h/S");
        assertEquals("file://me@corp:p@ss@h/S", tAt.toString());
        assertEquals(tAt, new BG_TURL(tAt.toString()));
        // FromString2 does not decode.
        assertEquals("a%20b", BG_TURL.FromString2("file://h/a%20b").GetPath());
        
        BG_TURL tFile = new BG_TURL("file://h/Share/a%20b");
        assertEquals("file:////h/Share/a%20b", tFile.ToURI().toString());
        assertEquals(tFile, BG_TURL.FromURI(tFile.ToURI()));
        BG_TURL tFromURI = BG_TURL.FromURI(new URI("file://u:p@h:81/S/x?q#f"));
        assertEquals("file://u:p@h:81/S/x?q#f", tFromURI.toString2());
        AssertFails("Protocol http is not supported", Exception.class, () -> BG_TURL.FromURI(new URI("http://h/x")));
        AssertFails("Relative URL", Exception.class, () -> BG_TURL.FromURI(new URI("x/y")));
        
        AssertFails("protocolseparator", BG_EHRSyntaxError.class, () -> new BG_TURL("host/x"));
        AssertFails("Host", BG_EHRSyntaxError.class, () -> new BG_TURL("file://host"));
        AssertFails("':' not allowed", BG_EHRSyntaxError.class, () -> new BG_TURL("file://h/a/b:c"));
        AssertFails("invalid hex", BG_EHRSyntaxError.class, () -> new BG_TURL("file://h/%zz"));
        assertEquals("C:/x", new BG_TURL("file://h/C:/x").GetPath());
    }
    
    @Test
    public void testPaths() throws Exception
    {
        BG_TURL tURL = new BG_TURL("file://h/Share/a/b");
        assertEquals("Share/a/c/d", new BG_TURL(tURL, "../c/./d").GetPath());
        assertEquals("x/y", new BG_TURL(tURL, "/x/y").GetPath());
        AssertFails("Top reached", Exception.class, () -> new BG_TURL(new BG_TURL("file://h/S"), "../../x"));
        AssertFails("not allowed:<", BG_EHRSyntaxError.class, () -> new BG_TURL(tURL, "a<b"));
        
        assertEquals("Share/a", tURL.Parent().GetPath());
        assertEquals("C%3A", new BG_TURL("file://h/C%253A/dir").Parent().GetPath());
        AssertFails("Top reached", Exception.class, () -> new BG_TURL("file://h/S").Parent());
        assertEquals("Share/a/b/x/y", tURL.Child("x\\y  ").GetPath());
        assertEquals("Share/a", tURL.PathName());
        assertEquals("b", tURL.FileName());
        
        BG_TURL tFile = new BG_TURL("file://h/S/d/f(1)+.tar.gz");
        assertEquals("f(1)+.tar", tFile.FilePart());
        assertEquals(".gz", tFile.Extension());
        assertEquals("f\\(1\\)\\+.tar.gz", tFile.FileNameAsPattern());
        assertEquals("Share", tURL.ShareName());
        assertNull(new BG_TURL("file://h/C:/x").ShareName());
        assertEquals("C:", new BG_TURL("file://h/C:/x").GetShareName());
        
        assertTrue(tURL.IsAncestorOf(new BG_TURL("file://h/SHARE/a/b/c/d")));
        assertFalse(tURL.IsAncestorOf(new BG_TURL("file://h/Share/A/b/c")));
        assertTrue(tURL.IsParentOf(new BG_TURL("file://h/Share/a/b/c")));
        assertFalse(tURL.IsParentOf(new BG_TURL("file://h/Share/a/b/c/d")));
        
        BG_TURL tDots = new BG_TURL("file://h/S/a/./b/../c");
        tDots.CanonicalizePath2();
        assertEquals("S/a/c", tDots.GetPath());
        
        // The share name compares ignoring case, the rest of the path only when switched on.
        assertEquals(new BG_TURL("file://h/Share/a"), new BG_TURL("file://H/SHARE/a"));
        assertEquals(new BG_TURL("file://h/Share/a").hashCode(), new BG_TURL("file://H/SHARE/a").hashCode());
        assertNotEquals(new BG_TURL("file://h/Share/a"), new BG_TURL("file://h/Share/A"));
        BG_TURL.SetCaseInsensitiveComparing(true);
        try
        {
            assertEquals(new BG_TURL("file://h/Share/a"), new BG_TURL("file://h/Share/A"));
            assertEquals(new BG_TURL("file://h/Share/a").hashCode(), new BG_TURL("file://h/Share/A").hashCode());
            assertTrue(tURL.IsAncestorOf(new BG_TURL("file://h/Share/A/b/c")));
        }
        finally
        {
            BG_TURL.SetCaseInsensitiveComparing(false);
        }
    }
    
    @Test
    public void testRelocateShareAndToPublicURL() throws Exception
    {
        BG_TURL tRenamed = new BG_TURL("file://old/Share/x");
        assertTrue(tRenamed.RelocateShare("OLD", "old", "share", "New"));
        assertEquals("file://old/New/x", tRenamed.toString());
        // The same host and no new share name change nothing.
        BG_TURL tSameHost = new BG_TURL("file://old/Share/x");
        assertFalse(tSameHost.RelocateShare("old", "OLD", "Share", null));
        assertEquals("file://old/Share/x", tSameHost.toString());
        BG_TURL tMoved = new BG_TURL("file://old/Share/x");
        assertTrue(tMoved.RelocateShare("old", "new", "Share", "Moved"));
        assertEquals("file://new/Moved/x", tMoved.toString());
        BG_TURL tMovedSameName = new BG_TURL("file://old/Share/x");
        assertTrue(tMovedSameName.RelocateShare("old", "new", "Share", null));
        assertEquals("file://new/Share/x", tMovedSameName.toString());
        BG_TURL tAnyShare = new BG_TURL("file://old/Other/x");
        assertTrue(tAnyShare.RelocateShare("old", "new", null, null));
        assertEquals("file://new/Other/x", tAnyShare.toString());
        BG_TURL tOther = new BG_TURL("file://old/Other/x");
        assertFalse(tOther.RelocateShare("old", "new", "Share", "Moved"));
        assertEquals("file://old/Other/x", tOther.toString());
        
        BG_TURL tHttps = new BG_TURL("https://pub/x");
        assertSame(tHttps, BG_TURL.ToPublicURL(tHttps, "PUB"));
        AssertFails("should be pub", RuntimeException.class, () -> BG_TURL.ToPublicURL(new BG_TURL("https://other/x"), "pub"));
        assertEquals("https://pub/ae/resources/dat/a%20b", BG_TURL.ToPublicURL(new BG_TURL("aeresource://custom/dat/a%20b"), "pub").toString());
        assertEquals("https://pub/ae/containers/Jobs@fs/a", BG_TURL.ToPublicURL(new BG_TURL("file://fs/Jobs/a"), "pub").toString());
        assertEquals("https://pub/ae/containers/Jobs@fs", BG_TURL.ToPublicURL(new BG_TURL("file://fs/Jobs"), "pub").toString());
        assertEquals("https://pub/ae/containers/Jobs@srv/a", BG_TURL.ToPublicURL(new BG_TURL("file://fs/Jobs@srv/a"), "pub").toString());
    }
    
    @Test
    public void testUnSFM()
    {
        assertEquals("a/b\u0001.", BG_TURL.UnSFM("a\uf022b\uf001\uf029"));
        String tPlain = "plain";
        assertSame(tPlain, BG_TURL.UnSFM(tPlain));
        assertNull(BG_TURL.UnSFM(null));
    }
}
