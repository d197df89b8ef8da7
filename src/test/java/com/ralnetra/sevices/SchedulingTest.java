/*
 * Runs NotificationService and its two alarm receivers together under Robolectric. Each test saves
 * holidays with their messages and numbers through DBController, then runs the service so it
 * schedules alarms. It finds each alarm in the shadow AlarmManager by receiver class and holiday
 * id. Firing an alarm sends its PendingIntent and idles the main looper. The test then checks the
 * SMS inserts and deletes, the stored action flag or the posted notification, as steered by the
 * preferences set beforehand.
 */
package com.ralnetra.sevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.activities.MessageActivity;
import com.ralnetra.broadcasts.NotificationSenderBroadcast;
import com.ralnetra.broadcasts.SmsSenderBroadcast;
import com.ralnetra.controllers.DBController;
import com.ralnetra.models.MessageModel;
import com.ralnetra.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

	/**
	 * Always a future year, so a one-time message on 8 March stays ahead of the clock on any day
	 * the tests run.
	 */
	private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
	/**
	 * These are the stored notification frequencies: 4 repeats daily and 8 sends once, as the
	 * alarm intervals checked below show.
	 */
	private static final int DAILY = 4;
	private static final int ONCE = 8;

	private Application app;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	/** A my-holiday on 8 March at 9:30 with its message and numbers, as MessageActivity saves it. */
	private int message(String name, int frequency, int year, boolean action, String... numbers) {
		// The returned holiday id keys the message row and its numbers, and later each alarm's
		// request code and the notification id.
		int id = DBController.insertHolidayToDB(app, name, "", "3.8", 2, -1);
		MessageModel model = new MessageModel();
		model.setHolidayId(id);
		model.setMessageText("Happy " + name + "!");
		model.setMessageDate("3.8");
		model.setMessageTime("9.30");
		model.setMessageYear(year);
		model.setNotificationFrequency(frequency);
		model.setNotification(true);
		model.setAction(action);
		DBController.writeMessageModel(app, model);
		DBController.writeContacts(app, id, new ArrayList<String>(Arrays.asList(numbers)));
		return id;
	}

	/**
	 * Each run builds a new service, which reads the database again, so a second run sees changes
	 * made in between.
	 */
	private static void runService() {
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
	}

	/**
	 * Matches on both the receiver class and the request code, because the SMS and reminder alarms
	 * of one holiday share the id; returns null when no alarm matches.
	 */
	private ScheduledAlarm alarm(Class<?> receiver, int id) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(receiver.getName()) && shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Calendar.set keeps the current seconds and milliseconds, hence the 60000 ms tolerance below;
	 * eighthOfMarch(y, 5) gives 3 March of y at 09:30.
	 */
	private static long eighthOfMarch(int year, int daysBefore) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, Calendar.MARCH, 8, 9, 30);
		calendar.add(Calendar.DAY_OF_YEAR, -daysBefore);
		return calendar.getTimeInMillis();
	}

	private static void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		// Idling the main looper lets the receiver run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void schedulesRepeatingOnceAndRemindersAndCancelsSwitchedOff() {
		// Five reminder days put the once message's reminder on 3 March.
		PreferenceUtil.putString(app, app.getString(R.string.etPreferencesActivity_reminderDaysKey), "5");
		int daily = message("daily", DAILY, 2020, true, "5550001");
		int once = message("once", ONCE, NEXT_YEAR, true, "5550002");
		int off = message("off", ONCE, NEXT_YEAR, true, "5550003");
		runService();
		assertTrue(alarm(SmsSenderBroadcast.class, off) != null);

		// After the message is switched off, rerunning the service must drop both of its alarms,
		// as checked at the end.
		DBController.setAction(app, false, off);
		runService();
		ScheduledAlarm dailySms = alarm(SmsSenderBroadcast.class, daily);
		// A daily message from a past year repeats every day from the next 09:30 and gets no
		// reminder alarm.
		assertEquals(AlarmManager.INTERVAL_DAY, dailySms.interval);
		assertTrue(dailySms.triggerAtTime > System.currentTimeMillis());
		assertTrue(dailySms.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		assertNull(alarm(NotificationSenderBroadcast.class, daily));

		ScheduledAlarm onceSms = alarm(SmsSenderBroadcast.class, once);
		assertEquals(0, onceSms.interval);
		assertEquals(eighthOfMarch(NEXT_YEAR, 0), onceSms.triggerAtTime, 60000);
		assertEquals(eighthOfMarch(NEXT_YEAR, 5), alarm(NotificationSenderBroadcast.class, once).triggerAtTime, 60000);

		assertNull(alarm(SmsSenderBroadcast.class, off));
		assertNull(alarm(NotificationSenderBroadcast.class, off));
	}

	/**
	 * Collects each insert into uri as address: body, in insert order.
	 */
	private static List<String> sent(ShadowContentResolver resolver, Uri uri) {
		List<String> addresses = new ArrayList<String>();
		for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
			if (insert.getUri().equals(uri)) {
				addresses.add(insert.getContentValues().getAsString("address") + ": " + insert.getContentValues().getAsString("body"));
			}
		}
		return addresses;
	}

	@Test
	public void smsAlarmSendsToEachNumberAndSwitchesOnceOff() throws Exception {
		int once = message("once", ONCE, NEXT_YEAR, true, "5550001", "5550002");
		int daily = message("daily", DAILY, 2020, true, "5550003");
		runService();
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		Uri sms = Uri.parse("content://sms");

		fire(alarm(SmsSenderBroadcast.class, once));
		// One copy per number is written to the SMS store in order. The last multipart send went
		// to the second number with unsplit text, and the once message is then switched off while
		// the daily one stays on.
		assertEquals(Arrays.asList("5550001: Happy once!", "5550002: Happy once!"), sent(resolver, sms));
		assertEquals("5550002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList("Happy once!"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
		assertFalse(DBController.readMessageModel(app, once).isAction());

		fire(alarm(SmsSenderBroadcast.class, daily));
		assertTrue(DBController.readMessageModel(app, daily).isAction());

		// With history deletion on, the text is still written, making three inserts, then deleted
		// by its body.
		PreferenceUtil.putBoolean(app, app.getString(R.string.cbPreferencesActivity_deleteFromHistoryKey), true);
		fire(alarm(SmsSenderBroadcast.class, daily));
		assertEquals(3, sent(resolver, sms).size());
		ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
		assertEquals(sms, delete.getUri());
		assertEquals("body=?", delete.getWhere());
		assertEquals(Arrays.asList("Happy daily!"), Arrays.asList(delete.getSelectionArgs()));

		// In airplane mode, firing the alarm sends nothing and deletes nothing more.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		fire(alarm(SmsSenderBroadcast.class, daily));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(1, resolver.getDeleteStatements().size());
	}

	@Test
	public void reminderPostsTheHolidayAndOpensItsEditor() throws Exception {
		// An empty reminder-days setting gives a reminder two days before, on 6 March at 09:30.
		PreferenceUtil.putString(app, app.getString(R.string.etPreferencesActivity_reminderDaysKey), "");
		int once = message("Anna's birthday", ONCE, NEXT_YEAR, true, "5550001");
		runService();
		assertEquals(eighthOfMarch(NEXT_YEAR, 2), alarm(NotificationSenderBroadcast.class, once).triggerAtTime, 60000);
		fire(alarm(NotificationSenderBroadcast.class, once));

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(once);
		assertEquals("Anna's birthday", notification.tickerText.toString());
		assertEquals("Anna's birthday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The tap intent opens MessageActivity in edit mode for this holiday, and that screen
		// shows the holiday's name.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.ACTION_EDIT, open.getAction());
		assertEquals(once, open.getIntExtra("congratulation_id", -1));
		Activity edit = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("Anna's birthday", ((TextView) edit.findViewById(R.id.tvMessageActivity_holidayName)).getText().toString());
	}
}
