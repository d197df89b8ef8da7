/*
 * Rebuilds the alarms for every stored message each time the service is started. onStart reads the
 * reminder lead time from preferences and fills the static frequency table, which sendSMS indexes,
 * so it must be filled before any message is handled. It then walks the messenger table in order
 * of message time and passes one shared Calendar to sendSMS and sendNotify for each row. Each of
 * those methods resets the Calendar to now before setting the message's fields, then either
 * registers or cancels a broadcast PendingIntent.
 */
package com.ralnetra.sevices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.ralnetra.R;
import com.ralnetra.broadcasts.NotificationSenderBroadcast;
import com.ralnetra.broadcasts.SmsSenderBroadcast;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Messenger.MessengerColumns;
import com.ralnetra.models.MessageModel;
import com.ralnetra.values.ExtraKey;

import java.util.Calendar;

/**
 * This is the notification service. It schedules alarms for sending SMS and reminder notifications,
 * and reschedules every message's alarms each time the service is started.
 */
public class NotificationService extends Service {

	private final static boolean LOGV = false;

	/**
	 * The holiday notification frequency
	 */
	public static long[] frequency = null;

	private final static String TAG = NotificationService.class.getSimpleName();

	/**
	 * Number of days before the message date that the reminder fires. It defaults to 2 when the
	 * preference is absent or not a number.
	 */
	private int dayBefore = 2;

	/**
	 * Returning null means the service cannot be bound and works only through start requests.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);

		try {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

			// Read how many days before the message the reminder is shown
			dayBefore = Integer.parseInt(sp
					.getString(
							getString(R.string.etPreferencesActivity_reminderDaysKey).replace("\n", "")
									.replace("\r", "").trim(), "2"));
		} catch (final ClassCastException | NumberFormatException ex) {
			Log.e(TAG, "Error when read preferences", ex);
		}

		// The month and year intervals are measured from now to the same moment one month or one
		// year ahead. A month is therefore 28 to 31 days long, depending on when the service
		// starts.
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 1);
		final long month = calendar.getTimeInMillis() - System.currentTimeMillis();
		calendar.add(Calendar.MONTH, -1);
		calendar.add(Calendar.YEAR, 1);
		final long year = calendar.getTimeInMillis() - System.currentTimeMillis();
		frequency = new long[] { DateUtils.HOUR_IN_MILLIS, DateUtils.HOUR_IN_MILLIS * 3, DateUtils.HOUR_IN_MILLIS * 8,
				DateUtils.HOUR_IN_MILLIS * 12, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, month, year };

		// After the interval arithmetic the calendar is moved back to now. Each send method resets
		// it again anyway.
		calendar.setTimeInMillis(System.currentTimeMillis());

		final Cursor cursor = getContentResolver().query(DatabaseContract.Messenger.CONTENT_URI, null, null, null,
				MessengerColumns.MESSAGE_TIME);

		// Every message goes through both methods, so disabled messages get their alarms cancelled
		// as well as enabled ones being scheduled.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			final MessageModel message = new MessageModel(cursor);

			sendSMS(calendar, message);
			sendNotify(calendar, message);
		}
		cursor.close();
	}

	private void sendNotify(final Calendar time, final MessageModel message) {
		time.setTimeInMillis(System.currentTimeMillis());
		time.set(Calendar.HOUR_OF_DAY, message.getHours());
		time.set(Calendar.MINUTE, message.getMinutes());
		// MessageModel keeps the month as written (1 to 12), while Calendar.MONTH is zero-based,
		// hence the minus one. Seconds and milliseconds are left at the current time.
		time.set(Calendar.MONTH, message.getMonthOfYear() - 1);
		time.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
		time.set(Calendar.YEAR, message.getMessageYear());

		// The reminder fires dayBefore days ahead of the message. For example, a message on 12.25
		// at 10:00 with dayBefore 2 gives an alarm at 12.23 10:00.
		time.add(Calendar.DAY_OF_YEAR, dayBefore * -1);

		final AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		final PendingIntent pendingIntent = getNotifyPendingIntent(getBaseContext(), message);

		// A reminder whose time has already passed is cancelled instead of being fired late.
		if (message.isAction() && message.isNotification() && time.getTimeInMillis() >= System.currentTimeMillis()) {
			mgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
		} else {
			mgr.cancel(pendingIntent);
		}
	}

	private void sendSMS(final Calendar time, final MessageModel message) {
		time.setTimeInMillis(System.currentTimeMillis());
		time.set(Calendar.HOUR_OF_DAY, message.getHours());
		time.set(Calendar.MINUTE, message.getMinutes());
		time.set(Calendar.MONTH, message.getMonthOfYear() - 1);
		time.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
		time.set(Calendar.YEAR, message.getMessageYear());

		final AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long triggerAtTime = time.getTimeInMillis();
		final PendingIntent pendingIntent = getSMSPendingIntent(getBaseContext(), message);

		if (message.isAction()) {
			// Indexes 0 to 7 select a repeating interval. Any index past the table schedules a
			// single alarm, and only when it is still in the future.
			if (message.getNotificationFrequency() < frequency.length) {
				// A past start is moved forward by whole intervals until it is not in the past.
				// For example, a start 5 hours ago with index 1 (3 hours) moves to 2 hours ago,
				// then to 1 hour from now.
				while (triggerAtTime < System.currentTimeMillis()) {
					triggerAtTime = triggerAtTime + frequency[message.getNotificationFrequency()];
				}

				mgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
						frequency[message.getNotificationFrequency()], pendingIntent);

			} else if (triggerAtTime >= System.currentTimeMillis()) {

				mgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
			}
		} else {
			mgr.cancel(pendingIntent);
		}
	}

	/**
	 * This method construct PendigIntent and return it.
	 * 
	 * @param context
	 *            - class which call
	 * @param message
	 *            - messageModel
	 * @return PendingIntent
	 */
	public static PendingIntent getSMSPendingIntent(final Context context, final MessageModel message) {
		// A null message gives a null PendingIntent.
		PendingIntent result = null;
		if (message != null) {
			final Intent newIntent = new Intent();
			newIntent.putExtra(SmsSenderBroadcast.EXTRA_LIST_OF_SMS_NUMBERS,
					DBController.readContacts(context, message.getHolidayId()));
			newIntent.putExtra(SmsSenderBroadcast.EXTRA_SMS_TEXT, message.getMessageText());
			newIntent.putExtra(ExtraKey.HOLIDAY_FREQUENCY,
					message.getNotificationFrequency());
			newIntent.putExtra(ExtraKey.HOLIDAY_ID, message.getHolidayId());
			newIntent.setClass(context, SmsSenderBroadcast.class);
			// The holiday id is the request code. Together with FLAG_CANCEL_CURRENT, this makes
			// each holiday hold at most one current SMS intent, and the extras are replaced on
			// each call.
			result = PendingIntent.getBroadcast(context, message.getHolidayId(), newIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return result;
	}

	/**
	 * Builds the reminder broadcast for a holiday. It uses the same request-code scheme as the SMS
	 * intent but targets a different receiver class, and returns null for a null message.
	 */
	public static PendingIntent getNotifyPendingIntent(final Context context, final MessageModel message) {
		PendingIntent result = null;
		if (message != null) {
			final Intent newIntent = new Intent();
			newIntent.putExtra(NotificationSenderBroadcast.EXTRA_HOLIDAY_ID, message.getHolidayId());
			newIntent.setClass(context, NotificationSenderBroadcast.class);
			result = PendingIntent.getBroadcast(context, message.getHolidayId(), newIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return result;
	}
}
