package com.ralletor.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public final class BG_TURL implements Cloneable, Serializable, BG_IPackable, BG_IHumanReadable {
	
	/* URL format is:
	 * file://[userName[:password] '@'] machine-name[':'port]'/'path [?params]
	 * 
	 * Since the path is stored apart from host/port,
	 * duplicate '/' in the path behave as a single '/' delimiter.
	 */ 
	
	public static final String sProtocolSeparator = "://";
	/**
	 * Same character as the port separator; parsing tells them apart by position: a ':' before the
	 * last '@' splits user from password, and a ':' after it splits host from port.
	 */
	public static final String sPasswordSeparator = ":"; 
	public static final String sUserSeparator = "@";
	public static final String sPortSeparator = ":"; 
	public static final String sPathSeparator = "/";
	public static final String sParamSeparator = "?"; 
	public static final String sFileSeparator = "/";
	
	// frequently encountered symbols in file names
	private static final char sUnSFMChars[] = {'\"', '*', '/', '<', '>', '?', '\\','|', ' ', '.', 0xf0};
	
	/**
	 * Registry key read by CalcExportsViaRegistry; its entries come back as pairs of share name
	 * and a value whose "Path=" string holds the folder.
	 */
	private static final String sRegistryShares = "SYSTEM\\CurrentControlSet\\Services\\LanmanServer\\Shares";

	private static final String sFileProtocol = "file";

	/**
	 * When false, which is the default, equals and IsAncestorOf also compare the path after its
	 * first '/' with case, so only the leading share segment is compared without case.
	 * SetCaseInsensitiveComparing switches this for every instance at once.
	 */
	private static boolean sCaseInsensitiveComparing = false;
	
	/**
	 * Share name to local folder; sExportedShareNames maps the upper-cased share name to its
	 * real spelling.
	 */
	private static Hashtable<String, String> sExportedFileSystems = null;
	/**
	 * Both tables are replaced together by CalcExports and stay null until it first runs;
	 * WhenShareAdded and WhenShareRemoved edit them only when no share provider exists.
	 */
	private static Hashtable<String, String> sExportedShareNames = null;
	
	/**
	 * One builder shared by toString_ and toString2 for all instances and threads; both hold its
	 * lock for the whole build, so concurrent calls run one after another.
	 */
	private static StringBuilder sBuf = new StringBuilder(200);
	
	/**
	 * Stays null if the lookup at class load failed, in which case HostName repeats the lookup on
	 * every call.
	 */
	private static String  sLocalHostName;
	/**
	 * Set only when the full name has a dot after its first char, e.g. "srv.lan" gives "srv"; for
	 * "srv" it stays null and callers fall back to the full name.
	 */
	private static String  sShortLocalHostName; 

	/**
	 * Both providers are created only when running on Mac; elsewhere they stay null, and that null
	 * is what routes LocalName, LocalToBG_TURL, ResetShares, FolderForShareName and the share
	 * callbacks to the native calls and cached tables.
	 */
	private static BG_TShareInfoProvider sShareInfoProvider;
	private static BG_TMountInfoProvider sMountInfoProvider;
	/**
	 * Folder prefix that LocalNameOSX uses on its last retry when no share matches a path on this
	 * host; read from a system property with "/Volumes/" as fallback.
	 */
	private static String sDefaultOSXMountPoint;	
	
	static {
		// Each lookup has its own try so a failing host lookup leaves the names null without
		// stopping class loading.
		try {
			InetAddress hostInfo = InetAddress.getLocalHost();
			sLocalHostName = hostInfo.getHostName();
		} catch (Exception e) {e.printStackTrace();}
		try {
			if (sLocalHostName != null) {
				int dotIndex = sLocalHostName.indexOf('.');
				if (dotIndex > 0) {
					sShortLocalHostName = sLocalHostName.substring(0, dotIndex);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		
		// initialize osx share & mount info
		try {
			sDefaultOSXMountPoint = System.getProperty("bg_turl.osx.mountpoint", "/Volumes/");					
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Cache times default to 5000 for mounts and 60000 for shares, each replaceable by a
		// system property; Long.getLong returns the default when the property is missing or not a
		// number.
		if (BG_TUtils.RunningOnMac()) {	
			// initialize cache timeouts			
			long cacheMounts = 5000;
			long cacheShares = 60000;
			try {
				cacheMounts = Long.getLong("bg_turl.osx.cachemounts", cacheMounts);
				cacheShares = Long.getLong("bg_turl.osx.cacheshares", cacheShares);				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			sMountInfoProvider = new BG_TMountInfoProvider();
			sShareInfoProvider = new BG_TShareInfoProvider();
			sMountInfoProvider.setCacheTime(cacheMounts);
			sShareInfoProvider.setCacheTime(cacheShares);						
		}
	}
	
	private String iProtocol;
	private String iUser;
	private String iPassword;
	
	private String iHost;
	/**
	 * 0 means no port: both string forms then omit ":port", and ParseURI turns the URI's -1 into
	 * 0.
	 */
	private int iPort;
	
	/**
	 * When set through SetPath, duplicate slashes are collapsed and one trailing slash is dropped;
	 * the first segment is normally the share name.
	 */
	private String iPath;
	/**
	 * Held raw in both string forms, never percent-encoded or decoded; "" when absent.
	 */
	private String iParams;
	
	/**
	 * Cached result of toString; null means it must be rebuilt, so any code that changes a part
	 * has to reset it.
	 */
	private String iStrRep = null;
	
	/**
	 * Every string part starts as "" rather than null, so equals and the string builders can call
	 * length and compare on them directly; the static factories create an empty URL this way and
	 * then parse into it.
	 */
	BG_TURL() {
		iProtocol = "";
		iUser = "";
		iPassword = "";
		
		iHost = "";
		iPort = 0;
		
		iPath = "";
		iParams = "";

		iStrRep = null;
	}
	
	/**
	 * Overwrites every part of this URL with the other's, as BG_ReadFrom needs when it fills an
	 * existing object; the cached string is cleared rather than copied.
	 */
	private void Duplicate(BG_TURL another) {
		iProtocol = another.iProtocol;
		iUser = another.iUser;
		iPassword = another.iPassword;
		
		iHost = another.iHost;
		iPort = another.iPort;
		
		iPath = another.iPath;
		iParams = another.iParams;

		iStrRep = null;		
	}

	/**
	 * Parses the encoded form that toString writes, percent-decoding user, password, host and path
	 * while keeping params raw; malformed text raises BG_EHRSyntaxError.
	 */
	public BG_TURL(String aURLString) throws Exception {
		ParseBG_TURL(aURLString, true);		
		iStrRep = null;
	}
	
	/**
	 * Derived from the host and path with case folded as equalsIgnoreCase folds it, so that URLs
	 * that equals finds equal, such as "Share/a" and "SHARE/a", hash alike.
	 */
	public int hashCode() {
		String aText = iHost + BG_TURL.sPathSeparator + iPath;
		int aHash = 0;
		// Example: "h" + "/" + "a" hashes as ((104*31)+47)*31+97 = 101498, the same for "H/A".
		for (int i = 0; i < aText.length(); i += Character.charCount(aText.codePointAt(i))) {
			aHash = 31 * aHash + Character.toLowerCase(Character.toUpperCase(aText.codePointAt(i)));
		}
		return aHash;
	}
	
	/**
	 * Applies to all instances immediately; hash codes stay valid either way because hashCode
	 * always ignores case.
	 */
	public static void SetCaseInsensitiveComparing(boolean v) {
		System.out.println("Setting BG_TURL.CaseInSensitiveComparing to " + v);
		sCaseInsensitiveComparing = v;
	}

	/**
	 * Besides the identity shortcut, all parts must match: path, host and protocol without case,
	 * then params, user and password exactly, and the port by value.
	 */
	public boolean equals(Object obj) {
		if(super.equals(obj))
			return true;
		
		if(!(obj instanceof BG_TURL))
			return false;
		
		BG_TURL aURL = (BG_TURL)obj; 

		if(!iPath.equalsIgnoreCase(aURL.iPath)) 
			return false;
		
		// The paths already matched ignoring case, so they have equal length and the same offset p
		// is valid in both; e.g. "Share/Dir" equals "SHARE/Dir", but "Share/dir" and "Share/Dir"
		// differ while case matters.
		if (!sCaseInsensitiveComparing) {
			// check case sensitively
			int p = iPath.indexOf(sFileSeparator.charAt(0));
			if (p >= 0) {
				if (!iPath.substring(p).equals(aURL.iPath.substring(p))) {
					return false;
				}
			}
		}

		if(!iHost.equalsIgnoreCase(aURL.iHost))
			return false;  
		
		if(iParams.compareTo(aURL.iParams) != 0)
			return false;

		if(iUser.compareTo(aURL.iUser) != 0)
			return false;

		if(iPassword.compareTo(aURL.iPassword) != 0)
			return false;

		if(!iProtocol.equalsIgnoreCase(aURL.iProtocol))
			return false; 
		
		if(iPort != aURL.iPort)
			return false;
		
		return true;
	}
	
	/**
	 * Builds a file URL for a host from a local or UNC-style path: backslashes become slashes,
	 * trailing spaces go, runs of '/' shrink to one, an encoded drive prefix is set aside, and one
	 * trailing slash is dropped. Example: host "h" and path a\\b\ give path "a/b".
	 */
	private BG_TURL(String aHost, String aFilePath) {
		this();
		SetProtocol(BG_TURL.sFileProtocol);
		SetHost(aHost);

		String aPath = Back2ForwSlash(aFilePath);
		int index = -1;
		// Each pass removes one char of a "//" pair, so the loop runs until no pair remains.
		while ((index = aPath.indexOf("//")) >= 0) {
			aPath = aPath.substring(0, index) + aPath.substring(index + 1);
		}
		
		String[] pathElements = BG_TURL.ExtrDrive(aPath);
		String drive = pathElements[1];
		aPath = pathElements[0];
		
		// Strip off one ending slash
		if (aPath.endsWith(sPathSeparator)) {
			aPath = aPath.substring(0, aPath.length() - sPathSeparator.length());
		}
		SetPath(drive+aPath);
	}
	
	/**
	 * Resolves a relative path against the parent's path: "." is skipped, ".." drops the last
	 * segment, an empty segment (leading or doubled '/') restarts from the root, and other
	 * segments are appended. The parent's drive prefix is set aside and put back in front at the
	 * end. Example: parent path "share/a/b" with "../c" gives "share/a/c"; with "/x" it gives "x".
	 */
	public BG_TURL(BG_TURL aParent, String aRelativePath) throws Exception {
		if (aParent == null) {
			throw new Exception("invalid argument");
		}
		if (aRelativePath == null) {
			throw new Exception("invalid argument");
		}
		CheckIllegalChars(aRelativePath);
		iProtocol = aParent.iProtocol;
		iUser = aParent.iUser;
		iPassword = aParent.iPassword;
		
		iHost = aParent.iHost;
		iPort = aParent.iPort;
		
		iParams = aParent.iParams;

		iStrRep = null;
		
		String aPath = Back2ForwSlash(aRelativePath);
		
		String[] pathElements = BG_TURL.ExtrDrive(aParent.GetPath());
		String drive = pathElements[1];
		StringBuilder newPath = new StringBuilder(255);
		newPath.append(pathElements[0]);
		// parse new path
		for (int startIndex = 0; startIndex < aPath.length(); ) {
			// scan till end or / char
			int index = aPath.indexOf(BG_TURL.sFileSeparator.charAt(0), startIndex);
			if (index >= 0) {
				String nextPathElement = aPath.substring(startIndex, index);
				startIndex = index + 1;
				if (nextPathElement.compareTo(".") == 0) {
					continue; // do nothing
				}
				else
				if (nextPathElement.compareTo("") == 0) { // allow / as first char to start at top
					// Clearing the built path makes the following segments start from the root.
					newPath.setLength(0);
				}
				else
				if (nextPathElement.compareTo("..") == 0) {
					// A ".." with nothing left to remove would climb above the root, so it fails
					// with an Exception.
					if (newPath.length() <= 0) {
						throw new Exception("BG_TURL:Top reached");
					}
					// remove last path part
					index = newPath.toString().lastIndexOf(BG_TURL.sFileSeparator.charAt(0));
					// With no '/' left the only remaining segment is removed, leaving an empty
					// path.
					if (index < 0) {
						newPath.setLength(0);
					}
					else {
						String truncatedPath = newPath.toString().substring(0, index);
						newPath.setLength(0);
						newPath = newPath.append(truncatedPath);
					}
				}
				else {
					// append the remaining path
					if (newPath.length() <= 0) { 
						// special case for first element: / is not needed
						newPath.setLength(0);
						newPath.append(nextPathElement);
					}
					else {
						newPath.append(BG_TURL.sFileSeparator).append(nextPathElement);
					}
				}
			}
			else {
				// append the remaining path
				if (newPath.length() <= 0) {
					// special case for first element: / is not needed
					newPath.setLength(0);
					newPath.append(aPath.substring(startIndex)); 
				}
				else
				{
					newPath.append(BG_TURL.sFileSeparator).append(aPath.substring(startIndex));
				}
				break;
			}
		}
		// insert drive letter
		newPath.insert(0, drive);
		// Going through SetPath gives the result the same slash cleanup as every other path.
		SetPath(newPath.toString());
	}
	
	public int GetPort() {
		return iPort;
	}

	
	public String GetProtocol() {
		return iProtocol;
	}

	public String GetUser() {
		return iUser;
	}

	public String GetPassword() {
		return iPassword;
	}

	public String GetHost() {
		return iHost;
	}
	
	/**
	 * Host up to its first dot, for comparison with the short local name; e.g. "srv.lan" gives
	 * "srv", while a host with no dot, or only a leading one, comes back whole.
	 */
	String GetShortHost() {
		if (iHost == null)
			return null;
		
		String h = null;
		int index = iHost.indexOf('.');
		if (index > 0) {
			h = iHost.substring(0, index);
		}
		else {
			h = iHost;
		}
		return h;
	}
	
	/**
	 * First path segment, or the whole path when it has no '/' past position 0. Unlike ShareName
	 * it does not check the host and does not reject drive segments, e.g. "C:/x" gives "C:".
	 */
	public String GetShareName() {
		String shareName = iPath;
		int index = shareName.indexOf(sPathSeparator);
		if (index > 0) {
			shareName = shareName.substring(0, index);
		}
		return shareName;
	}

	public String GetPath() {
		return iPath;
	}

	public String GetParams() {
		return iParams;
	}

	final void SetProtocol(String aProtocol) {
		iProtocol = aProtocol;
		iStrRep = null;
	}

	final void SetHost(String aHost) {
		iHost = aHost;
		iStrRep = null;		
	}
	
	/**
	 * Each pass keeps the first '/' of a "//" pair and drops the second, so any run shrinks to
	 * one; then one trailing '/' is stripped. Example: "a///b/" becomes "a//b/", then "a/b/", then
	 * "a/b".
	 */
	final void SetPath(String aPath) {
		// collapse duplicate slashes
		String aNormPath = aPath;
		int index = -1;
		while ((index = (aNormPath.indexOf("//"))) >=0) {
			String aPrePart = aNormPath.substring(0, index+1);
			if (index+1 < aNormPath.length()) {
				aNormPath = aPrePart + aNormPath.substring(index+2);
			}
			else {
				aNormPath = aPrePart;
				break;
			}
		}
		// Strip ending slash
		aNormPath = BG_TURL.StripEndingSlash(aNormPath);
		iPath = aNormPath;
		iStrRep = null;
	}

	public void SetParams(String aParams) {
		iParams = aParams;
		iStrRep = null;
	}
	

	public String toString2() {
		return toString2(true);
	}	
	
	public String toString2(boolean includeParams) {
		String aStr = null;
		synchronized(sBuf) {
			try {
				sBuf.setLength(0);
				sBuf.append(iProtocol.toLowerCase()).append(BG_TURL.sProtocolSeparator);
				if(iUser.length() > 0)
				{
					sBuf.append(iUser);
					if(iPassword.length() > 0)
					{
						sBuf.append(BG_TURL.sPasswordSeparator);
						sBuf.append(iPassword);
					}
					sBuf.append(BG_TURL.sUserSeparator);
				}
				sBuf.append(iHost.toLowerCase());
				if(iPort != 0)
				{
					sBuf.append(BG_TURL.sPortSeparator);
					sBuf.append(iPort);
				}
				sBuf.append(BG_TURL.sPathSeparator);
				sBuf.append(iPath);
				if(includeParams && iParams != null && iParams.length() > 0)
				{
					sBuf.append(BG_TURL.sParamSeparator).append(iParams);
				}
				aStr = sBuf.toString();
			} catch(Exception e) {e.printStackTrace();}
			return aStr;					
		}
	}
	
	/**
	 * Parses the plain form of toString2 without percent-decoding, so user, host and path are
	 * taken literally, and only a '?' after the last '/' starts the params.
	 */
	public static BG_TURL FromString2(String aStrRep) throws BG_EHRSyntaxError {
		BG_TURL aURL = new BG_TURL();
		aURL.ParseBG_TURL(aStrRep, false);
		return aURL;
	}
	
	/**
	 * Only the host and path go into the URI; user, password, port and params are left out.
	 */
	public URI ToURI() throws Exception {
		return new URI("file", "//" + iHost, "/" + iPath, null);
	}
	
	/**
	 * Accepts only absolute URIs with the file scheme; any other URI throws.
	 */
	public static BG_TURL FromURI(URI aUri) throws Exception {
		BG_TURL aURL = new BG_TURL();
		aURL.ParseURI(aUri);
		return aURL;
	}
	
	/**
	 * Decodes a URI into the parts. The scheme must be "file" ignoring case. Without a host, an
	 * authority is refused, and a path "//host/rest" is split into host and "/rest". Otherwise
	 * host, user, password and port keep their empty defaults. The path loses one leading '/', and
	 * the query and '#'+fragment are joined into params. Example: a URI with no host and path
	 * "//srv/S/a" gives host "srv" and path "S/a".
	 */
	private void ParseURI(URI aUri) throws Exception {

		// decode rfc 2396:
  		iProtocol = aUri.getScheme();
  		if (iProtocol == null) {
  			throw new Exception("Relative URL is not supported");
  		}
  		if (!sFileProtocol.equalsIgnoreCase(iProtocol)) {
  			throw new Exception("Protocol " + iProtocol + " is not supported");
  		}
		String host = aUri.getHost();
		String path = aUri.getPath();
		if (host == null) {
			if (aUri.getAuthority() != null) {
				throw new Exception("Authority is not supported in BG_TURL:" + aUri);
			}

			if (path != null && iProtocol.startsWith(sFileProtocol) && path.startsWith("//")) {
				// support of unix file:////host/path/name 
		    	int index = path.indexOf('/', 2);
				// The search starts at 2 to pass the leading "//"; with no later '/', the whole
				// thing stays as path and no host is taken.
				if (index > 0) {
					host = path.substring(2, index);
					path = path.substring(index);
				}
			}
		}
  		
  		if (host != null) {
  			
	  		// host branch
	  		String userInfo = aUri.getRawUserInfo();
	  		// The raw user info keeps its percent escapes, so an escaped ':' inside a name is not
	  		// mistaken for the separator; FromHex then decodes each half.
	  		if (userInfo != null) {
	  			
	  			int index = userInfo.indexOf(sPasswordSeparator.charAt(0));
	  			if (index >= 0) {
	  				iUser = FromHex(userInfo.substring(0, index), false);
	  				iPassword = FromHex(userInfo.substring(index + sPasswordSeparator.length()), false);
	  			}
	  			else {
	  				iUser = FromHex(userInfo, false);
	  				iPassword = "";
	  			}
	  		}
	  		else {
	  			iUser = "";
	  			iPassword = "";
	  		}
	  		iHost = host;
	    	iPort = aUri.getPort();
	    	if (iPort == -1) {
	    		iPort = 0;
	    	}
  		}
  		
  		// path branch
  		if (path == null) {
  			iPath = "";
  		}
		else {
			iPath = path;
			if (iPath.startsWith("/")) {
				iPath = iPath.substring(1);
			}
  		}

  		// parameter branch
		StringBuilder rest = new StringBuilder();
		String query = aUri.getQuery();
		if (query != null) {
			rest.append(query);  		
		}
		String frag = aUri.getFragment();
		if (frag != null) {
			rest.append('#').append(frag);
		}
  		iParams = rest.toString();
 	}
	
	/**
	 * Built once and reused until a part changes. A clone starts with the same cached string,
	 * which matches because its parts are equal.
	 */
	public String toString() {
		if (iStrRep == null) {
			iStrRep = toString_();
		}
		return iStrRep;
	}

	private final String toString_() {
		String aStr = null;
		synchronized(sBuf) {
			try {
				sBuf.setLength(0);
				sBuf.append(iProtocol.toLowerCase()).append(BG_TURL.sProtocolSeparator);
				if(iUser.length() > 0)
				{
					sBuf.append(ToHex(iUser));
					if(iPassword.length() > 0)
					{
						sBuf.append(BG_TURL.sPasswordSeparator);
						sBuf.append(ToHex(iPassword));
					}
					sBuf.append(BG_TURL.sUserSeparator);
				}
				sBuf.append(ToHex(iHost.toLowerCase()));
				if(iPort != 0)
				{
					sBuf.append(BG_TURL.sPortSeparator);
					sBuf.append(iPort);
				}
				sBuf.append(BG_TURL.sPathSeparator);
				sBuf.append(ToHex(iPath));
				if(iParams != null && iParams.length() > 0)
				{
					sBuf.append(BG_TURL.sParamSeparator).append(iParams);
				}
				aStr = sBuf.toString();
			} catch(Exception e) {e.printStackTrace();}
		}
		return aStr;					
	}

	/**
	 * Object.clone copies the fields; the parts are immutable strings and an int, so changing the
	 * copy through its setters leaves this URL as it is.
	 */
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Relocate the share if it was relocated on another host.
	// Check if the host and share refer to the old location,
	// and if so, change to new location.
	//
	// returns true if changed
	public final boolean RelocateShare(String oldHost, String newHost, String oldShareName, String newShareName) {
		boolean isChanged = false;
		// Nothing changes unless the current host equals oldHost ignoring case; a null oldHost
		// also leaves the URL unchanged.
		if (oldHost == null)
			return isChanged;

		// check the for old host
		if (!oldHost.equalsIgnoreCase(iHost)) {
			return isChanged;
		}
		
		// Check if only share name alone was changed
		if (newHost != null && newHost.equalsIgnoreCase(oldHost)) {
			newHost = null;
		}
		
		// A share rename on the same host only rewrites the first path segment. For example,
		// "Old/x" with old "old" and new "New" becomes "New/x". A drive path has a null ShareName,
		// so it never matches here. Without a new host the host always stays.
		if (newHost == null) {
			// Same host: only the share name may have changed
			if (oldShareName != null && newShareName != null && !oldShareName.equalsIgnoreCase(newShareName)) {
				// get the share name of the path part
				String shareName = ShareName();
				if (oldShareName.equalsIgnoreCase(shareName)) {
					isChanged = true;
					String newPath = iPath.length() > shareName.length() ? iPath.substring(shareName.length()) :"";
					iPath = newShareName + newPath;
					iStrRep = null;
				}
			}
		}
		else if (oldShareName == null) {
			// relocate always to the new host
			isChanged = true;
			// With no old share name given, a URL on the old host moves to the new host and its
			// path stays as it is.
			iHost = newHost;
			iStrRep = null;
		}
		else {
			// Only URLs whose share segment matches oldShareName move. The segment is also
			// replaced when a new name is given. Example: host "a", path "Old/x" with ("a", "b",
			// "old", "New") become host "b", path "New/x".
			String shareName = ShareName();
			if (oldShareName.equalsIgnoreCase(shareName)) {
				isChanged = true;
				iHost = newHost;
				iStrRep = null;
				// share name remains same if newShareName is null
				if (newShareName != null) {
					String newPath = iPath.length() > shareName.length() ? iPath.substring(shareName.length()) :"";
					iPath = newShareName + newPath;
				}
			}
		}
		return isChanged;
	}
	
	/**
	 * Writes the seven parts in a fixed order that BG_UnPack reads back; the port goes as an
	 * unsigned 32-bit value and the cached string is not written.
	 */
	public final void BG_Pack(BG_IOutputStream os) throws IOException {
		os.WriteObject(iProtocol);
		os.WriteObject(iUser);
		os.WriteObject(iPassword);
		os.WriteObject(iHost);
		os.PushBG_TUInt32(iPort);
		os.WriteObject(iPath);
		os.WriteObject(iParams);
	}
	
	/**
	 * Reads must follow BG_Pack's order exactly, since the stream carries no field names.
	 */
	public final void BG_UnPack(BG_IInputStream is) throws IOException {
		iProtocol = (String)is.ReadObject();
		iUser = (String)is.ReadObject();
		iPassword = (String)is.ReadObject();
		iHost = (String)is.ReadObject();
		iPort = (int)is.PullBG_TUInt32();

		// path is always normalized
		SetPath((String)is.ReadObject());
		iParams = (String)is.ReadObject();
	}

	/**
	 * Writes the encoded form, built fresh by toString_ instead of taken from the cache.
	 */
	public void BG_WriteTo(PrintWriter aWriter) throws IOException {
		BG_THumanReadableOutputStream aStream = new BG_THumanReadableOutputStream(aWriter);
		aStream.WriteObject(toString_(), false);
	}

	/**
	 * Accepts either a quoted encoded URL, parsed as the string constructor does, or the word
	 * LOCAL followed by a local path. The local path is first mapped through LocalToBG_TURL and
	 * copied in with Duplicate; if that yields nothing, it is parsed as a path on this host. Any
	 * other token, numbers included, raises BG_EHRSyntaxError with the token type and line.
	 */
	public void BG_ReadFrom(StreamTokenizer aTokenizer) throws IOException, BG_EHRSyntaxError {
		BG_THumanReadableInputStream aStream = new BG_THumanReadableInputStream(aTokenizer);
		switch (aTokenizer.nextToken()) {
			case StreamTokenizer.TT_NUMBER:
				throw new BG_EHRSyntaxError("ParseBG_TURL:UnExpected character <"+String.valueOf(aTokenizer.ttype)+"> at line "+String.valueOf(aTokenizer.lineno()));

			case StreamTokenizer.TT_WORD:			
				if (aTokenizer.sval.compareTo("LOCAL") != 0) {
					throw new BG_EHRSyntaxError("ParseBG_TURL:UnExpected word <"+aTokenizer.sval+"> at line "+String.valueOf(aTokenizer.lineno()));
				}
				else {
					BG_TURL anotherURL = null;
					String localPath = (String)aStream.ReadObject();
					try {
						anotherURL = LocalToBG_TURL(localPath);
					}
					catch (Throwable e) {
						
					}
					// Errors from the lookup are swallowed above, so null here covers both no
					// match and failure.
					if (anotherURL == null) {
						ParseLocalBG_TURL(localPath);
					}
					else {
						Duplicate(anotherURL);
					}					
				}
				break;
	
			case '\"':			
				String aStr = aStream.ReadString();
				ParseBG_TURL(aStr, true);
				break;
			
			default:
				throw new BG_EHRSyntaxError("ParseBG_TURL:UnExpected character <"+String.valueOf(aTokenizer.ttype)+"> at line "+String.valueOf(aTokenizer.lineno()));
		}
	}

	private void ParseLocalBG_TURL(String aLocalPath) throws BG_EHRSyntaxError {
		String aStr = BG_TURL.sFileProtocol+BG_TURL.sProtocolSeparator+
					HostName()+BG_TURL.sPathSeparator+aLocalPath;
		ParseBG_TURL(aStr, true);
	}

	private void ParseBG_TURL(String aStrRep, boolean checkEmbeddedHex) throws BG_EHRSyntaxError {
		String errMsg = "ParseBG_TURL:missing ";
		int index = 0;		

		String paramStr = null;
		String remainingStr = null;
		try {
			index = aStrRep.lastIndexOf(BG_TURL.sPathSeparator.charAt(0));
			if (index < 0) {
				throw new BG_EHRSyntaxError(errMsg+"url");
			}
			
			// An encoded string holds '?' only as the separator, so its parameters may hold '/'.
			int paramIndex = aStrRep.indexOf(BG_TURL.sParamSeparator.charAt(0), checkEmbeddedHex ? 0 : index);
			if(paramIndex >= 0) {
	            paramStr = aStrRep.substring(0, paramIndex);
	            SetParams(aStrRep.substring(paramIndex + BG_TURL.sParamSeparator.length()));
			} else {
	            paramStr = aStrRep;
	            SetParams("");
			}
		} catch(Throwable t) {
			// Any failure in this first step, such as a null input or text without any '/', is
			// rethrown as a syntax error.
			throw new BG_EHRSyntaxError(errMsg + t.getMessage());
		}
	            
        index = paramStr.indexOf(BG_TURL.sProtocolSeparator);
		if (index < 0) {
			throw new BG_EHRSyntaxError(errMsg+"protocolseparator");
		}
	
		iProtocol = paramStr.substring(0, index);
		remainingStr = paramStr.substring(index + BG_TURL.sProtocolSeparator.length());

		index = remainingStr.indexOf(BG_TURL.sPathSeparator.charAt(0));
		if (index < 0) {
			throw new BG_EHRSyntaxError(errMsg+"Host");
		}
		
		String aStr = remainingStr.substring(0, index);
		remainingStr = remainingStr.substring(index + BG_TURL.sPathSeparator.length());
		
		iUser = "";
		iPassword = "";

		// User info ends at the last '@', and the password starts at the first ':' inside it.
		index = aStr.lastIndexOf(BG_TURL.sUserSeparator.charAt(0));
		if (index >= 0) {
			iHost = aStr.substring(index + BG_TURL.sUserSeparator.length());
			// extract user & password info
			String aUserInfo = aStr.substring(0, index);

			index = aUserInfo.indexOf(BG_TURL.sPasswordSeparator.charAt(0));
			if (index >= 0) {
				String u = aUserInfo.substring(0, index);
				iUser = checkEmbeddedHex ? FromHex(u, false) : u;
				String p = aUserInfo.substring(index + BG_TURL.sPasswordSeparator.length());
				iPassword = checkEmbeddedHex ? FromHex(p, false) : p;
			}
			else {
				iUser = checkEmbeddedHex ? FromHex(aUserInfo, false) : aUserInfo;
			}
		}
		else {
			iHost = aStr;
		}
		
		index = iHost.indexOf(BG_TURL.sPortSeparator.charAt(0));
		if (index >= 0) {
			// A port that is not a number, as in "h:x", throws NumberFormatException rather than
			// BG_EHRSyntaxError.
			iPort = Integer.parseInt(iHost.substring(index + BG_TURL.sPortSeparator.length()));
			String aHoststr = iHost.substring(0, index);
			iHost = checkEmbeddedHex ? FromHex(aHoststr, false) : aHoststr;
		}
		else {
			iHost = checkEmbeddedHex? FromHex(iHost, false) : iHost;
		}
		
	    // A ':' is allowed only in the first path segment, as in "C:/x"; "S/a:b" is rejected
	    // because a '/' comes before the ':'.
	    index = remainingStr.indexOf(':');
	    if(index >= 0) {
	      int index2 = remainingStr.indexOf('/');
	      if(index2 >= 0 && index2 < index) {
	          throw new BG_EHRSyntaxError(" ':' not allowed at occuring position.");
	      }
	    }
	    SetPath(checkEmbeddedHex ? FromHex(remainingStr, true): remainingStr);
	    if ("\\".equals(FileName())) {
	    	throw new BG_EHRSyntaxError("Unexpected name for url: \\"); // not allowed on unix and windows either
	    }
	}
	
	/**
	 * First path segment as share name. It is null when host or path is empty, when the path
	 * starts with '/', or when the segment holds ':' as a drive does. Examples: "S/a" gives "S",
	 * "S" gives "S", and "C:/a" gives null.
	 */
	public String ShareName() {
		String aFileName = null;
		if (!(iHost != null && iHost.length() > 0 && iPath.length() > 0)) {
			return aFileName;
		}
		
		// fetch file name (assuming text until first /)
		int index = iPath.indexOf(BG_TURL.sPathSeparator.charAt(0));
		if (index > 0) {
			aFileName = iPath.substring(0, index);
		} else if (index < 0) {
			aFileName = iPath;
		}
		
		// check for a drive char
		if ((aFileName != null) && (aFileName.indexOf(':') >= 0)) {
			// no share name on drive char
			aFileName = null;
		}
		
		return aFileName;
	}
	
	/**
	 * Everything before the last '/', or "" when there is none; e.g. "S/a/b.txt" gives "S/a" and
	 * "S" gives "".
	 */
	public final String PathName() {
		if (iPath.length() <= 0) {
			return "";
		}
		int index = iPath.lastIndexOf(BG_TURL.sPathSeparator.charAt(0));
		if (index < 0) {
			return "";
		}
		return iPath.substring(0, index);
	}

	/**
	 * Text after the last '/', the whole path when there is none, and "" for an empty path or one
	 * ending in '/'.
	 */
	public final String FileName() {
		int len = iPath.length();
		if (len <= 0) {
			return "";
		}
		int index = iPath.lastIndexOf(BG_TURL.sPathSeparator.charAt(0));
		if (index < 0) {
			return iPath;
		}
		if (index == len-1) {
			return "";
		}
		return iPath.substring(index+1);
	}
	
	/**
	 * Puts a backslash before each of {}()[]$^+ in the file name. The buffer is sized for the case
	 * where every char is escaped. Example: "a(1).txt" gives "a\(1\).txt".
	 */
	public final String FileNameAsPattern() {
		String fileName=FileName();
		String chars = "{}()[]$^+"; // these chars are escaped with a backslash
		
		char newStr[] = new char[fileName.length()*2+1];
		int index =0;
		for (int i=0; i<fileName.length(); i++) {
			char c = fileName.charAt(i);
			if (chars.indexOf(c) >= 0) {
				newStr[index++] = '\\';
			}
			newStr[index++]=c;
		}
		// Equal lengths mean nothing was escaped, so the original string is returned.
		if (index == fileName.length()) {
			return fileName;
		}
		return new String(newStr, 0, index);
	}
	
	/**
	 * File name before its last '.', e.g. "a.tar.gz" gives "a.tar"; a name without '.' comes back
	 * whole.
	 */
	public final String FilePart() {
		String fileName = FileName();
		if (fileName.length() <= 0) {
			return "";
		}
		int index = fileName.lastIndexOf('.');
		if (index < 0) {
			return fileName;
		}
		return fileName.substring(0, index);
	}
	
	/**
	 * From the last '.' on, dot included: "a.tar.gz" gives ".gz", and a name without '.' gives "".
	 */
	public final String Extension() {
		String fileName = FileName();
		if (fileName.length() <= 0) {
			return "";
		}
		int index = fileName.lastIndexOf('.');
		if (index < 0) {
			return "";
		}
		return fileName.substring(index);
	}
	
	/**
	 * Returns a copy one level up, keeping any encoded drive prefix. A path without '/' can go up
	 * only when it has a drive, which leaves just the drive; an empty or drive-only path throws.
	 * Example: "S/a/b" gives "S/a", while "S" throws "Top reached".
	 */
	public final BG_TURL Parent() throws Exception {
		String[] pathElements = BG_TURL.ExtrDrive(iPath);
		String drive = pathElements[1];
		String lPath = pathElements[0];
		if (lPath.length() <= 0) {
			throw new Exception("BG_TURL:Top reached");
		}
		int index = lPath.lastIndexOf(BG_TURL.sPathSeparator.charAt(0));
		String newPath = null;
		if (index < 0) {
			if (drive.length() > 0 && lPath.length() > 0) {
				newPath = "";
			}
			else {
				throw new Exception("BG_TURL:Top reached");
			}
		}
		else {
			newPath = lPath.substring(0, index);
		}
		BG_TURL result = (BG_TURL)clone();
		result.SetPath(drive+newPath);
		return result;
	}
	
	/**
	 * Appends the name to a copy after backslashes become slashes and trailing spaces go; "." and
	 * ".." are taken literally, and SetPath cleans doubled and trailing slashes. Example: "S/a"
	 * with b\c gives "S/a/b/c".
	 */
	public final BG_TURL Child(String aChildName) {
		String aNewChild = Back2ForwSlash(aChildName);
		StringBuilder aNewPath = new StringBuilder(255);
		if (iPath.length() <= 0) {
			aNewPath.append(aNewChild);
		}
		else {
			aNewPath.append(iPath).append(BG_TURL.sFileSeparator).append(aNewChild);
		}
		BG_TURL result = (BG_TURL)clone();
		result.SetPath(aNewPath.toString());
		return result;
	}
	
	private static String Back2ForwSlash(String aFilePath) {
		return OmitTrailingCh(aFilePath.replace('\\', '/'), ' ');
	}
	
	/**
	 * Scans back from the end while chars equal aChar, remembering the leftmost such index, and
	 * cuts there: ("ab  ", ' ') gives "ab", and a string made only of aChar gives "".
	 */
	private static String OmitTrailingCh(String aStr, char aChar) {
		int pos = -1;
		for (int i = aStr.length() - 1; i >= 0; i--) {
			if (aStr.charAt(i) != aChar) {
				break;
			}
			pos = i;
		}
		return pos >= 0 ? aStr.substring(0, pos) : aStr;
	}
	
	/**
	 * Removes at most one trailing '/', so "a//" becomes "a/".
	 */
	private static String StripEndingSlash(String aPath) {
		String aNormPath = aPath;
		if (aNormPath.endsWith("/")) {
			aNormPath = aNormPath.substring(0, aNormPath.length()-1);
		}
		return aNormPath;
	}

	/**
	 * Splits a path into [rest, drive]. A drive is one char followed by "%3A", the percent form of
	 * ':'. It is returned with a '/' added, and one leading '/' is taken off the rest; otherwise
	 * rest is the whole path and drive is "". Example: "C%3A/dir/x" gives ["dir/x", "C%3A/"], and
	 * callers join drive and rest back together.
	 */
	private static String[] ExtrDrive(String aPath) {
		String[] result = new String[2];
		
		result[0] = aPath;
		result[1] = ""; // drive letter or file seperator part
		
		// check for drive char (relative 4 char case)
		if (aPath.length() > 3 && aPath.substring(1, 4).equalsIgnoreCase("%3A")) {
			result[1] = aPath.substring(0, 4) + '/';
			result[0] = aPath.substring(4);
			if (result[0].startsWith("/")) {
				result[0] = result[0].substring(1);
			}
		}
		return result;
	}
	
	
	/**
	 * Implemented in the native library that BG_TUtils.LoadDLL loads, and each caller loads it
	 * first. GetShares fills a table mapping share names to folders; a null from GetUNC is treated
	 * as no network name.
	 */
	private static native int[][] GetRegistryEntries(String aRegKeyName);
	private static native String GetUNC(String aFilePath);
	private static native void GetShares(Hashtable hashTable);

	/**
	 * Forces share info to reload: through the provider on Mac, otherwise by rebuilding both
	 * cached tables.
	 */
	public static void ResetShares() throws Exception {
		if (sShareInfoProvider != null) {
			sShareInfoProvider.getShared(true);
		}
		else {
			BG_TURL.CalcExports(true);			
		}
	}
	
	/**
	 * Removes a share from both cached tables, finding its real spelling through the upper-cased
	 * name first so any casing works, and returns its folder or null. On Mac it changes nothing
	 * and returns null. Expects CalcExports to have built the tables.
	 */
	public static String WhenShareRemoved(String shareName) {
		String shareFolder = null;
		if (sShareInfoProvider == null) {
			String shareName2 = sExportedShareNames.remove(shareName.toUpperCase());
			if (shareName2 != null) {
				shareFolder = sExportedFileSystems.remove(shareName2);
			}
			else {
				shareFolder = sExportedFileSystems.remove(shareName);
			}
		}
		return shareFolder;
	}

	/**
	 * Looks the share up fresh on each call. On Mac it forces a provider refresh and takes the
	 * first share whose Matches accepts its own host and this name. Elsewhere it reads the native
	 * share list into a new table and looks the name up with exact case, leaving the cached tables
	 * alone. Returns null when nothing is found or on any error.
	 */
	public static String FolderForShareName(String aShareName) {
		String aMountPoint = null;
		try {
			if (sShareInfoProvider != null) {
				BG_TShareInfoProvider.TShareInfo shareInfos[] = sShareInfoProvider.getShared(true);
				for (int i = 0; aMountPoint == null && i < shareInfos.length; i++) {
					if (shareInfos[i].Matches(shareInfos[i].getHost(), aShareName)) {
						aMountPoint = shareInfos[i].getPath();
					}
				}
			}
			else {			
				Hashtable hashTable = new Hashtable(20);
				CalcExportsEnumShares(hashTable);
				aMountPoint = (String)hashTable.get(aShareName);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return aMountPoint;
	}

	/**
	 * Keeps both cached tables in step when a share appears; like WhenShareRemoved, it acts only
	 * without a share provider and expects the tables to exist.
	 */
	public static void WhenShareAdded(String shareName, File localPath) {
		if (sShareInfoProvider == null) {
			sExportedShareNames.put(shareName.toUpperCase(), shareName);
			sExportedFileSystems.put(shareName, localPath.toString());
		}
	}

	/**
	 * On Mac the mount and share providers decide; elsewhere the host is checked against this
	 * machine.
	 */
	public String LocalName() throws Exception {
		if (sMountInfoProvider != null) {
			return LocalNameOSX();
		}
		return LocalName(false);
	}
	
	/**
	 * Maps the URL to a local file name. "aeresource" URLs go to BG_TUtils, and any other non-file
	 * protocol throws. A drive path becomes backslash form. Otherwise, when the host is this
	 * machine, the share segment is looked up in the export table and its folder plus the rest of
	 * the path is returned; without a match a UNC name is built. Example: host "srv", path "S/a/b"
	 * not on this machine give \\srv\S\a\b.
	 */
	public String LocalName(boolean notOnLocalHost) throws Exception {
		String aLocalName = null;
		
		if ("aeresource".equals(iProtocol)) {
			File file = BG_TUtils.AEResource2File(toString2());
			return file.toString();
		}
		
		if (iProtocol.compareTo(sFileProtocol) != 0) {
			throw new Exception("BG_TURL:Not a file URL");
		}

		// Drive case: the second char is ':' and either nothing or '/' follows, so "C:" and "C:/x"
		// match but "C:x" does not.
		if (iPath.length() > 1 && iPath.charAt(1) == ':' && (iPath.length() == 2 || iPath.charAt(2) == '/')) {
			// special case Drive letter
			aLocalName = iPath.replace('/', '\\');  // always done, even on Macintosh
		}
		else {
			// it could be only a locally exported path or an UNC path
			
			boolean isLocalHost = false;
			
			if (!notOnLocalHost) {
				// The short local name is preferred; when it is null the full local name is
				// compared with the URL's short host instead.
				String localHostName = sShortLocalHostName;
				if (localHostName == null) {
					localHostName = HostName();
				}
				if (localHostName != null) {
					isLocalHost = localHostName.equalsIgnoreCase(GetShortHost());
				}
			}

			String share = null;

			if (isLocalHost) {
				int firstpos = iPath.indexOf('/');
				share = firstpos < 0 ? iPath : iPath.substring(0, firstpos);
				// The export table is built on the first lookup for this host and reused
				// afterwards.
				if (sExportedFileSystems == null) {
					CalcExports();
				}
				share = CalcShare(share);
			}

			if (share == null) {
				StringBuilder anUrl = new StringBuilder(80);
				anUrl.append("\\\\").append(iHost).append("\\").append(iPath.replace('/', '\\'));
				aLocalName = anUrl.toString();
			}
			else {
				StringBuilder localNameBuf = new StringBuilder(80).append(share);
				int index = iPath.indexOf('/');
				// When the folder ends in a backslash, the '/' before the rest is skipped so it is
				// not doubled. Example: folder D:\data\ and path "S/a" give D:\data\a, and folder
				// D:\data gives the same.
				if (index >= 0) {
					// append path
					if (share.endsWith("\\")) {
						localNameBuf.append(iPath.substring(index + 1));
					}
					else {
						localNameBuf.append(iPath.substring(index));
					}
				}
				aLocalName = localNameBuf.toString().replace('/', '\\');
			}
		}
		return aLocalName;
	}
	
	/**
	 * Maps a local path to a URL, trying in order: a name that is already UNC is parsed directly;
	 * on Mac the providers decide and may find nothing, giving null; otherwise the native call may
	 * give the UNC of a network path, then the export table may give a share on this host. As a
	 * last resort the path becomes a URL on this host as it is.
	 */
	public static BG_TURL LocalToBG_TURL(String aLocalName) throws Exception {
		BG_TURL aURL = null;
		
		if (aLocalName.startsWith("\\\\")) {
			// this is already a UNC; parse host & path
			aURL = UNC2URL(aLocalName);
		}
		else if (sMountInfoProvider != null) {
			aURL = LocalToBG_TURLOSX(aLocalName);
		}
		else {
			
			// check if it is NetShared:UNC type name
			String anUNCName = CalcUNCImport(aLocalName);
			if (anUNCName != null) {
				aURL = UNC2URL(anUNCName);
			}
			else {
				// look up path name in exported map to see if we can find it
				aURL = CalcURLExport(aLocalName);
				if (aURL == null) {
					// get local host name and path (file on local hierarchy)
					aURL = new BG_TURL(HostName(), aLocalName);
				}
			}
		}
		return aURL;
	}

	/**
	 * Requires two leading backslashes and a non-empty host. The host is the text up to the next
	 * backslash and the rest becomes the path. Example: \\srv\S\a gives host "srv", path "S/a".
	 */
	static BG_TURL UNC2URL(String aUNCName) throws Exception {
		if (!aUNCName.startsWith("\\\\")) {
			throw new Exception("BG_TURL:Bad UNC Format:"+aUNCName);
		}
		int index = aUNCName.indexOf('\\', 2);
		if (index <= 2) {
			throw new Exception("BG_TURL:Bad UNC Format:"+aUNCName);
		}
		String hostName = aUNCName.substring(2, index);
		String filePath = aUNCName.substring(index+1);

		return new BG_TURL(hostName, filePath);
	}

	/**
	 * Resolves "." and ".." segments as text only, without the file system; errors are printed and
	 * the path keeps its old value.
	 */
	public void CanonicalizePath2() {
		try {
			SetPath(RemoveDots(iPath));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the segments from the end, skipping "." and, for each run of n "..", the n segments
	 * before the run. Kept segments fill newstrel from the back and are joined with '/'. Example:
	 * "S/a/../b/./c" gives "S/b/c".
	 */
	private static String RemoveDots(String inp) {
		String res = inp;
		if (inp == null) {
			return res;
		}
		try {
			// Without a "/." after position 0 there is nothing to resolve, so the input is
			// returned unchanged.
			if (res.indexOf("/.") <= 0) {
				return res;
			}
			String[] strel = res.split("/");
			String[] newstrel = new String[strel.length];
	
			// do down to up
			int endIndex = strel.length - 1;
			for (int i = strel.length - 1; i >= 0;) {
				if (strel[i].equals("..") && i >= 1) {
					int cnt = 1;
					for (--i; strel[i].equals("..") && (i-cnt) >= 1; i--) {
						cnt++;
					}
					i -= cnt;
					continue; // another / somewhere in the middle
				}
				if (strel[i].equals(".")) {
					i--; // skip including following /
					continue;
				}
				// add to path
				newstrel[endIndex--] = strel[i--];
			}
			StringBuilder buf = new StringBuilder(inp.length() + 1);
			for (int i = endIndex + 1; i < newstrel.length; i++) {
				if (i != endIndex + 1) {
					buf.append("/");
				}
				buf.append(newstrel[i]);
			}
			res = buf.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * If the local file exists, its canonical path is read. Segments are matched from the end
	 * ignoring case, and the file system's spelling is copied into the URL path up to the first
	 * mismatch. Example: path "s/Dir/file" with canonical D:\data\dir\File becomes "s/dir/File".
	 * The path is set directly, without SetPath.
	 */
	public void CanonicalizePath() {
		// Use the canonical path of the local file to fix upper/lower case
		// mismatches of the path elements.
		try {
			File aLocalFile = new File(LocalName());
			if (aLocalFile.exists()) {
				String aCanonicalName = Back2ForwSlash(aLocalFile.getCanonicalPath());
				String pathEls[] = iPath.split("/");
				String canPathEls[] = aCanonicalName.split("/");
				int p = canPathEls.length-1;
				int q = pathEls.length-1;
				for (; p >= 0 && q >=0 ; p--,q--) {
					if (canPathEls[p].equalsIgnoreCase(pathEls[q])) {
						pathEls[q] = canPathEls[p]; // fix upper lower case or link to short name
					}
					else {
						break;
					}
				}
				
				// Fix jobname case-insensitive match
				String hostName = HostName();
				int dotIndex = hostName.indexOf('.');
				if (dotIndex > 0) {
					hostName = hostName.substring(0, dotIndex);
				}
				// Only true when the local name has no dot past its first char, since only then
				// does the shortened name equal the full one. Then a share segment found in the
				// table only without case is rewritten in every path segment that equals it.
				if (hostName.equalsIgnoreCase(HostName())) {
					String rootName = ShareName();
					String rootName2 = null;
					Object shareName = CalcExports().get(rootName);
					if (shareName == null) {
						// find case-insensitive matches
						Enumeration keys = (CalcExports()).keys();
						while (rootName2 == null && keys.hasMoreElements()) {
							String aShareName = (String)keys.nextElement();
							if (aShareName.equalsIgnoreCase(rootName)) {
								rootName2 = aShareName;
							}
						}
						if (rootName2 != null && !rootName.equals(rootName2)) {
							// patch root name
							for (int i=0; i<pathEls.length; i++) {
								if (pathEls[i].equals(rootName)) {
									pathEls[i] = rootName2;
								}
							}
						}
					}
				}
				
				StringBuilder buf = new StringBuilder(250);
				for (int i=0; i<pathEls.length; i++) {
					if (i>0) {
						buf.append("/");
					}
					buf.append(pathEls[i]);
				}
				iPath = buf.toString();
				iStrRep = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean IsAncestorOf(BG_TURL aDescendant) {
		return IsAncestorOf(aDescendant, false);
	}

	public boolean IsParentOf(BG_TURL aDescendant) {
		return IsAncestorOf(aDescendant, true);
	}

	private boolean IsAncestorOf(BG_TURL aDescendant, boolean isParent) {
		boolean result = false;
		
		if (aDescendant == null) {
			return result;
		}
		
		String aThisStr = toString2(false);
		String aDescendantStr = aDescendant.toString2(false);
		
		if (aThisStr.length() < aDescendantStr.length()) {
			String aThisStr2   = aThisStr.toLowerCase()+"/";
			String aDescendantStr2 = aDescendantStr.toLowerCase();
			
			result = aDescendantStr2.startsWith(aThisStr2);
			if (result) { // further processing needed
				if (isParent) {
					int index = aDescendantStr2.indexOf('/',aThisStr2.length()+1);
					result = index <= 0;
				}
				if (result && !sCaseInsensitiveComparing) {
					// case sensitive check
					int p = iPath.indexOf(sFileSeparator.charAt(0));
					if (p >= 0) {
						result = aDescendant.iPath.substring(p).startsWith(iPath.substring(p));
					}					
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the native call fails or finds nothing, which sends LocalToBG_TURL on to
	 * the export table.
	 */
	private static String CalcUNCImport(String aLocalName) {
		BG_TUtils.LoadDLL();

		String aUNCName = null;
		try {
			aUNCName = GetUNC(aLocalName);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return aUNCName;
	}

	/**
	 * Picks the share whose folder is the longest prefix of the local path, comparing without case
	 * and only at a boundary: end of path, '/' or '\'. Among equal lengths, the longest name not
	 * ending in '$' wins, else the first found. Then it builds \\host\share\rest. Example: X at
	 * D:\data and Y at D:\data\jobs, with D:\data\jobs\a, give "Y/a".
	 */
	private static BG_TURL CalcURLExport(String aLocalName) throws Exception {
		BG_TURL aResult = null;
		Hashtable exports = CalcExports();
		String testPath = aLocalName.toLowerCase();
		int xLength = 0;
		ArrayList bestMatches = new ArrayList(4);
		for (Enumeration keys = exports.keys(); keys.hasMoreElements();) {
			String aShareName = (String)keys.nextElement();
			String aPrefixPath = ((String)(exports.get(aShareName))).toLowerCase();
			if (testPath.startsWith(aPrefixPath)) {
				int length = aPrefixPath.length();
				if (length > 0 && (aPrefixPath.charAt(length-1) == '/' || aPrefixPath.charAt(length-1) == '\\')) {
					length--;
				}
				// The trailing separator was dropped from length above, so folders written with
				// and without one compare alike.
				if (aLocalName.length() == length || aLocalName.charAt(length) == '/'|| aLocalName.charAt(length) == '\\') {
					if (length < xLength) {
						continue;
					}
					// A longer folder drops the shorter candidates found so far.
					if (length > xLength) {
						bestMatches.clear();
					}
					xLength = length;
					bestMatches.add(aShareName);
				}
			}
		}
		String match = null;
		if (bestMatches.size() == 1) {
			match = (String)bestMatches.get(0);
		}
		else if (bestMatches.size() >= 2) {
			// more than one export point: eliminate $ - shares;
			// if none is left fall back to first found 
			Iterator iterator = bestMatches.iterator();
			while (iterator.hasNext()) {
				String aShareName = (String)iterator.next();
				if (!aShareName.endsWith("$") && 
					(match == null || aShareName.length() > match.length()))
				{
					match = aShareName;
				}
			}
			if (match == null) {
				match = (String)bestMatches.get(0);
			}
		}
		if (match != null) {
			String hostPart = HostName();
			String pathPart;
			if (aLocalName.length() <= xLength) {
				pathPart = "";
			}
			else {
				// Skips the separator that follows the folder.
				pathPart = aLocalName.substring(xLength+1); // beware of file separator
			}				
			StringBuilder anUrl = new StringBuilder(80);
			anUrl.append("\\\\").append(hostPart).append("\\").append(match).append("\\").append(pathPart);
			aResult = UNC2URL(anUrl.toString());
		}
		return aResult;
	}

	static Hashtable<String, String> CalcExports() {
		return CalcExports(false);
	}

	/**
	 * Builds both tables when first used or when reLoad is set, reading the native share list
	 * because the local registry flag is off; otherwise returns the cached table. The upper-case
	 * map lets CalcShare find a share named "Jobs" when asked for "JOBS".
	 */
	static Hashtable<String, String> CalcExports(boolean reLoad) {
		boolean first = reLoad;		
		
		boolean useRegistry = false;
		
		if (sExportedFileSystems == null) {
			first = true;
		}

		if (first) {
			Hashtable result = new Hashtable(20);
			if (useRegistry) {
				CalcExportsViaRegistry(result);
			}
			else {
				CalcExportsEnumShares(result);
			}
			
			// Compute mapping from uppercase mountname to real mountname 
			Hashtable result2 = new Hashtable(20);
			for (Enumeration keys = result.keys(); keys.hasMoreElements();) {
				String aShareName = (String)keys.nextElement();
				result2.put(aShareName.toUpperCase(), aShareName);
			}					
			sExportedFileSystems = result;
			sExportedShareNames = result2;				
		}
		return sExportedFileSystems;
	}

	/**
	 * Exact-name lookup first, then one without case through the upper-case map; returns the
	 * folder or null and expects both tables to be built.
	 */
	private static String CalcShare(String aShareNameArg) {
		
		String shareName = aShareNameArg;
		
		// look up full match
		String aShare = sExportedFileSystems.get(shareName);
		if (aShare == null) {
			// case-insensitive match
			shareName = sExportedShareNames.get(shareName.toUpperCase()); 
			if (shareName != null) {
				// look up again
				aShare = sExportedFileSystems.get(shareName);
			}
		}

		return aShare;
	}
	
	/**
	 * Clears the table and lets native code fill it while holding the table's lock; on failure the
	 * error is printed and the table may be left empty.
	 */
	private static void CalcExportsEnumShares(Hashtable hashTable) {
		BG_TUtils.LoadDLL();
		synchronized(hashTable) {
			hashTable.clear();
			try {
				// use windows specific call
				GetShares(hashTable);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The native call returns rows in pairs: an even row holds a share name's chars and the next
	 * row its value, from which CalcMountPointFromRegVal takes the "Path=" string. Errors are
	 * printed and leave the table as filled so far.
	 */
	private static void CalcExportsViaRegistry(Hashtable hashTable) {
		BG_TUtils.LoadDLL();
		synchronized(hashTable) {
			hashTable.clear();
			try {
				int table[][] = GetRegistryEntries(sRegistryShares);
				if (table == null || table.length <= 0) {
					throw new Exception("BG_TURL:CalcExports:no info from registry.");
				}
				for (int i=0; i<table.length; i+=2) {
					hashTable.put(IntArr2String(table[i]), CalcMountPointFromRegVal(table[i+1], 0));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints the share table read from the registry to standard output.
	 */
	public static void DBGHelper1() {
		System.out.println("BG_TURL:CalcExports Results:");
		try {
			BG_THumanReadableOutputStream anOs = new BG_THumanReadableOutputStream(System.out);
			Hashtable result = new Hashtable(20);
			CalcExportsViaRegistry(result);
			anOs.WriteObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("BG_TURL:CalcExports Done");
	}

	/**
	 * Prints the share table from the native share list to standard output.
	 */
	public static void DBGHelper2() {
		System.out.println("BG_TURL:GetShares Results:");
		try {
			BG_THumanReadableOutputStream anOs = new BG_THumanReadableOutputStream(System.out);
			Hashtable result = new Hashtable(20);
			CalcExportsEnumShares(result);
			anOs.WriteObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("BG_TURL:GetShares Done");
	}
	

	/**
	 * Returns the name cached at class load; if that failed, it repeats the lookup on each call
	 * and gives "" when it fails again.
	 */
	private static String HostName() {

		if (sLocalHostName != null) {
			return sLocalHostName;
		}
		
		String hostName = "";

		try {
			InetAddress hostInfo = InetAddress.getLocalHost();
			hostName = hostInfo.getHostName();
		} catch (Exception e){e.printStackTrace();}

		return hostName;
	}
	
	/**
	 * Writes each int as one char (its low 16 bits) with the platform default charset and decodes
	 * the bytes back with the same charset.
	 */
	private static String IntArr2String(int[] intArr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(intArr.length+5);
		try {
			OutputStreamWriter writer = new OutputStreamWriter(out);
			for (int i=0; i<intArr.length; i++) {
				writer.write(intArr[i]);
			}
			writer.flush();
			writer.close();
		} catch (Exception e){ e.printStackTrace(); }

		return out.toString();
	}

	/**
	 * Treats the array as zero-terminated strings. It skips the string at startIndex, takes the
	 * next one, and returns the text after "Path=" when it starts with that, else recurses from
	 * that string. It returns null when a terminator is missing. Example: "A=1\0Path=D:\x\0" from
	 * 0 gives D:\x; the string at startIndex itself is never tested.
	 */
	private static String CalcMountPointFromRegVal(int[] aRegistryValue, int startIndex) {
		int i=startIndex;
		// skip to the end of the current null-terminated string
		for (; i<aRegistryValue.length && aRegistryValue[i] != 0; i++);
		if (i >= aRegistryValue.length) {
			return null;
		}
		int beginNewLine = i+1;
		for (++i; i<aRegistryValue.length && aRegistryValue[i] != 0; i++);
		if (i >= aRegistryValue.length) {
			return null;
		}
		int[] cstring = new int[i-(beginNewLine+1)+1];
		for (i=0; i<cstring.length; i++) {
			cstring[i] = aRegistryValue[beginNewLine+i];
		}
		String aResultVal = IntArr2String(cstring);
		if (aResultVal.startsWith("Path=")) {
			return aResultVal.substring(5);
		}
		return CalcMountPointFromRegVal(aRegistryValue, beginNewLine);
	}
	
	/**
	 * Maps chars 0xF001 to 0xF02A back to ordinary chars: 0xF020 to 0xF02A index sUnSFMChars by
	 * their offset from 0xF020, and lower ones lose 0xF000, so 0xF001 becomes 0x0001. The char
	 * array is made only at the first mapped char, so a name without any is returned as the same
	 * string.
	 */
	public static String UnSFM(String name) {
		String resStr = name;
		if (resStr == null)
			return resStr;
		
		char resCs[] = null;
		for (int i=0; i<name.length(); i++) {
			char aChar = name.charAt(i);
			if (aChar >= 0xf001 && aChar <= 0xf02a) {
				if (resCs == null) {
					resCs = name.toCharArray();
				}
				if (aChar >= 0xf020 && aChar <= 0xf02A) {
					resCs[i] = sUnSFMChars[aChar - 0xf020];
				}
				else {
					resCs[i] = (char)(aChar - 0xf000);
				}
			}
			else 
			if (resCs != null) {
				resCs[i] = aChar;				
			}
		}
		if (resCs != null) {
			resStr = new String(resCs);
		}
		return resStr;
	}

	/**
	 * Keeps ASCII letters, digits and / - _ . * @, writes a space as %20, and writes any other
	 * char as lower-case %xx for each byte of its UTF-8 form, pairing a high surrogate with a
	 * following low one. Example: "a b:é" gives "a%20b%3a%c3%a9".
	 */
	public static String ToHex(String aStr) {
		if (aStr == null) return null;
		StringBuilder anHexStr = new StringBuilder(aStr.length() + 20);
		char cs[] = new char[2]; // surrogate size is 2
		int csLength = 1;
		for (int i=0; i<aStr.length(); i++) {
			char aChar = aStr.charAt(i);
			if (
				(aChar >= '0' && aChar <= '9')
				||
				(aChar >= 'a' && aChar <= 'z')
				||
				(aChar >= 'A' && aChar <= 'Z') 
				||
				aChar == '/' || aChar == '-' || aChar == '_' || aChar == '.' || aChar == '*' || aChar == '@'
				) {
				anHexStr.append(aChar);
			}
			else if (aChar == ' ') { // invalid in HTML URL
				anHexStr.append("%20");					
			}
			else {
				try {
					cs[0] = aChar;
					csLength = 1;
					// check for surrogates
					if (aChar >= 0xD800 && aChar <= 0xDBFF && i+1 < aStr.length()) {
						aChar = aStr.charAt(i+1);
						if (aChar >= 0xDC00 && aChar <= 0xDFFF) {
							cs[1] = aChar;
							csLength = 2;
							i++;
						}
					}
					byte bytes[] = new String(cs, 0, csLength).getBytes("UTF8");
					for (int j=0; j<bytes.length; j++) {
						String t = Integer.toHexString(bytes[j]&0xff);
						anHexStr.append('%');
						if (t.length()<2) {
							anHexStr.append("0");
						}
						anHexStr.append(t);
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return anHexStr.toString();
	}
	
	/**
	 * Reverses ToHex: letters, digits and / - _ . * @ ~ pass through, each %XX adds one byte, and
	 * the bytes are read as UTF-8 at the end so multi-byte chars rejoin. The chars , ; : $ & + = !
	 * ' ( ) pass only with allowReservedChars, and anything else, a space included, throws.
	 * Example: "a%20b%C3%A9" gives "a bé".
	 */
	public static String FromHex(String aStr, boolean allowReservedChars) throws BG_EHRSyntaxError {
		// UTF8
		byte utf8bytes[] = new byte[aStr.length()];
		int aNewStrLen = 0;
		for (int i=0; i<aStr.length();i++) {
			char aChar = aStr.charAt(i);
			if (
					(aChar >= '0' && aChar <= '9')
					||
					(aChar >= 'a' && aChar <= 'z')
					||
					(aChar >= 'A' && aChar <= 'Z') 
					||
					aChar == '/' || aChar == '-' || aChar == '_' || aChar == '.' || aChar == '*' || aChar == '@' || aChar == '~'
					) {
					utf8bytes[aNewStrLen++] = (byte)(aChar&0xff);	
			}
			else
			if (aChar == '%') {
				// A '%' as the last char fails here; one followed by a single char fails in the
				// parse below as invalid digits.
				if (i+2 > aStr.length()) {
					throw new BG_EHRSyntaxError("FromHex:missing hex digits");
				}
				try {
					Integer aNumber = Integer.valueOf(aStr.substring(i+1, i+3), 16);
					utf8bytes[aNewStrLen++] = (byte)(aNumber.intValue()&0xff);
				}
				catch (Throwable e) {
					throw new BG_EHRSyntaxError("FromHex:invalid hex digits");
				}
				i += 2;
			}
			else {
				if (allowReservedChars && (
						aChar == ',' || aChar == ';' ||aChar == ':' ||
						aChar == '$' || aChar == '&' ||aChar == '+' ||
						aChar == '=' || aChar == '!' || aChar == '\'' ||
						aChar == '(' || aChar == ')'
					)
					) 
				{
					utf8bytes[aNewStrLen++] = (byte)(aChar&0xff);
				}
				else {
					throw new BG_EHRSyntaxError("FromHex:illegal char <"+aChar+">");
				}
			}
		}
		String aStr2 = null;
		try {
			aStr2 = new String(utf8bytes, 0, aNewStrLen, "UTF8");
		} catch (Exception e) {
			throw new BG_EHRSyntaxError("FromHex:UnsupportedEncoding UTF8");
		}
		return aStr2;
	}

	/**
	 * Only '<' and '>' are refused; any other char passes.
	 */
	private static void CheckIllegalChars(String aRelPath) throws BG_EHRSyntaxError {
		for (int i=0; i<aRelPath.length(); i++) {
			char aChar = aRelPath.charAt(i);
			if (aChar < 128 && (aChar == '<' || aChar == '>')) {
				throw new BG_EHRSyntaxError("not allowed:"+aChar);
			}
		}		
	}

	/**
	 * Compares the full host with the local name ignoring case first, then, when a short local
	 * name exists, the short forms of both.
	 */
	private boolean isOnLocalHost() {
		// first check long name
		boolean isLocalHost = false;
		if (iHost == null) {
			return isLocalHost;			
		}
		isLocalHost = iHost.equalsIgnoreCase(HostName());
		if (!isLocalHost && sShortLocalHostName != null) {
			// check short name only
			isLocalHost = sShortLocalHostName.equalsIgnoreCase(GetShortHost());
		}
		return isLocalHost;
	}
	
	/**
	 * Splits the path into share segment and rest, which keeps its '/'. Two passes, the second
	 * forcing provider refreshes. On this host a matching share's folder plus rest is used; on the
	 * second pass without a match the path goes under the default mount point, or an empty path is
	 * used as is. For other hosts a mount matching host and share and passing OwnerMatches gives
	 * mount path plus rest, else null.
	 */
	private String LocalNameOSX() throws Exception  {
		String aLocalPath = null;
		String path = iPath;
		String shareName = path;
		String rest = ""; // path name rest
		
		int p = path.indexOf("/");
		if (p > 0) {
			shareName = path.substring(0, p);
			rest = path.substring(p); // include the /
		}
		
		boolean onSameHost = isOnLocalHost();
		
		// Example on this host: share "S" with folder /Users/x/S and path "S/a" gives
		// /Users/x/S/a; with no share, /Volumes/S/a.
		for (int retry = 0; aLocalPath == null && retry < 2; retry++) {
			if (onSameHost) {
				// local to this machine: resolve through the share provider
				BG_TShareInfoProvider.TShareInfo[] shareInfos = sShareInfoProvider.getShared(retry == 1);
				for (int i = 0; aLocalPath == null && i < shareInfos.length; i++) {
					if (shareInfos[i].Matches(iHost, shareName)) {
						aLocalPath = shareInfos[i].getPath() + rest;
					}
				}
				
				if (retry == 1 && aLocalPath == null) {
					// last try: assume the path is located below the default mount point
					if ("".equals(shareName)) {
						aLocalPath = iPath;
					} else {
						aLocalPath = sDefaultOSXMountPoint + iPath;
					}
				}
			}
			else {
				// not on this host; assume path is subdir path of a mountpoint
				BG_TMountInfoProvider.TMountInfo[] mountInfos = sMountInfoProvider.getMounted(retry == 1);
				for (int i = 0; aLocalPath == null && i < mountInfos.length; i++) {
					if (mountInfos[i].Matches(iHost, shareName) && mountInfos[i].OwnerMatches()) {
						aLocalPath = mountInfos[i].getPath() + rest;
					}
				}				
			}
		}
		return aLocalPath;
	}
	
	/**
	 * Two passes, the second with refreshed provider data. The share whose IsHoming gives the
	 * largest non-negative value wins, and that value is the index where the remaining local path
	 * starts. The URL gets the share's host and the share name plus that rest. Mounts are tried
	 * only when no share matches and need a value above 0. Example: value 11 for /Users/x/S/a with
	 * share "S" gives path "S/a".
	 */
	private static BG_TURL LocalToBG_TURLOSX(String aLocalName) throws Exception {
		BG_TURL turl = null;
		for (int retry = 0; turl == null && retry < 2; retry++) {
			int bestShare = -1;
			int maxMatchShare = -1;
			BG_TShareInfoProvider.TShareInfo sharedInfo[] = sShareInfoProvider.getShared(retry == 1);
			for (int i=0; i<sharedInfo.length; i++) {
				int match = sharedInfo[i].IsHoming(aLocalName);
				if (match >= 0 && match > maxMatchShare) {
					// hit
					bestShare = i;
					maxMatchShare = match;
				}
			}
			if (bestShare >= 0) {
				String sharePath = sharedInfo[bestShare].getShareName()+"/"+aLocalName.substring(maxMatchShare);
				turl = new BG_TURL(sharedInfo[bestShare].getHost(), sharePath);
				break;
			}
			else {
				BG_TMountInfoProvider.TMountInfo[] mountInfo = sMountInfoProvider.getMounted(retry == 1);			
				int bestMount = -1;
				int maxMatchMount = -1;
				for (int i=0; i<mountInfo.length; i++) {
					int match = mountInfo[i].IsHoming(aLocalName);
					if (match > 0 && match > maxMatchMount) {
						// hit
						bestMount = i;
						maxMatchMount = match;
					}
				}
				if (bestMount >= 0) {
					String sharePath = mountInfo[bestMount].getShareName()+"/"+aLocalName.substring(maxMatchMount);
					turl = new BG_TURL(mountInfo[bestMount].getHost(), sharePath);
				}
			}
		}
		return turl;
	}
	
	/**
	 * Command-line helper: reads -cmd, -src, -host and -help in any order, skips unknown options,
	 * then runs one of tolocal, tourl, listmounts, listshares or mountpoint. PrintUsage exits the
	 * process, so a missing value or command ends the run there.
	 */
	public static void main(String[] args) {
		
		int currentArg = 0;
		String cmd = null;
		String src = null;
		String host = null;
		
		while (currentArg < args.length) {
			String currentOpt = args[currentArg++];
			if (currentOpt.compareTo("-cmd") == 0) {
				if (currentArg >= args.length) {
					PrintUsage();
				}
				cmd = args[currentArg++];
			}
			else if (currentOpt.compareTo("-src") == 0) {
				if (currentArg >= args.length) {
					PrintUsage();
				}
				src = args[currentArg++];
			}
			else if (currentOpt.compareTo("-host") == 0) {
				if (currentArg >= args.length) {
					PrintUsage();
				}
				host = args[currentArg++];
			}
			else if (currentOpt.compareTo("-help") == 0) {
				PrintUsage();
			}
		}
		
		if (cmd == null) {
			PrintUsage();
		}
		else if (cmd.equals("tolocal")) {
			if (src == null) {
				PrintUsage();
			}
			try {
				if (host!=null)
				{
					System.out.println("calling registerDefaultResourceRoots " + host);
					// Before the lookup, builds a resource root locator by reflection from the
					// class name with the host as constructor argument and registers it.
					BG_TUtils.registerDefaultResourceRoots((BG_TUtils.TResourceRootLocator) Class.forName("com.ralletor.bg.core.server.configserver.CFS_TProxy").getConstructor(String.class).newInstance(host));
				}
				System.out.println("Looking up localname for "+src);
				BG_TURL url = new BG_TURL(src);
				String result = url.LocalName();
				System.out.println("Result:"+result);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else if (cmd.equals("tourl")) {
			if (src == null) {
				PrintUsage();
			}
			System.out.println("Constructing url for "+src);
			try {
				BG_TURL url = LocalToBG_TURL(src);
				if (url != null) {
					System.out.println("Result:"+url.toString2());
				}
				else {
					System.out.println("No Result: could not construct a url for "+src);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else if (cmd.equals("listmounts")) {
			System.out.println("Mounts:");
			try {
				if (sMountInfoProvider != null) {
					BG_TMountInfoProvider.TMountInfo[] mountInfos = sMountInfoProvider.getMounted(true);
					for (int i=0; i<mountInfos.length; i++) {
						System.out.println(mountInfos[i]);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else if (cmd.equals("listshares")) {
			System.out.println("Shares:");
			try {
				if (sShareInfoProvider != null) {
					BG_TShareInfoProvider.TShareInfo[] shareInfos = sShareInfoProvider.getShared(true);
					for (int i=0; i<shareInfos.length; i++) {
						System.out.println(shareInfos[i]);
					}
				}
				else {
					BG_THumanReadableOutputStream anOs = new BG_THumanReadableOutputStream(System.out);
					Hashtable result = new Hashtable(20);
					CalcExportsEnumShares(result);
					anOs.WriteObject(result);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}			
		}
		else if (cmd.equals("mountpoint")) {
			System.out.println("mountpoint for "+src+" : "+FolderForShareName(src));
		}
	}

	/**
	 * Exits the process with status 0 after printing.
	 */
	private static void PrintUsage() {
		System.out.println("Usage: ");
		System.out.println("-cmd tolocal -src <url> ");
		System.out.println("-cmd tourl   -src <localname> ");
		if (sMountInfoProvider != null) {
			System.out.println("-cmd listmounts");
		}
		System.out.println("-cmd listshares");
		System.out.println("-cmd mountpoint -src <sharename>");
		System.out.println("");
		System.out.println("Examples:");
		System.out.println("-cmd tolocal -src file://fileserver.example/ExampleJobContainer/TestJob");
		System.out.println("-cmd tolocal -src aeresource://custom/dat/gv [-host aeserver]");
		System.out.println("-cmd tourl   -src /Users/data/ExampleJobContainer/TestJob");
		System.out.println("-cmd tourl   -src C:\\data\\ExampleJobContainer\\TestJob");

		System.exit(0);
	}

	private static String getQueryStringFromUrl(String url)
	{
		// returns the part after the host (or the host part if there is no path)
		int indexOfSeparator = url.indexOf(sProtocolSeparator);
		if(indexOfSeparator == -1)
			return url;

		int hostStartIndex = indexOfSeparator + sProtocolSeparator.length();
		int indexOfPathSeparator = url.indexOf(sPathSeparator, hostStartIndex);
		if (indexOfPathSeparator == -1)
		{
			return url.substring(hostStartIndex);
		}
		
		return url.substring(indexOfPathSeparator + sPathSeparator.length());
	}
	
	public static BG_TURL ToPublicURL(BG_TURL aturl, String publicHost) throws Exception
	{
		String protocol = aturl.GetProtocol();

		if ("https".equalsIgnoreCase(protocol))
		{
			if (!publicHost.equalsIgnoreCase(aturl.GetHost()))
				throw new RuntimeException("The host of the URL " + aturl + " should be " + publicHost);

			return aturl;
		}

		String queryString = getQueryStringFromUrl(aturl.toString());
		
		StringBuilder publicURL = new StringBuilder("https://");
		
		if("aeresource".equalsIgnoreCase(protocol))
		{
			publicURL.append(publicHost).append("/ae/resources/").append(queryString);
			return new BG_TURL(publicURL.toString());
		}

		// container URLs become https://publicHost/ae/containers/folder@host/path
		int offSetToPath = queryString.indexOf("/");
		// When the folder part has no @host -> append the host of the original URL
		String folderSelect = offSetToPath > 0 ? queryString.substring(0, offSetToPath) : queryString;
        // A first segment that already names a host with '@' is kept as it is.
        if (!folderSelect.contains("@"))
        {
        	// appending hostname of original URL
        	folderSelect += "@" + aturl.GetHost();
        	if(offSetToPath > 0)
        		folderSelect += queryString.substring(offSetToPath);
        	queryString = folderSelect;
        }

        publicURL.append(publicHost).append("/ae/containers/").append(queryString);
        return new BG_TURL(publicURL.toString());
	}

}
