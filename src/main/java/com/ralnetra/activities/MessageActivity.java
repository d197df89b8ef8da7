/*
 * Creates or edits a message or reminder attached to a holiday; the intent action, ACTION_CREATE
 * or ACTION_EDIT, selects the mode. onCreate binds the views and sets defaults, then readFromDB
 * overwrites them from the stored message and holiday. Phone numbers come back from the contact
 * picker and remover activities through onActivityResult and are rendered by showNumbers. Save
 * runs writeToDB, which inserts the holiday first when creating, then stores the message and the
 * number list, and finally starts NotificationService. Remove cancels both alarms for the message
 * and deletes its contact, message and holiday rows.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnetra.R;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.models.CongratulationModel;
import com.ralnetra.models.MessageModel;
import com.ralnetra.sevices.NotificationService;
import com.ralnetra.utils.PreferenceUtil;
import com.ralnetra.utils.StringUtil;
import com.ralnetra.values.ExtraKey;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This activity is used for adding and editing "message or reminder".
 * 
 */
public class MessageActivity extends Activity {
	private static final String TAG = MessageActivity.class.getSimpleName();
	private static final boolean LOGV = false;

	/**
	 * Adding "message" to holiday.
	 */
	public static final String ACTION_CREATE = "com.ralnetra.activities.action.CreateMessage";

	/**
	 * Updating "message" to holiday.
	 */
	public static final String ACTION_EDIT = "com.ralnetra.activities.action.EditMessage";

	/**
	 * It is used as a request code of adding contacts.
	 */
	public static final int REQ_ADD_CONTACTS = 0;

	/**
	 * It is used as a request code of a choice photo.
	 */
	public static final int REQ_IMAGES = 1;

	/**
	 * It is used as a request code of removing contacts.
	 */
	public static final int REQ_REMOVE_CONTACTS = 2;

	private TextView mTvHolidayName;
	private EditText mEtHolidayName;
	private Spinner mSprFrequency;
	private CheckBox mCbReminder;
	private TextView mTvNumbers;
	private EditText mEtNumbers;
	private EditText mEtMessage;
	private DatePicker mDpHolidayDate;
	private TimePicker mTpHolidayTime;

	/**
	 * Taken from the HOLIDAY_ID extra, -1 when absent. When creating, writeToDB replaces it with
	 * the id returned by the insert.
	 */
	private int mHolidayId;

	private CongratulationModel congratulationModel = null;
	/**
	 * Loaded by readFromDB and null if nothing is stored. writeToDB reuses a loaded model, so
	 * saving an edit updates it rather than building a new one.
	 */
	private MessageModel messageModel = null;

	/**
	 * There are onClick actions from buttons: add phone numbers,
	 * add photo, save, remove.
	 * @param btn the clicked button
	 */
	public void btnOnClick(View btn) {

		switch (btn.getId()) {
		case R.id.btnMessageActivity_findPhoneNumbers:
			Intent intent = new Intent();
			// Turns the shown text back into numbers: " tel: 123, 456" becomes "123,456" and then
			// {"123", "456"}. Empty text gives a single empty string.
			String[] num = mTvNumbers.getText().toString().replace("tel:", "")
					.replace(" ", "").split(",");
			ArrayList<String> comparingList = StringUtil.getArrayList(num);

			// Both column types are the phone number, so contacts are compared and returned as
			// numbers. The numbers already shown travel along as the comparing list.
			intent.putExtra(PickContactsActivity.EXTRA_COMPARING_COLUMN_TYPE,
					CommonDataKinds.Phone.NUMBER);
			intent.putExtra(PickContactsActivity.EXTRA_RETURN_COLUMN_TYPE,
					CommonDataKinds.Phone.NUMBER);
			intent.putExtra(PickContactsActivity.EXTRA_COMPARING_LIST, comparingList);
			intent.setClass(this, PickContactsActivity.class);

			startActivityForResult(intent, REQ_ADD_CONTACTS);
			break;
		case R.id.btnMessageActivity_addImage:
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			// For the picked image, onActivityResult only reads and logs a file path.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_IMAGES);
			break;
		case R.id.btnMessageActivity_save:
			// The rows are written before NotificationService is started.
			writeToDB();
			finish();
			
			// Starting the notification service.
			startService(new Intent(this, NotificationService.class));
			break;
		case R.id.btnMessageActivity_remove: {
			// Only a message loaded from the database with a real holiday id is removed; otherwise
			// the screen just closes. Alarms are cancelled first, from the same model that builds
			// their pending intents, and then the rows are deleted.
			if ((messageModel != null) && (messageModel.getHolidayId() != -1)){				
				AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
				mgr.cancel(NotificationService.getSMSPendingIntent(getBaseContext(), messageModel));
				mgr.cancel(NotificationService.getNotifyPendingIntent(getBaseContext(), messageModel));
				
				DBController.deleteContacts(this, messageModel.getHolidayId());
                DBController.deleteMessage(this, messageModel.getHolidayId());
                DBController.deleteHolidayToDB(getBaseContext(), messageModel.getHolidayId(), -1);
			}
			finish();
		}
			break;
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) {
		// Cancelled results are ignored. Both contact screens return a full list, which replaces
		// the numbers shown.
		if (resCode == Activity.RESULT_OK) {
			switch (reqCode) {
			case REQ_ADD_CONTACTS:
				ArrayList<String> ret = intent.getStringArrayListExtra(PickContactsActivity.EXTRA_RETURN_LIST);

				showNumbers(ret);
				break;
			case REQ_IMAGES:
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(intent.getData(), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);

					// The "_data" column holds the file path; the path is only logged. A provider
					// without that column, or with no cursor, gives no path.
					if (cursor != null && cursor.moveToFirst()) {
						String filePath = cursor.getString(0);
						Log.v(TAG, "file path=" + filePath);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "Failed to read the picture path.", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			case REQ_REMOVE_CONTACTS:
				ret = intent.getStringArrayListExtra(DeletePickedContactsActivity.EXTRA_RETURN_LIST);
						
				showNumbers(ret);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Intent intent = getIntent();

		// -1 means no stored holiday, so readFromDB loads nothing.
		mHolidayId = intent.getIntExtra(ExtraKey.HOLIDAY_ID, -1);
		setContentView(R.layout.ac_message_activity);

		mEtHolidayName = (EditText) findViewById(R.id.etMessageActivity_holidayName);
		mEtNumbers = (EditText) findViewById(R.id.etMessageActivity_phoneNumbers);
		mEtMessage = (EditText) findViewById(R.id.etMessageActivity_message);
		mTvHolidayName = (TextView) findViewById(R.id.tvMessageActivity_holidayName);
		mTvNumbers = (TextView) findViewById(R.id.tvMessageActivity_numbers);
		mSprFrequency = (Spinner) findViewById(R.id.sprMessageActivity_frequency);
		mCbReminder = (CheckBox) findViewById(R.id.cbMessageActivity_reminder);
		mDpHolidayDate = (DatePicker) findViewById(R.id.dpMessageActivity_date);
		mTpHolidayTime = (TimePicker) findViewById(R.id.tpMessageActivity_time);

		// A planner entry starts with an empty message; the default type is my holidays.
		if (getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS) == DatabaseContract.Congratulations.TYPE_PLANNER) {
			mEtMessage.setText("");
		}

		// Tapping the shown numbers opens the remover with the current list; its answer arrives as
		// REQ_REMOVE_CONTACTS.
		mTvNumbers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				String[] num = mTvNumbers.getText().toString().replace("tel:", "")
						.replace(" ", "").split(",");
				ArrayList<String> comparingList = StringUtil.getArrayList(num);

				intent.putExtra(DeletePickedContactsActivity.EXTRA_COMPARING_LIST, comparingList);
				intent.setClass(getBaseContext(), DeletePickedContactsActivity.class);

				startActivityForResult(intent, REQ_REMOVE_CONTACTS);
			}
		});

		// The "#X" in the checkbox label becomes the reminder-days preference, or "2" if it is
		// unset.
		mCbReminder.setText(getString(R.string.cbMessageActivity_reminder).replace("#X",
				PreferenceUtil.getString(this, getString(R.string.etPreferencesActivity_reminderDaysKey), "2")));

		// In edit mode, clears the notification posted under this holiday id. It also hides the
		// name field, because readFromDB shows the stored name as a label.
		if (intent.getAction().equals(ACTION_EDIT)) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(mHolidayId);
			mEtHolidayName.setVisibility(View.GONE);
		}

		// When creating with a name extra, the name fills the hidden edit field, which writeToDB
		// uses for the inserted holiday, and also the label. Without the extra, the field stays
		// visible for typing.
		if (intent.getAction().equals(ACTION_CREATE)) {
			if (intent.getCharSequenceExtra(ExtraKey.HOLIDAY_NAME) != null) {
				mEtHolidayName.setText(intent
						.getCharSequenceExtra(ExtraKey.HOLIDAY_NAME));
				mEtHolidayName.setVisibility(View.GONE);
				mTvHolidayName.setText(intent
						.getCharSequenceExtra(ExtraKey.HOLIDAY_NAME));
			}
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(),
				R.array.sprMessageActivity_frequency, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSprFrequency.setAdapter(adapter);
		// Defaults to the last frequency entry; readFromDB replaces this for a stored message.
		mSprFrequency.setSelection(getResources().getStringArray(R.array.sprMessageActivity_frequency).length - 1);

		// time
		mTpHolidayTime.setCurrentHour(10);
		mTpHolidayTime.setCurrentMinute(0);

		// Called last so that stored values replace every default set above.
		readFromDB();
	}

	/**
	 * Reading data from local DB. These data match with current holidays.
	 */
	private void readFromDB() {
		if (mHolidayId != -1) {			
			messageModel = DBController.readMessageModel(getApplicationContext(), mHolidayId);

			if (messageModel != null) {				
				// With a stored message, contacts, text, frequency, reminder flag, date and time
				// all come from the database.
				showNumbers(DBController.readContacts(getApplicationContext(), mHolidayId));
				mEtMessage.setText(messageModel.getMessageText());
				mSprFrequency.setSelection(messageModel.getNotificationFrequency());
				mCbReminder.setChecked(messageModel.isNotification());
				setDate(messageModel.getMessageDate(), messageModel.getMessageYear());
				
				// Runs after setDate and wins over it. The model's month is 1-based, so 1 is
				// subtracted for the picker.
				mDpHolidayDate.updateDate(messageModel.getMessageYear(), 
						messageModel.getMonthOfYear() - 1, 
						messageModel.getDayOfMonth());
				
				mTpHolidayTime.setCurrentHour(messageModel.getHours());
				mTpHolidayTime.setCurrentMinute(messageModel.getMinutes());
			}

			// The holiday supplies the name label. Without a stored message, its date sets the
			// picker in the current year.
			congratulationModel = DBController.readCongratulationModel(getApplicationContext(), mHolidayId);
			
			if (congratulationModel != null) {
				mTvHolidayName.setText(congratulationModel.getHolidayName());
								
				if (messageModel == null) {
					setDate(congratulationModel.getHolidayDate(), Calendar.getInstance().get(Calendar.YEAR));
				}
			}
		}
	}

    /**
     * Setting the date to DatePicker.
     * @param holidayDate Date of a current holiday.
     * @param year Year of a current holiday.
     */
	private void setDate(String holidayDate, int year) {
		try {
			// Dates are month first, as writeToDB writes them: "3.8" gives updateDate(year, 2, 8),
			// which is 8 March. A string without "." leaves the picker unchanged, and non-numeric
			// parts are only logged.
			if (holidayDate != null && holidayDate.contains(".")){
				final String[] date = StringUtil.split(holidayDate, ".", 2);

				mDpHolidayDate.updateDate(year, Integer.parseInt(date[0]) - 1, Integer.parseInt(date[1]));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "Parse date problem holidayDate=" + holidayDate, e);
		}
	}
	
	/**
	 * Strips each number with trim and removes '-', spaces and parentheses. It keeps only numbers
	 * that pass isTelNumber and have more than two characters, joined after " tel: " with ", ".
	 * For example, "(123) 45-6" becomes "123456" and "7" is dropped, giving " tel: 123456". The
	 * view is made visible even when nothing is kept.
	 */
	private void showNumbers(ArrayList<String> numbers) {
		final StringBuilder num = new StringBuilder();
		boolean comma = false;
		
		for (String n : numbers) {
			
			n = n.trim();
			n = n.replace("-", "");
			n = n.replace(" ", "");
			n = n.replace("(", "");
			n = n.replace(")", "");

			if (StringUtil.isTelNumber(n) && (n.length() > 2)) {
				
				if (comma) {
					num.append(", ");
				} else {
					num.append(" tel: ");
					comma = true;
				}

				num.append(n);
			}
		}
		
		mTvNumbers.setVisibility(View.VISIBLE);
		mTvNumbers.setText(num.toString());
	}
	
	/**
	 * Saving message about greeting to DB.
	 */
	private void writeToDB() {		
		// DatePicker months are zero-based, hence +1, and there is no padding: 8 March becomes
		// "3.8".
		final String date = String.format("%d.%d", mDpHolidayDate.getMonth() + 1, mDpHolidayDate.getDayOfMonth());

		// Creating inserts the holiday first to obtain its id. A -1 from the insert skips writing
		// the message and contacts.
		if (getIntent().getAction().equals(ACTION_CREATE)) {
			mHolidayId = DBController.insertHolidayToDB(getApplicationContext(), 
					mEtHolidayName.getText().toString(), "", date,
					getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS), -1);
		}

		if (mHolidayId != -1) {
						
			if (messageModel == null) {
				messageModel = new MessageModel();
			}
			
			messageModel.setMessageText(mEtMessage.getText().toString());
			messageModel.setMessageYear(mDpHolidayDate.getYear());
			messageModel.setNotificationFrequency(mSprFrequency.getSelectedItemPosition());
			messageModel.setNotification(mCbReminder.isChecked());
			messageModel.setMessageDate(date);
			// Time is stored as hour.minute without padding: 9:05 becomes "9.5".
			messageModel.setMessageTime(mTpHolidayTime.getCurrentHour() + "." + mTpHolidayTime.getCurrentMinute());
			messageModel.setHolidayId(mHolidayId);
			
			DBController.writeMessageModel(getApplicationContext(), messageModel);

			// Joins shown and typed numbers. " tel: 123, 456" plus typed "789" gives "  123, 456,
			// 789", split at commas with the spaces kept. With nothing shown only the typed text
			// is used, and typing nothing adds nothing.
			String numbers = mTvNumbers.getText().toString().replace("tel:", "");

			if (numbers.equals("")) {
				numbers = mEtNumbers.getText().toString();
			} else {
				numbers += (mEtNumbers.getText().toString().trim().length() == 0) ? "" : ", "
						+ mEtNumbers.getText().toString();
			}

			String[] numbersStr = numbers.split(",");
			ArrayList<String> numbersArrayList = StringUtil.getArrayList(numbersStr);

			DBController.writeContacts(getApplicationContext(), mHolidayId, numbersArrayList);
		}		
		
		// For planner entries, DBController.setAction is called with true for the holiday id.
		if (getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS) == DatabaseContract.Congratulations.TYPE_PLANNER) {
			DBController.setAction(getBaseContext(), true, mHolidayId);
		}
	}
}
