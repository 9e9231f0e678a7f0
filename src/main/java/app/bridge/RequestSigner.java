/*
 * Builds the device and app identification part of a request query string from TycApplication
 * fields; every pair begins with '&', so the result is appended after existing parameters, with
 * string values URL-encoded through DataUtils and numeric ids appended as they are.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

public class RequestSigner {
	
	public static String buildQueryString(){
		StringBuilder sb = new StringBuilder();
		sb.append("&mxAppid=").append(TycApplication.appid);
		sb.append("&mxAppName=").append(DataUtils.urlEncode(TycApplication.appName));
		sb.append("&androidID=").append(DataUtils.urlEncode(TycApplication.androidID));
		sb.append("&imei=").append(DataUtils.urlEncode(TycApplication.imei));
		sb.append("&imsi=").append(DataUtils.urlEncode(TycApplication.imsi));
		sb.append("&utdid=").append(DataUtils.urlEncode(TycApplication.utdid));
		sb.append("&devuid=").append(TycApplication.devuid);
		sb.append("&chluid=").append(TycApplication.chluid);
		sb.append("&subvncode=").append(TycApplication.subvncode);
		return sb.toString();
	}
}
