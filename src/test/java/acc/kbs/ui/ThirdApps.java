package acc.kbs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import nat.wechat.WxHelper;
import start.Host;
import start.WebViewRecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the login, payment and share tests share: pages and their bridge, WeChat and QQ on the device. */
final class ThirdApps {
    private ThirdApps() {
    }

    /** First start: agree to the privacy dialog, wait for home; its page has loaded its data. */
    static MainActivity home() {
        MainActivity a = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shownDialog() != null, 10000));
        Host.shownDialog().getWindow().getDecorView().findViewWithTag("btn_right").performClick();
        assertTrue(Host.runUntil(() -> a.findViewById(R.id.img_welcome).getVisibility() == View.GONE, 15000));
        call(a, "closeLdPageLoading", true);
        return a;
    }

    /** A window page (YmbH5Activity) of url, opened as by a link outside the app, that has loaded its data. */
    static YmbH5Activity page(String url) {
        return loaded(Robolectric.buildActivity(YmbH5Activity.class, new Intent().putExtra("url", url)).setup().get());
    }

    /** The window page a page of from opens with openLdNewWin(json), loaded. */
    static YmbH5Activity open(Activity from, String json) {
        call(from, "openLdNewWin", json);
        return loaded(Robolectric.buildActivity(YmbH5Activity.class, shadowOf(from).getNextStartedActivity()).setup().get());
    }

    private static YmbH5Activity loaded(YmbH5Activity a) {
        call(a, "closeLdPageLoading", true);
        return a;
    }

    static H5View h5(Activity a) {
        return a instanceof MainActivity ? ((MainActivity) a).homeFragment.getH5View() : a.findViewById(R.id.myH5View);
    }

    /** Calls a method of the page's androidLdApi as the page would, then lets the app work a little. */
    static void call(Activity a, String name, Object... args) {
        Object bridge = shadowOf(h5(a).getMyWebView()).getJavascriptInterface("androidLdApi");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                Host.run(100);
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** The JavaScript the app ran in the page. */
    static String js(Activity a) {
        return WebViewRecorder.js(h5(a).getMyWebView());
    }

    /** The text of the tip (TipToast) shown since the last takeTip, or null. */
    static String takeTip() {
        String text = ShadowToast.getLatestToast() == null ? null : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
        ShadowToast.reset();
        return text;
    }

    /** The one-key sign-in page, once it shows. */
    static Dialog authPage() {
        assertTrue(Host.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewWithTag("authsdk_login_view") != null;
        }, 5000));
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog d, Object tag) {
        View v = tag instanceof Integer ? d.findViewById((Integer) tag) : d.getWindow().getDecorView().findViewWithTag(tag);
        v.performClick();
        Host.run(100);
    }

    /** The app's WeChat helper is static; a test starts from none, as a fresh app does. */
    static void forgetWeChat() throws Exception {
        Field f = WxHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** WeChat on the device, signed with the certificate the OpenSDK checks, with its pay entry; returns its provider. */
    static WeChatProvider installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[] {new Signature((String) cert.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        return Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat answers: it starts the app's entry activity with the OpenSDK's extras. */
    static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        Robolectric.buildActivity(entry, i).setup();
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
