package app.bridge;

import acc.kbs.app.TycApplication;

public class RequestSigner {
	
	public static String buildQueryString(){
		StringBuilder sb = new StringBuilder();
		sb.append("&mxAppid=").append(TycApplication.appid);
		String tmpStr = DataUtils.urlEncode(TycApplication.appName);
		sb.append("&mxAppName=").append(tmpStr);
		tmpStr = DataUtils.urlEncode(TycApplication.androidID);
		sb.append("&androidID=").append(tmpStr);
		tmpStr = DataUtils.urlEncode(TycApplication.imei);
		sb.append("&imei=").append(tmpStr);
		tmpStr = DataUtils.urlEncode(TycApplication.imsi);
		sb.append("&imsi=").append(tmpStr);
		tmpStr = DataUtils.urlEncode(TycApplication.utdid);
		sb.append("&utdid=").append(tmpStr);
		sb.append("&devuid=").append(TycApplication.devuid);
		sb.append("&chluid=").append(TycApplication.chluid);
		sb.append("&subvncode=").append(TycApplication.subvncode);
		return sb.toString();
	}
}
