package com.ralletor.bg.core.server.bgtypes;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 Runs the command-line program as the README starts it, on share, mount and resource root tables
 written here.
 */
public class BG_TURLCommandTest
{
    private static final String sUser = System.getProperty("user.name");
    
    @Rule
    public TemporaryFolder iTemp = new TemporaryFolder();
    
    private String iData;
    /** this host's name, and its first label as the share provider gives it */
    private String iHost;
    private String iShortHost;
    private List<String> iSettings = new ArrayList<>();
    
    @Before
    public void setUp() throws Exception
    {
        iData = iTemp.newFolder("data").getPath();
        iHost = InetAddress.getLocalHost().getHostName();
        iShortHost = iHost.replaceFirst("(.)\\..*", "$1");
        // The shorter folder has the longer share name, so the longest folder must win by length;
        // of two shares of one folder, the name without a '$' wins.
        iSettings.add("-Dbg_turl.stub.shares=" + Write("shares", "Everything=" + iData + "\nJobs=" + iData + "/jobs\nAdmin$=" + iData + "/jobs\n"));
        iSettings.add("-Dbg_turl.stub.mounts=" + Write("mounts", "/mnt/proj\tsrv.example.com\tProjects\t" + sUser + "\n/mnt/other\tfiler\tBackup\tsomeone-else\n"));
        iSettings.add("-Dcfs.stub.resourceroots=" + Write("roots", "custom=/res/custom\nsystem=/res/system\n"));
    }
    
    private String Write(String aName, String aText) throws IOException
    {
        File tFile = new File(iTemp.getRoot(), aName);
        Files.write(tFile.toPath(), aText.getBytes());
        return tFile.getPath();
    }
    
    /**
     Starts BG_TURL.main in a new JVM with the settings and returns what it prints.
     */
    private String Run(String... aArgs) throws Exception
    {
        List<String> tCommand = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path")));
        tCommand.addAll(iSettings);
        tCommand.add(BG_TURL.class.getName());
        tCommand.addAll(Arrays.asList(aArgs));
        Process tProcess = new ProcessBuilder(tCommand).redirectErrorStream(true).start();
        String tOutput = new String(tProcess.getInputStream().readAllBytes());
        tProcess.waitFor();
        return tOutput;
    }
    
    /**
     Reads the quoted strings of a printed table back as pairs of key and value.
     */
    private static Map<String, String> ReadTable(String aText) throws IOException
    {
        Map<String, String> tTable = new HashMap<>();
        StreamTokenizer tTokenizer = new StreamTokenizer(new StringReader(aText));
        String tKey = null;
        while (tTokenizer.nextToken() != StreamTokenizer.TT_EOF)
            if (tTokenizer.ttype == '"' && tKey == null)
                tKey = tTokenizer.sval;
            else if (tTokenizer.ttype == '"')
            {
                tTable.put(tKey, tTokenizer.sval);
                tKey = null;
            }
        return tTable;
    }
    
    @Test
    public void testListSharesAndMountPoint() throws Exception
    {
        Map<String, String> tShares = Map.of("Everything", iData, "Jobs", iData + "/jobs", "Admin$", iData + "/jobs");
        assertEquals(tShares, ReadTable(Run("-cmd", "listshares")));
        assertEquals("mountpoint for Jobs : " + iData + "/jobs\n", Run("-cmd", "mountpoint", "-src", "Jobs"));
        assertEquals("mountpoint for Nope : null\n", Run("-cmd", "mountpoint", "-src", "Nope"));
    }
    
    @Test
    public void testToURL() throws Exception
    {
        assertTrue(Run("-cmd", "tourl", "-src", iData + "/jobs/x").endsWith("Result:file://" + iHost.toLowerCase() + "/Jobs/x\n"));
        assertTrue(Run("-cmd", "tourl", "-src", "/mnt/proj/a/b").endsWith("Result:file://srv.example.com/Projects/a/b\n"));
        assertTrue(Run("-cmd", "tourl", "-src", "\\\\fs\\share\\dir").endsWith("Result:file://fs/share/dir\n"));
        assertTrue(Run("-cmd", "tourl", "-src", "/etc/x").endsWith("Result:file://" + iHost.toLowerCase() + "//etc/x\n"));
    }
    
    @Test
    public void testToLocal() throws Exception
    {
        assertTrue(Run("-cmd", "tolocal", "-src", "file://" + iHost.toLowerCase() + "/jobs/a/b").endsWith("Result:" + (iData + "/jobs/a/b").replace('/', '\\') + "\n"));
        assertTrue(Run("-cmd", "tolocal", "-src", "file://h/C:/x").endsWith("Result:C:\\x\n"));
        assertTrue(Run("-cmd", "tolocal", "-src", "file://other/S/x").endsWith("Result:\\\\other\\S\\x\n"));
    }
    
    @Test
    public void testMacBranches() throws Exception
    {
        iSettings.add("-Dos.name=Mac OS X");
        assertEquals("Mounts:\nMountInfo:(srv) Projects on /mnt/proj owned by " + sUser + "\nMountInfo:(filer) Backup on /mnt/other owned by someone-else\n",
                     Run("-cmd", "listmounts"));
        assertTrue(Run("-cmd", "listshares").contains("\nShareInfo:(" + iShortHost + ") " + iData + "/jobs via SMB as Jobs\n"));
        assertTrue(Run("-cmd", "tolocal", "-src", "file://" + iHost.toLowerCase() + "/jobs/a").endsWith("Result:" + iData + "/jobs/a\n"));
        assertTrue(Run("-cmd", "tolocal", "-src", "file://SRV/projects/a").endsWith("Result:/mnt/proj/a\n"));
        // A mount of another user is not used.
        assertTrue(Run("-cmd", "tolocal", "-src", "file://filer/Backup/a").endsWith("Result:null\n"));
        assertTrue(Run("-cmd", "tourl", "-src", iData + "/jobs/x").endsWith("Result:file://" + iHost.toLowerCase() + "/Jobs/x\n"));
        assertTrue(Run("-cmd", "tourl", "-src", "/mnt/proj/a").endsWith("Result:file://srv/Projects/a\n"));
    }
    
    @Test
    public void testDBGHelpersPrintShares() throws Exception
    {
        // A folder with a quote and a backslash is printed so that a tokenizer reads it back.
        System.setProperty("bg_turl.stub.shares", Write("shares2", "Data=C:\\My \"Data\"\nJobs=/d/jobs\n"));
        PrintStream tOut = System.out;
        ByteArrayOutputStream tPrinted = new ByteArrayOutputStream();
        System.setOut(new PrintStream(tPrinted, true));
        try
        {
            BG_TURL.DBGHelper1();
            BG_TURL.DBGHelper2();
        }
        finally
        {
            System.setOut(tOut);
            System.clearProperty("bg_turl.stub.shares");
        }
        String[] tParts = tPrinted.toString().split("BG_TURL:GetShares Results:");
        Map<String, String> tShares = Map.of("Data", "C:\\My \"Data\"", "Jobs", "/d/jobs");
        assertEquals(tShares, ReadTable(tParts[0]));
        assertEquals(tShares, ReadTable(tParts[1]));
    }
    
    @Test
    public void testShareAddedAndRemoved() throws Exception
    {
        // In this JVM there is no share provider, so the export maps are kept by BG_TURL itself.
        System.setProperty("bg_turl.stub.shares", new File(iTemp.getRoot(), "shares").getPath());
        String tAdded = iTemp.newFolder("added").getPath();
        BG_TURL tURL = new BG_TURL("file://" + iHost + "/ADDED/a/b");
        try
        {
            BG_TURL.ResetShares();
            BG_TURL.WhenShareAdded("Added", new File(tAdded));
            assertEquals("file://" + iHost.toLowerCase() + "/Added/a/b", BG_TURL.LocalToBG_TURL(tAdded + "/a/b").toString2());
            assertEquals((tAdded + "/a/b").replace('/', '\\'), tURL.LocalName());
            
            assertEquals(tAdded, BG_TURL.WhenShareRemoved("aDDED"));
            assertEquals("file://" + iHost.toLowerCase() + "/" + tAdded + "/a/b", BG_TURL.LocalToBG_TURL(tAdded + "/a/b").toString2());
            assertEquals("\\\\" + iHost + "\\ADDED\\a\\b", tURL.LocalName());
            // The shares of the table stay.
            assertEquals("file://" + iHost.toLowerCase() + "/Jobs/x", BG_TURL.LocalToBG_TURL(iData + "/jobs/x").toString2());
        }
        finally
        {
            System.clearProperty("bg_turl.stub.shares");
            BG_TURL.ResetShares();
        }
    }
    
    @Test
    public void testUsage() throws Exception
    {
        String tUsage = Run();
        assertTrue(tUsage, tUsage.startsWith("Usage: \n-cmd tolocal -src <url> \n") && tUsage.contains("\n-cmd listshares\n"));
        assertFalse(tUsage, tUsage.contains("listmounts"));
        iSettings.add("-Dos.name=Mac OS X");
        assertTrue(Run().contains("\n-cmd listmounts\n"));
    }
    
    @Test
    public void testToLocalAEResource() throws Exception
    {
        assertTrue(Run("-cmd", "tolocal", "-src", "aeresource://custom/dat/gv", "-host", "aeserver").endsWith("Result:/res/custom/dat/gv\n"));
        assertTrue(Run("-cmd", "tolocal", "-src", "aeresource://system/x", "-host", "aeserver").endsWith("Result:/res/system/x\n"));
        String tUnknown = Run("-cmd", "tolocal", "-src", "aeresource://nope/x", "-host", "aeserver");
        assertTrue(tUnknown, tUnknown.contains("root nope") && !tUnknown.contains("Result:"));
        String tNoHost = Run("-cmd", "tolocal", "-src", "aeresource://custom/dat/gv");
        assertTrue(tNoHost, tNoHost.contains("root custom") && !tNoHost.contains("Result:"));
    }
}
