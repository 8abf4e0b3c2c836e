/*
 * Lists the folders this machine shares over AFP or SMB, as reported by the native
 * nFillInfoShares, and matches host names, share names or file paths against them. The constructor
 * calls BG_TUtils.LoadDLL and fixes the short local host name. getShared decodes the native list
 * into TShareInfo entries and caches them for iCacheTime milliseconds, fetching again when the
 * cache expires or a refresh is forced. Each TShareInfo answers Matches for a host and share name,
 * and IsHoming for a local path.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Helper class to match BG_TFileInfo paths against share names.
 * The share attributes are retrieved from the native side as a list
 * with five string fields per share.
 */

class BG_TShareInfoProvider
{
    /**
     * Number of strings the native call appends per share, in the order local path, AFP flag, AFP
     * name, SMB flag, SMB name.
     */
    private
    static
    int
    sFields = 5;
    
    private
    long
    iCacheTime = 60000;
    
    private
    long
    iCacheUpdTime;
    
    private
    String
    iHost;
    
    private
    TShareInfo[]
    iShareInfo;
    
    BG_TShareInfoProvider()
    {
        BG_TUtils.LoadDLL();
        try
        {
            // Only the part before the first dot is kept, so "alpha.beta" becomes "alpha"; a
            // failed lookup leaves the host empty.
            iHost = InetAddress.getLocalHost().getHostName();
            int idx = iHost.indexOf('.');
            if (idx > 0)
                iHost = iHost.substring(0, idx);
        }
        catch (Throwable tE)
        {
            tE.printStackTrace(); // Ok, we've got an empty iHost now
        }
        finally
        {
            if (iHost == null)
                iHost = "";
        }
    }
    
    void
    setCacheTime(long aCacheTime)
    {
        iCacheTime = aCacheTime;
    }
    
    synchronized
    TShareInfo[]
    getShared(boolean aForceRefresh)
    {
        long tTime = System.currentTimeMillis();
        // With the default 60000 ms, a fetch at time 0 is reused by a call at 59999 and replaced
        // by a call at 60000. An empty array from a failed fetch is cached the same way.
        if ((!aForceRefresh) && (iShareInfo != null) && ((tTime - iCacheUpdTime) < iCacheTime))
            return iShareInfo;
        
        iCacheUpdTime = tTime;
        iShareInfo = DoGetShared(iHost);
        return iShareInfo;
    }
    
    private
    static
    TShareInfo[]
    DoGetShared(String aHost)
    {
        ArrayList tList = new ArrayList(sFields * 20);
        int tResult = nFillInfoShares(tList);
        // A positive native result yields no shares. Otherwise integer division drops any
        // incomplete trailing group, so 12 strings give 2 shares.
        TShareInfo[] tInfo = (tResult > 0? new TShareInfo[0] : new TShareInfo[tList.size()/sFields]);
        for (int i = 0; i < tInfo.length; i++)
        {
            tInfo[i] = new TShareInfo(aHost);
            tInfo[i].setLocalPath((String)tList.get(i*sFields + 0));
            tInfo[i].setAFPShared((String)tList.get(i*sFields + 1));
            tInfo[i].setAFPShareName((String)tList.get(i*sFields + 2));
            tInfo[i].setSMBShared((String)tList.get(i*sFields + 3));
            tInfo[i].setSMBShareName((String)tList.get(i*sFields + 4));
        }
        return tInfo;
    }
    
    static
    class TShareInfo
    {
        private
        String
        iShortHostName;
        
        private
        String
        iLocalPath;
        
        private
        boolean
        iAFPShared;
        
        private
        String
        iAFPShareName;
        
        private
        boolean
        iSMBShared;
        
        private
        String
        iSMBShareName;
        
        TShareInfo(String aShortHostName)
        {
            iShortHostName = aShortHostName;
        }
        
        void
        setLocalPath(String aPath)
        {
            iLocalPath = aPath;
        }
        
        private
        void
        setAFPShared(String aShared)
        {
            // Only the exact string "1" sets the flag; null or any other value leaves it off.
            iAFPShared = "1".equals(aShared);
        }
        
        private
        void
        setAFPShareName(String aShareName)
        {
            iAFPShareName = aShareName;
        }
        
        void
        setSMBShared(String aShared)
        {
            iSMBShared = "1".equals(aShared);
        }
        
        void
        setSMBShareName(String aShareName)
        {
            iSMBShareName = aShareName;
        }
        
        String
        getPath()
        {
            return iLocalPath;
        }
        
        String
        getHost()
        {
            return iShortHostName;
        }
        
        String
        getShareName()
        {
            // Returns the AFP name when AFP sharing is on, and otherwise the SMB name, even if SMB
            // sharing is off.
            return iAFPShared?iAFPShareName:iSMBShareName;
        }
        
        boolean
        Matches(String aHostName, String aShareName)
        {
            if (aHostName == null)
                return false;
            
            boolean tOk = MatchesHost(aHostName);
            if (tOk)
                tOk = MatchesShareName(aShareName);
            return tOk;
        }
        
        private
        boolean
        MatchesHost(String aHostName)
        {
            boolean tOk = aHostName.equalsIgnoreCase(iShortHostName);
            if (!tOk)
            {
                // Falls back to the part before the first dot, ignoring case, so "Alpha.beta"
                // matches a stored "alpha".
                int idx = aHostName.indexOf('.');
                if (idx > 0)
                    tOk = aHostName.substring(0, idx).equalsIgnoreCase(iShortHostName);
            }
            return tOk;
        }
        
        private
        boolean
        MatchesShareName(String aShareName)
        {
            boolean tOk = false;
            // The AFP name is checked first and the SMB name only if that fails, so a share with
            // neither flag set never matches.
            if (iAFPShared)
                tOk = iAFPShareName.equalsIgnoreCase(aShareName);
            if ((!tOk) && (iSMBShared))
                tOk = iSMBShareName.equalsIgnoreCase(aShareName);
            return tOk;
        }
        
        //Returns the length of the local path if aFilePath lies below it, -1 otherwise
        int
        IsHoming(String aFilePath)
        {
            final int tUnknown = -1;
            int tResult = tUnknown;
            int tPathLen = aFilePath.length();
            int tShareLen = iLocalPath.length();
            // The char after the prefix must be a separator, which rejects a sibling with the same
            // prefix: with local path "/data", both "/data/x" and "/data" give 5, while
            // "/database" gives -1.
            if ((tPathLen >= tShareLen) && (aFilePath.startsWith(iLocalPath)))
                if ((tPathLen == tShareLen) || (aFilePath.charAt(tShareLen) == File.separatorChar))
                    tResult = tShareLen;
            return tResult;
        }
        
        public String
        toString()
        {
            StringBuffer b = new StringBuffer(80);
            b.append("ShareInfo:(");
            b.append(iShortHostName);
            b.append(") ");
            b.append(iLocalPath);
            if (iAFPShared)
            {
                b.append(" via AFP as ");
                b.append(iAFPShareName);
            }
            if (iSMBShared)
            {
                b.append(" via SMB as ");
                b.append(iSMBShareName);
            }
            return b.toString();
        }
    }
    
    private
    native
    static
    int
    nFillInfoShares(ArrayList aList);
    
}
