/*
 * Stand-in for the proxy of the configuration server, which can't be had here. In place of asking
 * the server on its host, it reads the resource roots from a plain file of root=folder lines,
 * named by the system property cfs.stub.resourceroots.
 */
package com.ralletor.bg.core.server.configserver;

import com.ralletor.bg.core.server.bgtypes.BG_TUtils;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

public class CFS_TProxy implements BG_TUtils.TResourceRootLocator
{
    /**
     Root name, lower case, to its local folder.
     */
    private
    Hashtable<String, File>
    iRoots = new Hashtable<String, File>();
    
    public
    CFS_TProxy(String aHost)
    throws IOException
    {
        String tFileName = System.getProperty("cfs.stub.resourceroots");
        if (tFileName == null)
            throw new IOException("CFS_TProxy:No resource roots of " + aHost + ": cfs.stub.resourceroots is not set");
        for (String tLine : Files.readAllLines(Paths.get(tFileName)))
        {
            int tIdx = tLine.indexOf('=');
            if (tIdx > 0)
                iRoots.put(tLine.substring(0, tIdx).toLowerCase(), new File(tLine.substring(tIdx + 1)));
        }
    }
    
    public
    File
    GetResourceRoot(String aRootName)
    {
        return iRoots.get(aRootName.toLowerCase());
    }
}
