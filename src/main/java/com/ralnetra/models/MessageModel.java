/*
 * Holds one row of the messenger table and splits its stored date and time strings into numeric
 * fields for alarm scheduling. Both constructors first set defaults of today's month and day at
 * 10:00, so a string that fails to parse leaves usable values. The cursor constructor then feeds
 * each column through the setters. setMessageDate and setMessageTime store the raw string and then
 * overwrite the numeric fields that StringUtil.split and Integer.parseInt produce from it.
 */
package com.ralnetra.models;

import android.database.Cursor;
import android.util.Log;

import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Messenger.MessengerColumns;
import com.ralnetra.utils.StringUtil;

import java.util.Calendar;

/**
 * This class contains parsed data from Messenger table. Until a date or time string parses,
 * monthOfYear and dayOfMonth hold the current date and the time defaults to 10:00.
 */
public class MessageModel {

	/**
	 * Log tag used when a date or time string fails to parse.
	 */
	private final static String TAG = MessageModel.class.getSimpleName();
	private boolean action;
	private int dayOfMonth;
	private int holidayId;
	private int hours;
	private String messageDate;
	private String messageText;
	private String messageTime;
	private int minutes;
	private int monthOfYear;
	private boolean notification;
	/**
	 * Index of the repeat interval used when scheduling the SMS.
	 */
	private int notificationFrequency;
	/**
	 * Unlike the month and day, year gets no default and stays 0 until setMessageYear is called.
	 */
	private int year;

	public MessageModel() {
		messageDate = null;
		messageText = null;
		messageTime = null;

		final Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, but setMessageDate stores the month as written in the
		// string, so the default month is shifted to match.
		monthOfYear = calendar.get(Calendar.MONTH) + 1;
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hours = 10;
		minutes = 0;

		// A holiday id of -1 means the message is not yet linked to a stored row.
		holidayId = -1;
	}

	/**
	 * The defaults are set before any cursor value is read. If the date or time columns then fail
	 * to parse, the fields keep these values rather than Java's zero defaults.
	 */
	public MessageModel(Cursor cursor) {
		messageDate = null;
		messageText = null;
		messageTime = null;

		final Calendar calendar = Calendar.getInstance();
		monthOfYear = calendar.get(Calendar.MONTH) + 1;
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hours = 10;
		minutes = 0;

		holidayId = -1;

		// The row's _ID becomes the holiday id, which later serves as the PendingIntent request
		// code.
		setHolidayId(cursor.getInt(cursor
				.getColumnIndexOrThrow(DatabaseContract.Messenger._ID)));
		setNotificationFrequency(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.FREQUENCY)));
		setNotification(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.NOTIFICATION)) == 1);
		setMessageYear(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_YEAR)));
		setAction(cursor.getInt(cursor
				.getColumnIndexOrThrow(MessengerColumns.ACTION)) == 1);
		setMessageText(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TEXT)));
		// The date and time setters run last, so their parsing overwrites the defaults above only
		// when it succeeds.
		setMessageDate(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_DATE)));
		setMessageTime(cursor.getString(cursor
				.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TIME)));
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getHolidayId() {
		return holidayId;
	}

	public int getHours() {
		return hours;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public String getMessageText() {
		return messageText;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public int getMessageYear() {
		return year;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getMonthOfYear() {
		return monthOfYear;
	}

	public int getNotificationFrequency() {
		return notificationFrequency;
	}

	public boolean isAction() {
		return action;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setAction(final boolean action) {
		this.action = action;
	}

	public void setHolidayId(final int holidayId) {
		this.holidayId = holidayId;
	}

	/**
	 * Expects month first, then day, separated by a dot. For example "12.25" gives monthOfYear 12
	 * and dayOfMonth 25. A missing part comes back from split as null, and parseInt rejects it
	 * with NumberFormatException. If the month parses but the day does not, the new month is kept
	 * along with the old day. The raw string is stored whether or not parsing succeeds.
	 */
	public void setMessageDate(final String messageDate) {
		this.messageDate = messageDate;

		try {
			final String[] date = StringUtil.split(messageDate, ".", 2);
			monthOfYear = Integer.parseInt(date[0]);
			dayOfMonth = Integer.parseInt(date[1]);
		} catch (final NumberFormatException ex) {
			Log.e(TAG, "Error from parse time", ex);
		}
	}

	public void setMessageText(final String messageText) {
		this.messageText = messageText;
	}

	/**
	 * Uses the same dot-separated format as the date, hours first. For example "9.30" gives hours
	 * 9 and minutes 30. On a parse failure the earlier hours and minutes stay, as in
	 * setMessageDate.
	 */
	public void setMessageTime(final String messageTime) {
		this.messageTime = messageTime;

		try {
			final String[] time = StringUtil.split(messageTime, ".", 2);
			hours = Integer.parseInt(time[0]);
			minutes = Integer.parseInt(time[1]);
		} catch (final NumberFormatException ex) {
			Log.e(TAG, "Error from parse time", ex);
		}
	}

	public void setMessageYear(final int year) {
		this.year = year;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public void setNotificationFrequency(final int notificationFrequency) {
		this.notificationFrequency = notificationFrequency;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MessageModel [action=");
		builder.append(action);
		builder.append(", dayOfMonth=");
		builder.append(dayOfMonth);
		builder.append(", holidayId=");
		builder.append(holidayId);
		builder.append(", hours=");
		builder.append(hours);
		builder.append(", messageDate=");
		builder.append(messageDate);
		builder.append(", messageText=");
		builder.append(messageText);
		builder.append(", messageTime=");
		builder.append(messageTime);
		builder.append(", minutes=");
		builder.append(minutes);
		builder.append(", monthOfYear=");
		builder.append(monthOfYear);
		builder.append(", notification=");
		builder.append(notification);
		builder.append(", notificationFrequency=");
		builder.append(notificationFrequency);
		builder.append(", year=");
		builder.append(year);
		builder.append("]");
		return builder.toString();
	}
}
