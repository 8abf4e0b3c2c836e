package com.ralletor.bg.core.server.bgtypes;

import java.io.File;

/**
 Loading of the native library, the host's platform and the roots of aeresource URLs.
 */
public class BG_TUtils
{
    /**
     The native library of the share, mount and registry calls: libbgtypes.so, bgtypes.dll.
     */
    private
    static
    final
    String
    sLibraryName = "bgtypes";
    
    private
    static
    boolean
    sLoadTried = false;
    
    private
    static
    TResourceRootLocator
    sResourceRootLocator;
    
    /**
     Turns the name of a resource root into its local folder.
     */
    public
    interface TResourceRootLocator
    {
        /**
         Returns the local folder of the root, or null when the root is unknown.
         */
        File
        GetResourceRoot(String aRootName);
    }
    
    /**
     Loads the native library on the first call. When it can't be loaded the native calls throw
     UnsatisfiedLinkError, which their callers catch.
     */
    public
    static
    synchronized
    void
    LoadDLL()
    {
        if (sLoadTried)
            return;
        sLoadTried = true;
        try
        {
            System.loadLibrary(sLibraryName);
        }
        catch (Throwable tEx)
        {
            System.err.println("BG_TUtils.LoadDLL:" + tEx);
        }
    }
    
    public
    static
    boolean
    RunningOnMac()
    {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
    
    public
    static
    void
    registerDefaultResourceRoots(TResourceRootLocator aLocator)
    {
        sResourceRootLocator = aLocator;
    }
    
    /**
     Returns the file of an aeresource URL: the folder of its root (the host part) with the path
     below it.
     */
    public
    static
    File
    AEResource2File(String aURL)
    throws Exception
    {
        BG_TURL tURL = BG_TURL.FromString2(aURL);
        String tRoot = tURL.GetHost();
        if (sResourceRootLocator == null)
            throw new Exception("BG_TUtils.AEResource2File:No resource roots registered for root " + tRoot);
        File tFolder = sResourceRootLocator.GetResourceRoot(tRoot);
        if (tFolder == null)
            throw new Exception("BG_TUtils.AEResource2File:Unknown resource root " + tRoot);
        return new File(tFolder, tURL.GetPath());
    }
}
