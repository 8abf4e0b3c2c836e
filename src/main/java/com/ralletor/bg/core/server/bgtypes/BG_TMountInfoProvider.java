package com.ralletor.bg.core.server.bgtypes;

import java.util.ArrayList;

/**
 * Helper class to match BG_TURL hosts and share names against the network shares mounted on
 * this host. The mount attributes are retrieved from the native side as a list
 * with four string fields per mount.
 */

class BG_TMountInfoProvider
{
    /**
     * Number of consecutive strings the native call adds per mount: local path, host, share name,
     * owner.
     */
    private
    static
    int
    sFields = 4;
    
    /**
     * Milliseconds a fetched mount list is reused before it is queried again.
     */
    private
    long
    iCacheTime = 5000;
    
    private
    long
    iCacheUpdTime;
    
    private
    TMountInfo[]
    iMountInfo;
    
    BG_TMountInfoProvider()
    {
        BG_TUtils.LoadDLL();
    }
    
    void
    setCacheTime(long aCacheTime)
    {
        iCacheTime = aCacheTime;
    }
    
    /**
     * Synchronized so concurrent callers share one refresh and see a consistent cache.
     */
    synchronized
    TMountInfo[]
    getMounted(boolean aForceRefresh)
    {
        long tTime = System.currentTimeMillis();
        if ((!aForceRefresh) && (iMountInfo != null) && ((tTime - iCacheUpdTime) < iCacheTime))
            return iMountInfo;
        
        iCacheUpdTime = tTime;
        iMountInfo = DoGetMounted();
        return iMountInfo;
    }
    
    private
    static
    TMountInfo[]
    DoGetMounted()
    {
        ArrayList tList = new ArrayList(sFields * 20);
        int tResult = nFillInfoMounts(tList);
        // As for shares, a positive native result yields an empty array.
        TMountInfo[] tInfo = (tResult > 0? new TMountInfo[0] : new TMountInfo[tList.size()/sFields]);
        for (int i = 0; i < tInfo.length; i++)
        {
            tInfo[i] = new TMountInfo((String)tList.get(i*sFields + 0), (String)tList.get(i*sFields + 1),
                                      (String)tList.get(i*sFields + 2), (String)tList.get(i*sFields + 3));
        }
        return tInfo;
    }
    
    /**
     * A share of another host mounted on a local path; it matches hosts, share names and paths as
     * a share of this host does.
     */
    static
    class TMountInfo extends BG_TShareInfoProvider.TShareInfo
    {
        private
        String
        iOwner;
        
        private TMountInfo(String aLocalPath, String aHost, String aShareName, String aOwner)
        {
            // Keeps only the first label of the host, as the share provider does for this host.
            super(aHost.indexOf('.') > 0 ? aHost.substring(0, aHost.indexOf('.')) : aHost);
            setLocalPath(aLocalPath);
            setSMBShared("1");
            setSMBShareName(aShareName);
            iOwner = aOwner;
        }
        
        /**
         * True when the mount belongs to the user running this program.
         */
        boolean
        OwnerMatches()
        {
            return System.getProperty("user.name", "").equals(iOwner);
        }
        
        public String
        toString()
        {
            return "MountInfo:(" + getHost() + ") " + getShareName() + " on " + getPath() + " owned by " + iOwner;
        }
    }
    
    private
    native
    static
    int
    nFillInfoMounts(ArrayList aList);
    
}
