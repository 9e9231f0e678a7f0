/*
 * Receives callbacks from the WeChat SDK for mini-program launches, login authorisation and
 * sharing, and turns each response into a local broadcast for the rest of the app. onCreate builds
 * the IWXAPI from the configured app id and hands the launching intent to handleIntent, which
 * calls back onResp. onNewIntent does the same for intents delivered to an instance that already
 * exists. Mini-program results go out on the payment-result action, and auth and share results go
 * out on the login or share action. Each broadcast helper finishes the activity after sending.
 */
package money.sokuba.com.wxapi;

import acc.kbs.app.TycApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import money.sokuba.com.R;

import app.bridge.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxApi;
	private String appId;

	/**
	 * Uses the same action and extras as WXPayEntryActivity, so a mini-program payment reaches the
	 * same receivers as a direct WeChat Pay result.
	 */
	private void sendResultBroadcast(int result){
		Intent i = new Intent(AppConstants.actionTpResult);
		i.putExtra("result", result);
		i.putExtra("appid", appId);
		i.putExtra("payType", "weixin");
		LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(i);
		finish();
	}

	private void sendAuthBroadcast(int type, int result, String data){
		//type 1: 微信授权登录
		Intent i = new Intent((type == ConstantsAPI.COMMAND_SENDAUTH) ? AppConstants.actionWeixinLogin : AppConstants.actionWeixinShare);
		i.putExtra("errCode", result);
		i.putExtra("code", data);
		i.putExtra("appid", appId);
		// The type extra is 1 for both login and share, so receivers tell the two apart by the
		// intent action.
		i.putExtra("type", 1);
		LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(i);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.ld_wxp_transparent);
		
		appId  = AppConstants.getWxAppId(this);
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		
        // A false return means the SDK did not accept the intent. The activity then closes without
        // broadcasting, so no receiver gets a result.
        if(!wxApi.handleIntent(getIntent(), this)) {
        	Toast.makeText(this, "请检查微信版本", Toast.LENGTH_LONG).show();
        	finish();
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest callback. Unlike onCreate, the
		// handleIntent result is not checked here.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// This flag is cleared before any branch, so every response type resets it.
		TycApplication.queryPayResultSilent = false;
		
		int type = resp.getType();
		if(type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){//拉起小程序的返回
			WXLaunchMiniProgram.Resp res = (WXLaunchMiniProgram.Resp) resp;
			//对应JsApi navigateBackApplication中的extraData字段数据

			String extraData =res.extMsg;
			// Example: extMsg {"errCode":"0000"} parses to 0, the bare string 0000 gives 0, and
			// null or any other text gives -1. If JSON parsing throws, payResult keeps 3, and 3 is
			// what gets broadcast.
			int payResult = (extraData != null && extraData.startsWith("{")) ? 3 : -1;
			if(payResult == 3){
				try {
					JSONObject obj = new JSONObject(extraData);
					payResult = "0000".equals(obj.optString("errCode")) ? 0 : -1;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				payResult = "0000".equals(extraData) ? 0 : -1;
			}
			sendResultBroadcast(payResult);
		}else {
			//type 1: 授权登录，带回code
			String code = (type == ConstantsAPI.COMMAND_SENDAUTH) ? ((SendAuth.Resp)resp).code : "";
			// Any errCode not listed in the switch, such as auth denied, keeps the default of 2.
			int result = 2;
			switch(resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = 1;
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					result = 2;
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					result = 0;
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = 2;
					break;
			}
			sendAuthBroadcast(type, result, code);
		}
	}
}
