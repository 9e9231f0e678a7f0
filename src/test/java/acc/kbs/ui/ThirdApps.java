package acc.kbs.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nat.wechat.WxHelper;
import start.Host;

import static org.robolectric.Shadows.shadowOf;

/** Apps beside ours on the device: installed, and WeChat's answers to the app. */
final class ThirdApps {
    private ThirdApps() {
    }

    /** The app's WeChat helper is static; a test starts from none, as a fresh app does. */
    static void forgetWeChat() throws Exception {
        // Clears the static "instance" by reflection; renaming that field breaks every WeChat
        // test.
        Field f = WxHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** An app of that package on the device. */
    static void install(String packageName) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** WeChat on the device, signed with the certificate the OpenSDK checks, with its pay entry; returns its provider. */
    static WeChatProvider installWeChat() throws Exception {
        // The certificate is read from the OpenSDK's own constant, so the fake WeChat passes the
        // SDK's signature check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[] {new Signature((String) cert.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        // The OpenSDK reads this entry class from WeChat's metadata to address pay requests;
        // WeChatTest expects the pay intent to target it.
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        // The OpenSDK sends mini program launches to this authority as queries.
        return Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat answers: it starts the app's entry activity with the OpenSDK's extras. */
    static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The token key, the sending package and the checksum are the extras the entry activity
        // checks. The checksum is made by the OpenSDK's own routine for the package, with no
        // content.
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        Robolectric.buildActivity(entry, i).setup();
        // Gives the answer time to reach the page.
        Host.run(100);
    }

    /** WeChat's provider the OpenSDK asks to launch a mini program; keeps "path [appId, userName, path, type, extData]". */
    public static class WeChatProvider extends ContentProvider {
        final List<String> asked = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Records the last path segment and the query arguments; no cursor is returned.
            asked.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
