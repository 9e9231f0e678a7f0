/*
 * Puts a LED:LDL=…:LED channel code, followed by an LDEFF:inv=…:LDEFF effect code, on the
 * clipboard before the app's first start, reaches home and reads the parameters sent to
 * pvuv/check_device.do. Before each test, setUp resets the statics to those of a new process and
 * starts the backend, so every test makes a fresh first start. The tests then check what was kept
 * in shared preferences and that the clipboard was emptied.
 */
package acc.kbs.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import acc.kbs.app.TycApplication;
import backend.BackendServer;
import start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A LED:LDL=…:LED code on the clipboard at first start (MainActivity.checkClipboard). */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    private BackendServer backend;
    private ClipboardManager clipboard;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Resets statics such as effectId and isShowHome first, so a code kept by an earlier test
        // cannot carry over.
        Pages.newProcess();
        backend = Host.startBackend();
        app = TycApplication.getAppContext();
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** First start to home; the device registration's parameters. */
    private Map<String, String> firstStartWith(String clip) {
        // The clip must be in place before home starts, since the code is read at first start.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, clip));
        Pages.home();
        // The parameters of the most recent request to that path.
        return backend.lastParams("pvuv/check_device.do");
    }

    @Test
    public void effectCodeOfOwnChannelIsKeptAndSentAtRegistration() {
        // The code's channel 1001001 matches the apk's own, so its effect id is kept.
        Map<String, String> reg = firstStartWith("LED:LDL=1001001:LED LDEFF:inv=Ab12:LDEFF");
        assertEquals("Ab12", reg.get("effectId"));
        assertEquals("1001001", reg.get("channel"));
        // Stored under effectId_ followed by the channel.
        assertEquals("Ab12", app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("effectId_1001001", ""));
        // The clipboard is left holding empty text once the code has been read.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void codeOfAnotherChannelIsDroppedByChannelApk() {
        // Channel 1001002 differs from the apk's 1001001: no effect id is sent and the channel
        // stays the apk's.
        Map<String, String> reg = firstStartWith("LED:LDL=1001002:LED LDEFF:inv=Ab12:LDEFF");
        assertNull(reg.get("effectId"));
        assertEquals("1001001", reg.get("channel"));
        // popChannel is never written, so the default 0 comes back.
        assertEquals(0, app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getInt("popChannel", 0));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void apkWithoutChannelTakesChannelAndEffectFromCode() {
        // With both statics set to "0" the apk has no channel of its own, so the channel comes
        // from the code: 1001007 is sent and also stored as popChannel.
        TycApplication.apkChannel = TycApplication.channelCode = "0";
        Map<String, String> reg = firstStartWith("LED:LDL=1001007:LED LDEFF:inv=Xy9:LDEFF");
        assertEquals("1001007", reg.get("channel"));
        assertEquals("Xy9", reg.get("effectId"));
        assertEquals(1001007, app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getInt("popChannel", 0));
    }
}
