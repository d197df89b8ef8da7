/*
 * Posts a status-bar reminder for one holiday when a broadcast carrying its id arrives. The id
 * selects the stored message and congratulation through DBController, and a preference sets how
 * many days ahead the notification's timestamp is placed. Tapping the notification opens the
 * message editor for that holiday.
 */
package com.ralnetra.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.ralnetra.R;
import com.ralnetra.activities.MessageActivity;
import com.ralnetra.controllers.DBController;
import com.ralnetra.models.CongratulationModel;
import com.ralnetra.models.MessageModel;
import com.ralnetra.utils.PreferenceUtil;
import com.ralnetra.values.ExtraKey;

public class NotificationSenderBroadcast extends BroadcastReceiver {
	
	
	private static final String TAG = NotificationSenderBroadcast.class.getSimpleName();
	
	private static final boolean LOGV = false;
	
	
	public static String EXTRA_HOLIDAY_ID = "extra_holiday_id";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// -1 marks an intent without a holiday id, and such broadcasts post nothing.
		int holidayId = intent.getIntExtra(EXTRA_HOLIDAY_ID, -1);
		
		if (holidayId != -1) {
		
			MessageModel message = DBController.readMessageModel(context, holidayId);
			
			if (message != null)
			{
				CongratulationModel congrModel = DBController.readCongratulationModel(context, message.getHolidayId());
				
				String holidayName = congrModel.getHolidayName();
				
				// Two days is used both when the preference is unset and when its stored value
				// fails to parse as an integer.
				int days = 2;
				try {
					days = Integer.parseInt(PreferenceUtil.getString(context, context.getString(R.string.etPreferencesActivity_reminderDaysKey), "2"));
				} catch (NumberFormatException ex) {
					Log.e(TAG, "Reminder days is not a number", ex);
				}
				
				// The timestamp lies the given number of days after now; with days = 2 it is now
				// plus 172,800,000 ms.
				Notification notification = new Notification(R.drawable.ic_notification, holidayName, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * days);
				
				Intent i = new Intent();
				
				i.setAction(MessageActivity.ACTION_EDIT);
				i.putExtra(ExtraKey.HOLIDAY_ID, message.getHolidayId());
				// Using the holiday id as the request code keeps a separate PendingIntent for each
				// holiday.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context,
						message.getHolidayId(),
						i,
						PendingIntent.FLAG_ONE_SHOT
				);
				
				notification.setLatestEventInfo(context, context.getText(R.string.ttlStatusBar), holidayName, contentIntent);
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Posting under the holiday id replaces an earlier notification for the same
				// holiday instead of adding a second one.
				notificationManager.notify(message.getHolidayId(), notification);
			}
		}
	}
}
