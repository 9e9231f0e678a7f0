/*
 * Adds a timed calendar event with an alert reminder from a JSON request. scheduleReminder
 * validates the request on a new background thread, then insertEvent gets a calendar id through
 * ensureCalendarId, which uses queryCalendarId and, if needed, createCalendarAccount. It then
 * inserts the event and its reminder through the calendar content provider and notifies a page via
 * ActivityTracker once both inserts succeed. The volatile running flag lets one request proceed at
 * a time; calls arriving meanwhile are dropped, not queued.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class CalendarHelper {
	private static String accountName = "demoapp";
	private static String calendarsUri = "content://com.android.calendar/calendars";
	private static String eventsUri = "content://com.android.calendar/events";
	private static String remindersUri = "content://com.android.calendar/reminders";
	
	//设备是否在尝试添加日历事件
	private static volatile boolean running;
	private static String accountTypeKey = "account_type";

	private static long createCalendarAccount(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues cv = new ContentValues();
		cv.put(CalendarContract.Calendars.NAME, accountName);
		cv.put(CalendarContract.Calendars.ACCOUNT_NAME, TycApplication.packageName);
		cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountTypeKey);
		cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, TycApplication.appName);
		cv.put(CalendarContract.Calendars.VISIBLE, 1);
		cv.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, TycApplication.packageName);
		cv.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarsUri = Uri.parse(CalendarHelper.calendarsUri);
		// The calendar is inserted as a sync adapter, which the calendar provider expects for
		// creating calendars; the account name and type in the query match the values put in cv.
		Uri uri = calendarsUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, TycApplication.packageName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountTypeKey).build();
		
		ContentResolver resolver = context.getContentResolver();
		
		uri = resolver.insert(uri, cv);
		// Returns the new row id parsed from the returned URI, or -1 when the provider rejected
		// the insert.
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	public static synchronized void scheduleReminder(final JSONObject json) {
		if(json == null)return;
		// A request arriving while the previous worker is still running is silently ignored.
		if(running)return;
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String eventTitle, eventDesc;// 日程标题和描述
					
					long startTime; // 提醒开始时间
					int offset;// 提前几分钟提醒
					int endTimePast; // 提醒将在多少分钟后结束
					
					eventTitle = json.optString("title");
					eventDesc = json.optString("desc");
					
					startTime = json.optLong("stime");
					
					endTimePast = json.optInt("contMinutes");
					
					offset = json.optInt("prevMinutes");
					
					long now = new Date().getTime();
					// stime arrives in seconds and is turned into epoch milliseconds, e.g.
					// 1700000000 becomes 1700000000000, before the comparison with now.
					startTime *= 1000;
					
					// Missing JSON fields read as 0 or "", so an absent stime or title skips the
					// insert, as do a past start or a negative duration or lead time.
					if(startTime > now && !TextUtils.isEmpty(eventTitle) && endTimePast >= 0 && offset >= 0){
						insertEvent(eventTitle, eventDesc, startTime, offset, endTimePast);
					}
					
				}catch(Exception e){
				}
				// Exceptions are swallowed above, so a failed insert still clears the flag here
				// and later requests are accepted.
				running = false;
			}
		}).start();
	}

	private static int ensureCalendarId(Context context) {
		// queryCalendarId returns the first calendar row the provider lists, so any existing
		// calendar is used; the app's own calendar is created only when none exist.
		int calId = queryCalendarId(context);
		if (calId >= 0)
			return calId;
		// 不存在日历账户, 创建新的日历账户
		long calIdRet = createCalendarAccount(context);
		if (calIdRet >= 0) {
			// 创建记录成功，查询记录
			return queryCalendarId(context);
		} else {
			return -1;
		}
	}
	
	private static void insertEvent(String title, String desc, long stime, int offset, int endTimePast) {
		Context context = TycApplication.getAppContext();
		int calId = ensureCalendarId(context);
		if (calId < 0) return;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(stime);
		Date start = calendar.getTime();
		long startMillis = start.getTime(); // 事件开始时间
		// Duration in milliseconds: contMinutes 30 gives 30*60*1000 = 1800000, added to the start
		// to get DTEND.
		long contms = endTimePast*60*1000L;
		
		calendar.setTimeInMillis(startMillis + contms);
		Date end = calendar.getTime();
		long endMillis = end.getTime(); // 事件结束时间
		
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, title); // 日程标题
		values.put(Events.DESCRIPTION, desc); // 日程描述
		values.put(Events.CALENDAR_ID, calId); // 使用上面的日历账户
		values.put(Events.DTSTART, startMillis); // 开始时间，long型
		values.put(Events.DTEND, endMillis); // 结束时间，long型
		values.put(Events.EVENT_TIMEZONE, "Asia/Shanghai"); // 设置时区
		Uri newEvent = cr.insert(Uri.parse(eventsUri), values); // 向events表插入新日程记录
		// If the event insert fails, no reminder is added and no page is notified.
		if (newEvent == null) return;
		
		// 事件提醒的设定
		long id = ContentUris.parseId(newEvent);
		values = new ContentValues();
		values.put(Reminders.EVENT_ID, id);
		// prevMinutes 10 raises the alert 10 minutes before DTSTART.
		values.put(Reminders.MINUTES, offset); // 提前offset分钟提醒
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		newEvent = cr.insert(Uri.parse(remindersUri), values);
		if (newEvent == null) return;
		
		// Reached only after both the event row and its reminder row exist.
		ActivityTracker.getInstance().callPage("calendarResult", "", false);
	}

	private static int queryCalendarId(Context context) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(CalendarHelper.calendarsUri);
		// Queries every calendar with no filter or sort; only the first row's _ID is used.
		Cursor cur = cr.query(uri, null, null, null, null);
		int calId = -1;
		if (cur == null)
			return calId;
		try {
			// An empty result yields -1, which makes ensureCalendarId create a calendar.
			if (cur.getCount() <= 0)
				return calId; // 不存在日历账户
			cur.moveToFirst();
			int idColumn = cur.getColumnIndex(Calendars._ID);
			calId = cur.getInt(idColumn);
		} finally {
			// The finally block closes the cursor on both the early return and the normal path.
			if (cur != null) {
				cur.close();
			}
		}
		return calId;
	}

}
