/*
 * Binds planner rows from a cursor owned by the caller to list items showing recipient, frequency
 * label and next occurrence. getView moves the cursor to the requested row, then getRecipient,
 * getFrequency and getOccurrence all read that same row, so they rely on the cursor being
 * positioned first. The recipient is looked up in the system contacts on every bind. The
 * occurrence is computed from the date, time, year and frequency columns against the current
 * clock.
 */
package com.ralnetra.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.database.DatabaseContract.Contacts.ContactsColumns;
import com.ralnetra.database.DatabaseContract.Messenger.MessengerColumns;
import com.ralnetra.models.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlannerAdapter extends BaseAdapter {
	
	private final Context mContext;
	/**
	 * The activity closes and replaces this cursor; the adapter never closes it.
	 */
	private final Cursor mCursor;
	
	public PlannerAdapter(Context context, Cursor cursor) {
		mCursor = cursor;
        mContext = context;
	}
	
	/**
	 * Returns the display name of the first contact, by localized name order, whose phone number
	 * matches exactly, or the number itself when none matches.
	 */
	private String getContactName(String number) {
    	String contactName = number;
    	Uri uri = ContactsContract.Data.CONTENT_URI;
    	String[] projection = { ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
    	String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
    	String selectionArgs[] = { number };
		String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
		}
		cursor.close();
    	return contactName;
    }
	
	public int getCount() {
        return mCursor.getCount();
    }

    /**
     * Returns the shared cursor moved to the row, so the result is only valid until the next move.
     */
    public Object getItem(int position) {
    	mCursor.moveToPosition(position);
        return mCursor;
    }

    public long getItemId(int position) {
        // The id is the row's congratulation id, which the activity passes on as the holiday id;
        // an out-of-range position gives -1.
        return (mCursor.moveToPosition(position)) ? mCursor.getLong(mCursor.getColumnIndexOrThrow(ContactsColumns.CONGRATULATION_ID)) : -1;
    }
    
    private String getRecipient(Cursor cursor) {
    	return getContactName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.NUMBER)));
    }
    
    private String getOccurrence(Cursor cursor) {
    	// Placeholder kept for an inactive entry or a one-time date already past.
    	String dateTime = "---------------";
    	MessageModel messageModel = new MessageModel();
    	messageModel.setMessageDate(cursor.getString(cursor.getColumnIndexOrThrow(MessengerColumns.MESSAGE_DATE)));
    	messageModel.setMessageTime(cursor.getString(cursor.getColumnIndexOrThrow(MessengerColumns.MESSAGE_TIME)));
    	messageModel.setMessageYear(cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.MESSAGE_YEAR)));
    	messageModel.setNotificationFrequency(cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.FREQUENCY)));
    	messageModel.setAction(cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.ACTION)) == 1);
    	if (messageModel.isAction()) {
    		Calendar c = Calendar.getInstance();
    		c.add(Calendar.MONTH, 1);
    		// Span of the next calendar month from now, e.g. 31 days when now is 15 January; a
    		// monthly repeat adds this fixed length at every step.
    		long month = c.getTimeInMillis() - System.currentTimeMillis();
    		c.add(Calendar.MONTH, -1);
    		// Undo the month, then measure one calendar year ahead, 365 or 366 days.
    		c.add(Calendar.YEAR, 1);
    		long year = c.getTimeInMillis() - System.currentTimeMillis();
    		// repeat intervals in milliseconds, indexed by the notification frequency setting
    		long[] frequency = new long[] {
    			DateUtils.HOUR_IN_MILLIS,
    			DateUtils.HOUR_IN_MILLIS * 3,
    			DateUtils.HOUR_IN_MILLIS * 8,
    			DateUtils.HOUR_IN_MILLIS * 12,
    			DateUtils.DAY_IN_MILLIS,
    			DateUtils.WEEK_IN_MILLIS,
    			month,
    			year
    		};
    		
			// Reset to now before setting fields, so seconds and milliseconds stay those of the
			// current time.
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, messageModel.getHours());
			c.set(Calendar.MINUTE, messageModel.getMinutes());
			// Calendar months count from zero, so a stored month 3 becomes index 2.
			c.set(Calendar.MONTH, messageModel.getMonthOfYear() - 1);
			c.set(Calendar.DAY_OF_MONTH, messageModel.getDayOfMonth());
			c.set(Calendar.YEAR, messageModel.getMessageYear());
			
			long holidayTime = c.getTimeInMillis();
			// An index past the end of the table is treated as a single, non-repeating occurrence.
			if (messageModel.getNotificationFrequency() < frequency.length) {
				// advance to the next occurrence in the future
				while(holidayTime < System.currentTimeMillis()) {
					holidayTime += frequency[messageModel.getNotificationFrequency()];
				}
				dateTime = new SimpleDateFormat("dd.MM.yyyy:HH.mm").format(new Date(holidayTime));
			} else {
				if (holidayTime > System.currentTimeMillis()) {
					dateTime = new SimpleDateFormat("dd.MM.yyyy:HH.mm").format(new Date(holidayTime));
				}
			}
    	}
    	
    	return dateTime;
    }
    
    private String getFrequency(Cursor cursor) {
    	String[] items = mContext.getResources().getStringArray(R.array.sprMessageActivity_frequency);
    	// The frequency column indexes the label array, the same index getOccurrence uses for its
    	// interval table.
    	return items[cursor.getInt(cursor.getColumnIndexOrThrow(MessengerColumns.FREQUENCY))];
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adpr_planner_activity_adapter, parent, false);
		}
		
		LinearLayout llAdprPlannerActivityRoot = (LinearLayout) convertView.findViewById(R.id.llAdprPlannerActivity_root);
		TextView tvAdprPlannerActivityRecipient = (TextView) llAdprPlannerActivityRoot.findViewById(R.id.tvAdprPlannerActivity_recipientValue);
		TextView tvAdprPlannerActivityOccurence = (TextView) llAdprPlannerActivityRoot.findViewById(R.id.tvAdprPlannerActivity_occurrenceValue);
		TextView tvAdprPlannerActivityFrequency = (TextView) llAdprPlannerActivityRoot.findViewById(R.id.tvAdprPlannerActivity_frequencyValue);
		
		// If the position is out of range, a recycled view keeps the text it already held.
		if (mCursor.moveToPosition(position)) {
			tvAdprPlannerActivityRecipient.setText(getRecipient(mCursor));
			tvAdprPlannerActivityFrequency.setText(getFrequency(mCursor));
			tvAdprPlannerActivityOccurence.setText(getOccurrence(mCursor));
		}
		
		return llAdprPlannerActivityRoot;
	}
	
}
