/*
 * Drives the home screen's first-tab page through its JavaScript bridge and checks what the app
 * does in reply: it writes to the device calendar, shows a permission tip, plays a sound,
 * refreshes on pull-down, switches the status bar font and shows the market tab's header. Before
 * each test, setUp starts the backend, reaches home and plays the page finishing loading, so
 * bridge calls meet a ready page. Results are read back from the JavaScript the app ran in the
 * page, from shadows of the activity, dialogs and media player, and from the rows held by
 * CalendarStore.
 */
package acc.kbs.ui;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evtavik.view.H5View;
import money.sokuba.com.R;
import start.Host;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Calendar reminders, the gold sound, pull-down refresh, the status bar font and the market page's header. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSoundTest {
    /**
     * Reached in setUp; answer and refuse read the permission requests and started activities
     * recorded on it.
     */
    private MainActivity home;
    private H5View page;

    /** The device's calendar in memory: rows by table (calendars, events, reminders), _id = position. */
    public static class CalendarStore extends ContentProvider {
        /**
         * Static, keyed by the first path segment of the URI, so .../events and .../events/5 share
         * one "events" list.
         */
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        static List<ContentValues> table(Uri uri) {
            // computeIfAbsent makes the list on first use, so querying a table nothing was
            // inserted into gives an empty cursor instead of failing.
            return rows.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        /**
         * Projection, selection and order are ignored: any query answers with only an _id column
         * and one row per stored value, numbered 1..size, so two stored events give _id 1 and 2.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            for (int i = 1; i <= table(uri).size(); i++) c.addRow(new Object[] {i});
            return c;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            table(uri).add(values);
            // The id is the list size after the add, so the first event inserted comes back as
            // .../events/1, which is why the reminder's event_id is expected to be 1.
            return ContentUris.withAppendedId(uri, table(uri).size());
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The backend starts before home so home's startup requests reach it; loaded then lets
        // bridge callbacks into the page be recorded.
        Host.startBackend();
        home = Pages.home();
        page = Pages.h5(home);
        Pages.loaded(page);
    }

    /** The user answers the calendar permission request. */
    private void answer(int result) {
        // The answer is only given to the request the app actually made with the calendar code.
        assertEquals(BaseActivity.calendarRequestCode, shadowOf(home).getLastRequestedPermission().requestCode);
        // Only a grant adds the permissions to the shadow application; on a denial they stay
        // missing for the app's later checks.
        if (result == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // Both permissions receive the same result.
        home.onRequestPermissionsResult(BaseActivity.calendarRequestCode, new String[] {READ_CALENDAR, WRITE_CALENDAR}, new int[] {result, result});
    }

    @Test
    public void addCalendarEventInsertsTheEventAndItsReminderOnceAllowed() {
        Robolectric.setupContentProvider(CalendarStore.class, "com.android.calendar");
        // Seconds, one hour ahead; the stored dtstart is in milliseconds, hence start * 1000
        // below.
        long start = System.currentTimeMillis() / 1000 + 3600;
        // contMinutes 30 gives dtend = start * 1000 + 30 * 60000, i.e. 1,800,000 ms later;
        // prevMinutes 10 becomes the reminder's minutes.
        Pages.call(page, "addCalendarEvent", "{\"title\":\"签到提醒\",\"stime\":" + start + ",\"contMinutes\":30,\"prevMinutes\":10}");
        answer(PERMISSION_GRANTED);
        // An empty calendarResult is the success answer; runUntil keeps the app running up to 5000
        // ms until the page has been told.
        assertTrue(Host.runUntil(() -> Pages.js(page).contains("syncPageContent('calendarResult','')"), 5000));
        ContentValues event = CalendarStore.rows.get("events").get(0);
        assertEquals("签到提醒", event.getAsString("title"));
        assertEquals(start * 1000, (long) event.getAsLong("dtstart"));
        assertEquals(start * 1000 + 30 * 60000, (long) event.getAsLong("dtend"));
        ContentValues reminder = CalendarStore.rows.get("reminders").get(0);
        // Event id 1 is the id CalendarStore.insert returned for the first event.
        assertEquals("1 10", reminder.getAsString("event_id") + " " + reminder.getAsString("minutes"));
    }

    /** The user refuses the calendar permission: the tip that shows (取消 or 开启 to tap). */
    private AlertDialog refuse(String event) {
        Pages.call(page, "addCalendarEvent", event);
        answer(PERMISSION_DENIED);
        // Clearing it means the next started activity read is the one the tip's buttons start.
        shadowOf(home).clearNextStartedActivities(); // the permission request
        AlertDialog tip = (AlertDialog) Host.shownDialog();
        // The quoted calendar name shows this is the calendar tip and not another dialog.
        assertTrue(shadowOf(tip).getMessage().toString().contains("“日历”"));
        return tip;
    }

    private void assertAppSettingsOpened() {
        // Lets the click's work run before the started activity is read.
        Host.run(100);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void refusedCalendarShowsTheTipThenTellsRefuseAndSettingsOpenTheAppSettings() {
        String event = "{\"title\":\"签到提醒\",\"stime\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // The negative button (取消) refuses.
        refuse(event).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the refusal reach the page before its JavaScript is read.
        Host.run(100);
        assertTrue(Pages.js(page).contains("syncPageContent('calendarResult','refuse-2')"));
        // asked once already: the page is told without asking again
        Pages.call(page, "addCalendarEvent", event);
        // With no answer given, the page hears the short form 'refuse', not 'refuse-2'.
        assertTrue(Pages.js(page).contains("syncPageContent('calendarResult','refuse')"));

        // Replacing the opening brace puts "isToSet":true first in the same event JSON; the
        // positive button (开启) should lead to the app's settings.
        refuse(event.replace("{", "{\"isToSet\":true,")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAppSettingsOpened();
        // The page can also open the same settings screen directly.
        Pages.call(page, "gotoOpenSetting", 3);
        assertAppSettingsOpened();
    }

    @Test
    public void playMusicGoldAddPlaysTheSound() {
        MediaPlayer[] played = new MediaPlayer[1];
        // Every data source is given a 600 ms duration and no preparation delay; ShadowMediaPlayer
        // refuses sources it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // Captures whichever player the app creates; the one-slot array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        Pages.call(page, "playMusic", "goldAdd");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
    }

    /** A finger pulls the page down; the header's scroll re-posts itself at once, so app time jumps past it. */
    private static void pull(View v) {
        // Every event shares down time t; the moves run y = 150..900 in steps of 50 (16 events) at
        // times t+15..t+90 ms, then lift at t+100, an 800 px drag from y = 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        // The clock jump lets the self-reposting scroll's delay pass; Host.run(200) then runs the
        // work it posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Host.run(200);
    }

    @Test
    public void pullDownRefreshesOnlyPagesThatAllowIt() {
        pull(page);
        // Pull-down refresh is off until the page enables it.
        assertFalse(Pages.js(page).contains("onRefresh"));
        Pages.call(page, "setLdPullDownEnabled", true);
        pull(page);
        assertTrue(Pages.js(page).contains("syncPageContent('onRefresh')"));
    }

    @Test
    public void changeLdBarStyleSwitchesTheStatusBarFont() {
        // The decor view holds the window's system UI flags.
        View decor = home.getWindow().getDecorView();
        Pages.call(page, "changeLdBarStyle", true);
        // true leaves the light-status-bar flag clear, giving light status bar icons and text.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Pages.call(page, "changeLdBarStyle", false);
        // false sets the flag, giving dark status bar icons and text.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void marketPageShowsItsInnerHeaderWithColourAndDots() {
        H5View market = market();
        View tab = home.fourthFragment.getView();
        Pages.call(market, "showLdInnerHeader", "{\"color\":\"#FFF5E6\",\"boundHeight\":100}");
        // The header is the parent of my_headerInner in the market tab's view.
        View header = (View) tab.findViewById(R.id.my_headerInner).getParent();
        assertEquals(View.VISIBLE, header.getVisibility());
        // "#FFF5E6" has no alpha, so the colour becomes fully opaque: 0xFFFFF5E6.
        assertEquals(0xFFFFF5E6, ((ColorDrawable) header.getBackground()).getColor());
        Pages.call(market, "switchLdHeaderBgColor", "#FF5A3C");
        assertEquals(0xFFFF5A3C, ((ColorDrawable) header.getBackground()).getColor());
        // a colour it can't read leaves the colour as it was
        Pages.call(market, "switchLdHeaderBgColor", "#F53");
        assertEquals(0xFFFF5A3C, ((ColorDrawable) header.getBackground()).getColor());

        // shopNums 2 shows the left button's number; offerNums 0 hides the right one.
        Pages.call(market, "syncLdMarketDot", "{\"shopNums\":2,\"offerNums\":0}");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_left).findViewWithTag("num").getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.btn_right).findViewWithTag("num").getVisibility());
        tab.findViewById(R.id.btn_left).performClick();
        // Tapping the left button is reported to the market page.
        assertTrue(Pages.js(market).contains("syncPageContent('onLeftBtnTap')"));
    }

    @Test
    public void marketInnerHeaderWithAColourItCannotReadIsWhite() {
        H5View market = market();
        // An rgb() string is not a colour the app reads; the header is still shown.
        Pages.call(market, "showLdInnerHeader", "{\"color\":\"rgb(255,245,230)\",\"boundHeight\":100}");
        View header = (View) home.fourthFragment.getView().findViewById(R.id.my_headerInner).getParent();
        assertEquals(View.VISIBLE, header.getVisibility());
        // Opaque white is used in place of the unreadable colour.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) header.getBackground()).getColor());
    }

    /** The market tab, its page loaded. */
    private H5View market() {
        // The fourth tab's fragment and page appear only after the tap; runUntil waits up to 5000
        // ms for its WebView.
        home.findViewById(R.id.main_menu_fourth).performClick();
        assertTrue(Host.runUntil(() -> home.fourthFragment != null && home.fourthFragment.getH5View().getMyWebView() != null, 5000));
        H5View market = home.fourthFragment.getH5View();
        Pages.loaded(market);
        return market;
    }
}
