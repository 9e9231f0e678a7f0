/*
 * Persists device, user and reminder state in the SharedPreferences files "DeviceInfo",
 * "LedeUser", "VersionRemindNum" and "locInfo", and mirrors most values into static fields of
 * TycApplication. Save methods commit to storage and update the matching static field together,
 * while loadDeviceInfo and loadSign restore those fields, so they need to run before code reads
 * them. parseSign splits a sign string into a user id and the stored sign, and the version pair
 * saved by saveVersionRemind feeds shouldRemind. It also creates the app's cache directories and
 * checks channel codes.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import nat.location.IpLocation;

public class DeviceStore {

	/**
	 * 创建 app 的存储目录（shareDir 是多级目录，连同父目录一起创建）
	 */
	public static void init(Context context) {
		// Each name is resolved to a full path by StorageUtils.getCacheDirPath; mkdirs also
		// creates missing parents, and a failed creation is ignored.
		String[] dirs = new String[] { AppConstants.cameraDir, AppConstants.photoCacheDir, AppConstants.downloadDir,
				AppConstants.apkDir, AppConstants.logDir, AppConstants.shareDir };
		for (String dir : dirs) {
			File file = new File(StorageUtils.getCacheDirPath(dir));
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	public static void clearUser( Context context) {
		// Clearing wipes every key in LedeUser, including the stored prvSign, before the in-memory
		// user fields are reset.
		String[] arrDBFile = new String[] { "LedeUser"};
        for (int index = 0; index < arrDBFile.length; ++index) {
            String sfile = arrDBFile[index];
            SharedPreferences shpf = context.getSharedPreferences(sfile, Context.MODE_PRIVATE);
            shpf.edit().clear().commit();
        }
        TycApplication.resetUserInfo();
	}

	public static void saveHistoryPopChannel( Context context, int ch_id) {
		SharedPreferences shpf = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        // A non-positive id erases the stored value and resets the field to 0, the same default
        // loadDeviceInfo reads back.
        if (ch_id > 0) {
        	shpf.edit().putInt("popChannel", ch_id).commit();
            TycApplication.historyPopChannel = ch_id;
        } else {
        	shpf.edit().remove("popChannel").commit();
            TycApplication.historyPopChannel = 0;
        }
	}

	public static void saveVersionRemind(Context context, int versionCode, long noticeTime) {
		SharedPreferences shpf = context.getSharedPreferences("VersionRemindNum", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shpf.edit();
		editor.putInt("versionCode", versionCode);
		editor.putLong("noticeTime", noticeTime);
		editor.commit();
	}

	public static void saveBackMaxSeconds( Context context, long backMaxSeconds) {
		// Values of 60 seconds or less are neither stored nor applied, so the previous value stays
		// in effect.
		if (backMaxSeconds > 60)
        {
            SharedPreferences shpf = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
            shpf.edit().putLong("backMaxSeconds", backMaxSeconds).commit();
            TycApplication.backMaxSeconds = backMaxSeconds;
        }
	}

	public static void saveBrandOaid(Context context, String brand_oaid) {
		if (!TextUtils.isEmpty(brand_oaid))
        {
            SharedPreferences shpf = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
            shpf.edit().putString("brand_oaid", brand_oaid).commit();
            // brand_oaid is held in the imsi field; loadDeviceInfo restores it into the same
            // field.
            TycApplication.imsi = brand_oaid;
        }
	}
	
	public static void saveIpLocation(Context context, IpLocation loc){
		if(loc != null){
			JSONObject json = new JSONObject();
			try {
				json.put("province", loc.getProvince());
				json.put("city", loc.getCity());
				json.put("cityCode", loc.getCityCode());
				// lastTime records the save time in milliseconds and is restored by
				// loadIpLocation.
				json.put("lastTime", System.currentTimeMillis());
				context.getSharedPreferences("locInfo", Context.MODE_PRIVATE).edit().putString("ipLocation", json.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveSign(
		Context context,
		String new_prv_sign,
		boolean force_update) 
	{
		// A new sign replaces the current one only when none is held in memory or force_update is
		// set; otherwise it is ignored.
		if (TextUtils.isEmpty(TycApplication.prvSign) || force_update)
        {
            // A blank sign logs the user out: in-memory user info is reset and the stored sign
            // removed.
            if (DataUtils.isBlank(new_prv_sign))
            {
                TycApplication.resetUserInfo();
                context.getSharedPreferences("LedeUser", Context.MODE_PRIVATE).edit().remove("prvSign").commit();
            }
            else
            {
                parseSign(new_prv_sign);
                // Stores the value parseSign left in prvSign, not new_prv_sign itself, so a
                // malformed sign such as "abc,xyz" is saved as an empty string.
                context.getSharedPreferences("LedeUser", Context.MODE_PRIVATE).edit().putString("prvSign", TycApplication.prvSign).commit();
                TycApplication.is_binded = false;
                TycApplication.is_binding = false;
            }
        }
	}
	
	public static boolean shouldRemind( Context context,
									int versionCode,
									int alertDays)
	{
		Map<String,Object> item = loadVersionRemind(context);
		// loadVersionRemind always fills both keys with 0 defaults, so these lookups find values;
		// toString and parsing turn the boxed Integer and Long back into numbers.
		int lastVersionCode = DataUtils.parseIntOrZero(item.get("versionCode").toString());
		String lastNoticeTimeStr = item.get("noticeTime").toString();
		long lastNoticeTime = Long.parseLong(lastNoticeTimeStr);
		// Never reminded before (time 0) or no stored version means remind now.
		if (lastNoticeTime == 0)
		{
			return true;
		}
		if (lastVersionCode == 0)
		{
			return true;
		} else if (versionCode==lastVersionCode)
		{
			long now = System.currentTimeMillis();
			// For the same version a reminder repeats only once at least alertDays days have
			// passed since the last notice, as counted by DataUtils.daysBetween.
			if (DataUtils.daysBetween(now, lastNoticeTime) >= alertDays)
				return true;
		} else if (versionCode>lastVersionCode)
		{
			// A newer version reminds at once; a versionCode lower than the stored one falls
			// through to false.
			return true;
		}
		return false;
	}

	public static boolean isValidCode( String channelCode)
	{
		int prefix;
		// Accepts exactly 7 characters whose first 4 parse to 1001, e.g. "1001234"; "1002234" and
		// "100123" fail, and the last three characters are not checked.
		if (!TextUtils.isEmpty(channelCode) && channelCode.length() == 7)
		{
			String prefixCode = channelCode.substring(0, 4);
			prefix = DataUtils.parseIntOrZero(prefixCode);
			if (prefix==1001)
			{
				return true;
			}
		}
		return false;
	}
	
	public static IpLocation loadIpLocation(Context context){
		IpLocation localData = null;
    	String jsonStr = context.getSharedPreferences("locInfo", Context.MODE_PRIVATE).getString("ipLocation", "");
    	if(!TextUtils.isEmpty(jsonStr)){
    		JSONObject ipLoc = null;
			try {
				ipLoc = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// A corrupt stored string is logged and, like an empty one, makes the method
				// return null.
				e.printStackTrace();
			}
    		if(ipLoc != null){
    			localData = new IpLocation("baidu");
    			localData.setProvince(ipLoc.optString("province"));
    			localData.setCity(ipLoc.optString("city"));
    			localData.setCityCode(ipLoc.optString("cityCode"));
    			localData.setLastTime(ipLoc.optLong("lastTime", 0));
    		}
    	}
    	return localData;
	}
	
	public static void saveDeviceIds( Context context, int devuid, int chluid)
	{
		// Both ids are written in a single commit and then mirrored into memory.
		context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putInt("devuid", devuid).putInt("chluid", chluid).commit();
		TycApplication.devuid = devuid;
		TycApplication.chluid = chluid;
	}
	
	public static void saveOaid( Context context, String oaid)
	{
		if (!TextUtils.isEmpty(oaid))
		{
			SharedPreferences shpf = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
			shpf.edit().putString("oaid", oaid).commit();
			// oaid is held in the imei field; loadDeviceInfo restores it into the same field.
			TycApplication.imei = oaid;
		}
	}

	private static void parseSign( String new_prv_sign)
	{
		// Both fields are cleared first, so any rejected sign leaves uid and prvSign empty.
		TycApplication.uid = "";
        TycApplication.prvSign = "";
        if (!TextUtils.isEmpty(new_prv_sign))
        {
        	TycApplication.uid = "";
            String[] splitedSign = new_prv_sign.split(",");
            // The accepted form is two comma-separated parts with a positive integer first:
            // "42,abc" sets uid "42" and prvSign "42,abc"; "0,abc", "42,a,b" and "42," (split
            // drops the trailing empty part) leave both empty.
            if (splitedSign.length == 2)
            {
                int uId;
                if ((uId = DataUtils.parseIntOrZero(splitedSign[0])) > 0)
                {
                	TycApplication.uid = String.valueOf(uId);
                	TycApplication.prvSign = new_prv_sign;
                }
            }
        }
	}

	public static Map<String,Object> loadVersionRemind(Context context)
	{
		Map<String,Object> remind = new HashMap<String,Object>();
		SharedPreferences shpf = context.getSharedPreferences("VersionRemindNum", Context.MODE_PRIVATE);
		// Missing keys default to 0, which shouldRemind treats as never reminded.
		int versionCode = shpf.getInt("versionCode", 0);
		long noticeTime = shpf.getLong("noticeTime", 0);
		remind.put("versionCode", versionCode);
		remind.put("noticeTime", noticeTime);
		return remind;
	}
	
	public static void loadDeviceInfo(Context context){
		SharedPreferences shpf = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
    	TycApplication.devuid = shpf.getInt("devuid", 0);
    	TycApplication.chluid = shpf.getInt("chluid", 0);
    	TycApplication.historyPopChannel = shpf.getInt("popChannel", 0);
    	TycApplication.imei = shpf.getString("oaid", "");
    	TycApplication.imsi = shpf.getString("brand_oaid", "");
    	long backMaxSeconds = shpf.getLong("backMaxSeconds", 0);
    	// A stored or absent 0 keeps whatever value TycApplication.backMaxSeconds already holds.
    	if (backMaxSeconds > 0)
        {
            TycApplication.backMaxSeconds = backMaxSeconds;
        }
	}
	
	public static void loadSign(Context context)
	{
		SharedPreferences shpf = context.getSharedPreferences("LedeUser", Context.MODE_PRIVATE);
        String new_prv_sign = shpf.getString("prvSign", "");
        // Passing through parseSign means a malformed stored sign leaves uid and prvSign empty.
        parseSign(new_prv_sign);
	}
}
