// The README's start command: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
// Starts the app as Android does, with Robolectric as the host: the backend stand-in on loopback,
// the Application, then MainActivity from the launcher; runs until the first screen settles (the
// privacy dialog or home) and prints what the screen shows.
package start;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import acc.kbs.app.TycApplication;
import acc.kbs.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startBackend();
        MainActivity activity = Host.launch();
        Host.runUntil(() -> TycApplication.isShowHome || Host.shownDialog() != null, 15000);
        Host.run(1000);
        System.out.println(Host.describe(activity));
    }

    @After
    public void stop() {
        Host.stopBackend();
    }
}
