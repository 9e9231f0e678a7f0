/*
 * Receives WeChat Pay callbacks from the SDK and reports the outcome as a local payment-result
 * broadcast. onCreate builds the IWXAPI and passes the launching intent to handleIntent, which
 * calls onResp. onResp maps the error code to a small result number, and sendPayBroadcast sends it
 * and closes the activity.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import money.sokuba.com.R;

import app.bridge.AppConstants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI wxApi;
	private String appId;

	private void sendPayBroadcast(int code){
		Log.i("wxlog", "doMyBack");
		Intent i = new Intent(AppConstants.actionTpResult);
		i.putExtra("result", code);
		i.putExtra("appid", appId);
		i.putExtra("payType", "weixin");
		LocalBroadcastManager.getInstance(TycApplication.getAppContext()).sendBroadcast(i);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ld_wxp_transparent);
		
		appId  = AppConstants.getWxAppId(this);
		wxApi = WXAPIFactory.createWXAPI(this, appId);
		
        // When the intent is not handled, the activity still broadcasts result 2, so listeners on
        // the payment-result action always receive an answer.
        if(!wxApi.handleIntent(getIntent(), this)) {
        	Toast.makeText(this, "请检查微信版本", Toast.LENGTH_LONG).show();
        	sendPayBroadcast(2);
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A response of any type other than a pay response keeps 3. For a pay response, auth
		// denied gives 1, success 0, user cancel -1, and ERR_COMM or any other code 2.
		int payResult = 3;
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {	//微信支付
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED://授权被拒
					payResult = 1;
					break;
				case BaseResp.ErrCode.ERR_OK://支付成功
					payResult = 0;
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
					payResult = -1;
					break;
				case BaseResp.ErrCode.ERR_COMM://失败
				default:
					payResult = 2;
			}
		}
		sendPayBroadcast(payResult);
	}
}
