/*
 * Shows a list of entries for one congratulation type read from the content provider, optionally
 * limited to one month, or runs a holiday search as the user types. onCreate sets up the views and
 * item listeners. For the all-holidays and search modes the list is filled once in onCreate; for
 * every other type it is filled on each onStart, so edits made on other screens show on return. A
 * long press copies the row's fields into member fields and shows a dialog whose button handler
 * later reads them, either to add the holiday to the selected type or to delete it with its
 * message and alarms. A tap opens the description screen or the message editor.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.adapters.TableCheckedCursorAdapter;
import com.ralnetra.adapters.TableCursorAdapter;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.ralnetra.models.MessageModel;
import com.ralnetra.sevices.NotificationService;
import com.ralnetra.utils.DateUtil;
import com.ralnetra.values.ExtraKey;

/**
 * Lists holidays or messages for one congratulation type, optionally narrowed to a month, or runs
 * a free-text holiday search when started with ACTION_SEARCH_HOLIDAY. Long press opens an add or
 * remove dialog; a tap opens a description or the message editor.
 */
public class CongratulationsActivity extends Activity {
	
	private static final String TAG = CongratulationsActivity.class.getSimpleName();
	private static final boolean LOGV = false;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, which builds each dialog only
	 * the first time its id is shown.
	 */
	private static final int IDD_ADD_TO_SELECTED = 0;
	private static final int IDD_REMOVE_HOLIDAY = 1;
	
	public static final String ACTION_SHOW_ALL = "com.ralnetra.activities.action.ShowAll";
	public static final String ACTION_SEARCH_HOLIDAY = "com.ralnetra.activities.action.SearchHoliday";
	
	private TextView mTvTitle;
	private ListView mLvCongratulations;
	
	private int mTypeId;
	/**
	 * Zero-based month index, used directly as an index into mMonths; -1 means no month filter.
	 * The query methods add one to it for a moment to form the two-digit month prefix.
	 */
	private int mMonthId;
	
	private String[] mMonths;

	/**
	 * Row fields captured by the long-press handler. The dialog handlers read them when a button
	 * is pressed, because a cached dialog is built once and has no row of its own.
	 */
	private int mHolidayId;
	private String mHolidayName;
	private String mHolidayDate;
	private String mHolidayDescription;
	/**
	 * Cursor the list currently shows; each query replaces it and onDestroy closes the last one.
	 */
	private Cursor mCursor;
	private EditText mEtSearch;
	
    /**
     * Builds the confirm dialog that copies the long-pressed holiday into TYPE_SELECTED_HOLIDAYS.
     * The insert reads the member fields at click time, so one cached dialog serves every row;
     * "No" only closes it.
     */
    private AlertDialog addToSelectedDialog() {
        final CongratulationsActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.btnHolidayDescriptionActivity_addToSelected)
                .setCancelable(false)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                   	 	DBController.insertHolidayToDB(activity, mHolidayName,mHolidayDescription,DateUtil.convertCheckedDDMMIntoMMDD(mHolidayDate),DatabaseContract.Congratulations.TYPE_SELECTED_HOLIDAYS,-1);
                   	 	
                   	 	dismissDialog(IDD_ADD_TO_SELECTED);
                    }
                })
                .setNegativeButton(R.string.btnNo,null);
		return builder.create();
	}

	/**
	 * Click handler for the new-notification button. It starts the message editor in create mode
	 * by action alone, passing on this screen's type id, or TYPE_MY_HOLIDAYS if the intent carried
	 * none.
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnCongratulationsActivity_newNotification:
			Intent messageIntent = new Intent();
			messageIntent.putExtra(ExtraKey.HOLIDAY_TYPE_ID, getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS));
		    messageIntent.setAction(MessageActivity.ACTION_CREATE);	
			startActivity(messageIntent);
		break;
		}
		
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ac_congratulations_activity);
		
		mTvTitle = (TextView) findViewById(R.id.tvCongratulationsActivity_congratulations);
		mMonths = getResources().getStringArray(R.array.lvMonthActivity_months);
		
		mEtSearch = (EditText)findViewById(R.id.etCongratulationsActivity_search);
		InputFilter[] filterArray = new InputFilter[1];
		// Runs a full search query on every edit of the search box, always against
		// TYPE_ALL_HOLIDAYS. Returning source leaves the typed text unchanged.
		filterArray[0] = new InputFilter()
		{
		    public CharSequence filter(CharSequence source, int start, int end,
		    Spanned dest, int dstart, int dend)
		    {
		    	try {
			    	// The filter runs before the edit is applied, so the query text is rebuilt
			    	// as it will be: the text before dstart, the new chars, then the text after
			    	// dend. An out-of-range subsequence is logged and the input is still accepted.
			    	showSearch(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
			    			   + dest.subSequence(dend, dest.length()), DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS);
				} catch (IndexOutOfBoundsException e) {
					Log.e(TAG, "Error to filterin in input filter.", e);
				}
				return source;
		    }
		};
		mEtSearch.setFilters(filterArray);
		
		
		Intent intent = getIntent();
		// A missing type gives -1, which makes showByType finish the activity; a missing month
		// gives -1, meaning the whole year.
		mTypeId = intent.getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, -1);
		mMonthId = intent.getIntExtra(ExtraKey.MONTH_ID, -1);
		
		// These two types are only listed here, so the button for creating a new entry is hidden
		// for them.
		if( mTypeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS || mTypeId == DatabaseContract.Congratulations.TYPE_SELECTED_HOLIDAYS ) {
			findViewById(R.id.btnCongratulationsActivity_newNotification).setVisibility(View.GONE);
		}
		
		mLvCongratulations = (ListView) findViewById(R.id.lvCongratulationsActivity_congratulations);
		mLvCongratulations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adView, View target, int position, long id) {
				// moveToPosition returns false if the row is no longer there, and then nothing is
				// stored and no dialog opens.
				if (mCursor.moveToPosition(position)) {
					mHolidayId = mCursor.getInt(mCursor
							.getColumnIndex(DatabaseContract.Congratulations._ID));
					mHolidayName = mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.NAME));
					mHolidayDate = DateUtil.convertCheckedDDMMIntoMMDD(mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.DATE)));
					mHolidayDescription = mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.DESCRIPTION));

					// Search results always come from all holidays, so they get the add dialog
					// just like the all-holidays list; every other type gets the remove dialog.
					if (mTypeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS || ACTION_SEARCH_HOLIDAY.equals(getIntent().getAction())) {
						showDialog(IDD_ADD_TO_SELECTED);
					} else {
						showDialog(IDD_REMOVE_HOLIDAY);
					}
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
			
		});

		mLvCongratulations.setOnItemClickListener(
		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adView, View target,int position, long id) {
				if (mCursor.moveToPosition(position)) {
					String holidayName = mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.NAME));
					String holidayDate = mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.DATE));
					String holidayDescription = mCursor.getString(mCursor
							.getColumnIndex(CongratulationsColumns.DESCRIPTION));

					if (mTypeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS || ACTION_SEARCH_HOLIDAY.equals(getIntent().getAction())) {
						openDescription(mCursor.getInt(mCursor
								.getColumnIndex(DatabaseContract.Congratulations._ID)),
								holidayName, holidayDate, holidayDescription);
					} else {
						openMessageActivity(mCursor.getInt(mCursor
								.getColumnIndex(DatabaseContract.Congratulations._ID)));
					}
				}
			}
		});
		
		// Lists that this screen cannot change are queried once here. All other types are queried
		// in onStart instead, so each mode is loaded from exactly one place.
		if (getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS) == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS || ACTION_SEARCH_HOLIDAY.equals(getIntent().getAction())) {
			showlist();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
	    switch (id) {
	        case IDD_ADD_TO_SELECTED:
	    	    dialog = addToSelectedDialog();
	            break;
	        case IDD_REMOVE_HOLIDAY:
	        	dialog = removeHolidayDialog();
	            break;
	    }
	    return dialog;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is still null if no query ran, for example when showByType finished the
		// activity early.
		if (mCursor != null) {
			mCursor.close();
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// The exact inverse of the check in onCreate. Example: a missing type extra defaults to
		// TYPE_MY_HOLIDAYS here, so showlist runs, and showByType then finishes because mTypeId is
		// -1.
		if (getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS) != DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS && !ACTION_SEARCH_HOLIDAY.equals(getIntent().getAction())) {
			showlist();
		}
	}

	/**
	 * Open holiday description activity.
	 */
	private void openDescription(int id, String name, String date,
			String description) {
		Log.v(TAG, "open list");

		Intent intent = new Intent();
		intent.putExtra(ExtraKey.HOLIDAY_ID, id);
		intent.putExtra(ExtraKey.HOLIDAY_NAME, name);
		intent.putExtra(ExtraKey.HOLIDAY_DATE, date);
		intent.putExtra(ExtraKey.HOLIDAY_DESCRIPTION, description);

		intent.setClass(this, HolidayDescriptionActivity.class);
		startActivity(intent);
	}

	/**
	 * Open the message activity for editing.
	 */
	private void openMessageActivity(int id) {
		Log.v(TAG, "open message activity");
		Intent intent = new Intent();
		intent.putExtra(ExtraKey.HOLIDAY_ID, id);
		intent.setAction(MessageActivity.ACTION_EDIT);

		startActivity(intent);
	}
    
	/**
	 * Builds the confirm dialog that deletes the long-pressed entry. On "Yes" it first cancels
	 * both alarms scheduled for the entry's message, if there is one, so that none fires for a
	 * deleted entry. It then deletes the message and the holiday.
	 */
	private AlertDialog removeHolidayDialog() {
        final CongratulationsActivity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ttlDialogRemove)
                .setCancelable(false)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                   	 	MessageModel message = DBController.readMessageModel(activity, mHolidayId);
                   	 	if(message !=null) {
	                   	 	AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
	                   	 	am.cancel(NotificationService.getSMSPendingIntent(getBaseContext(),message));
							am.cancel(NotificationService.getNotifyPendingIntent(getBaseContext(),message));
                   	 	}
                   	 	DBController.readContacts(activity, mHolidayId);
                   	 	
                   	 	DBController.deleteMessage(activity, mHolidayId);
                   	 	DBController.deleteHolidayToDB(activity, mHolidayId, -1);
                   	 	// Re-querying removes the deleted row from the list.
                   	 	showlist();
	                    dismissDialog(IDD_REMOVE_HOLIDAY);
                    }
                })
                .setNegativeButton(R.string.btnNo,null);
		return builder.create();
	}

	/**
	 * Builds the query for the current type from the type id, plus the language for
	 * TYPE_ALL_HOLIDAYS, plus a date range when a month is set, and binds the matching adapter.
	 * Dates are compared as text, so the month must be zero-padded.
	 */
	private void showByType() {
		if(mTypeId == -1 ) {
			finish();
		} else {
			StringBuilder selection = new StringBuilder();
			selection.append(CongratulationsColumns.CONGRATULATION_TYPE_ID);
			selection.append("=?");
			String[] selectionArgs;
			// Preinstalled holidays are filtered by language as well
			if (mTypeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS) {
				selection.append(" AND " + CongratulationsColumns.LANGUAGE);
				selection.append("=?");
				if(mMonthId != -1) {
					mTvTitle.setText(mMonths[mMonthId]);
					// Example: index 2 becomes month 3, giving the range "03.01" to "03.31"; index
					// 11 gives "12.01" to "12.31". The index is restored afterwards, so repeated
					// calls from onStart do not shift the month.
					mMonthId++;
					selection.append(" AND " + CongratulationsColumns.DATE);
					selection.append(">=?" + " AND " + CongratulationsColumns.DATE);
					selection.append("<=?");
					
					
					selectionArgs = new String[4];
					selectionArgs[0] = String.valueOf(mTypeId);
					selectionArgs[1] = getString(R.string.language);
					selectionArgs[2] = mMonthId < 10? "0"+mMonthId+".01"
													:String.valueOf(mMonthId)+".01";
					selectionArgs[3] = mMonthId < 10? "0"+mMonthId+".31"
													: String.valueOf(mMonthId)+".31";
					mMonthId--;
				} else {
					mTvTitle.setText(getIntent().getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME));
					selectionArgs = new String[] { 
							String.valueOf(mTypeId),
							getString(R.string.language)};
				}
			} else {
				if(mMonthId != -1) {
					mTvTitle.setText(mMonths[mMonthId]);
					// Same range as above but without the language argument, so there are three
					// placeholders.
					mMonthId++;
					selection.append(" AND " + CongratulationsColumns.DATE);
					selection.append(">=?" + " AND " + CongratulationsColumns.DATE);
					selection.append("<=?");
					
					
					selectionArgs = new String[3];
					selectionArgs[0] = String.valueOf(mTypeId);
					selectionArgs[1] = mMonthId < 10? "0"+mMonthId+".01"
													: String.valueOf(mMonthId)+".01";
					selectionArgs[2] = mMonthId < 10? "0"+mMonthId+".31"
													: String.valueOf(mMonthId)+".31";
					mMonthId--;
				} else {
					mTvTitle.setText(getIntent().getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME));
					selectionArgs = new String[] { String.valueOf(mTypeId)};
				}
			}
			// managedQuery ties the cursor to the activity lifecycle.
			mCursor = managedQuery(DatabaseContract.Congratulations.CONTENT_URI, null, selection.toString(),
					selectionArgs, null);
			
			BaseAdapter adapter;
			// The all-holidays list shows name, date and description with the plain adapter. Other
			// types show name, date and action with the checked adapter. Each float array holds
			// one value per column name.
			if(mTypeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS) {
				adapter = new TableCursorAdapter(mCursor, getBaseContext(),
						new String[] {
						CongratulationsColumns.NAME,
						CongratulationsColumns.DATE,
						CongratulationsColumns.DESCRIPTION },
						new float[] { 0.15f, 0.45f, 0.5f });
			} else {
				adapter = new TableCheckedCursorAdapter(mCursor, getBaseContext(),
						new String[] {
						CongratulationsColumns.NAME,
						CongratulationsColumns.DATE,
						CongratulationsColumns.ACTION},
						new float[] { 0.2f, 0.4f, 0.4f });
			}
				
			
			mLvCongratulations.setAdapter(adapter);
			mLvCongratulations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	/**
	 * Show a list with objects
	 */
	private void showlist() {
		
		// Search mode hides the title and shows the search box instead.
		if(getIntent().getAction() != null && getIntent().getAction().equals(ACTION_SEARCH_HOLIDAY)) {
			mEtSearch.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
			// An absent search extra becomes "", so toLowerCase in showSearch is never called on a
			// null word.
			showSearch("".equals(getIntent().getStringExtra(ExtraKey.HOLIDAY_SEARCH)) || getIntent().getStringExtra(ExtraKey.HOLIDAY_SEARCH) ==null 
					? "" :getIntent().getStringExtra(ExtraKey.HOLIDAY_SEARCH),DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS);
		} else {
			showByType();
		}
	}

	/**
	 * Matches searchWord against the lower-cased search column or against the date, with the date
	 * text converted from day.month to the stored month.day order. The callers pass
	 * TYPE_ALL_HOLIDAYS, so only the preinstalled holidays are searched.
	 */
	private void showSearch(String searchWord, int holidayTypeId) {
        StringBuilder selection = new StringBuilder();
        selection.append(CongratulationsColumns.CONGRATULATION_TYPE_ID);
        selection.append("=?");
        String[] selectionArgs;
        
		findViewById(R.id.btnCongratulationsActivity_newNotification).setVisibility(View.GONE);
		
		selection.append(" AND " + CongratulationsColumns.LANGUAGE);
		selection.append("=?");
		
		selection.append(" AND (");
		selection.append(CongratulationsColumns.COLUMN_FOR_SEARCH);
		selection.append(" like ?");
		selection.append(" OR ");
		selection.append(CongratulationsColumns.DATE);
		selection.append(" like ?)");
		// Example: "Day" becomes "%day%", which matches any value containing "day".
		String searchPattern = "%" + searchWord.toLowerCase() + "%";
		String datePattern = "%" + DateUtil.convertDDMMIntoMMDD(searchWord) + "%";
        // The month is the same zero-based index as in showByType, with the same
        // add-one-and-restore step to form the range.
        if ( mMonthId != -1 ) {
                mTvTitle.setText(mMonths[mMonthId]);
                mMonthId++;
                selection.append( " AND " + CongratulationsColumns.DATE);
                selection.append( ">=?" + " AND " + CongratulationsColumns.DATE);
                selection.append( "<=?" );
        
        
                // Placeholders in order: type, language, search column, date, range start, range
                // end.
                selectionArgs = new String[ 6 ];
                selectionArgs[ 0 ] = String.valueOf( holidayTypeId );
                selectionArgs[ 1 ] = getString( R.string.language );
                selectionArgs[ 2 ] = searchPattern;
                selectionArgs[ 3 ] = datePattern;
                selectionArgs[ 4 ] = mMonthId < 10 ? "0" + mMonthId + ".01"
                        : String.valueOf( mMonthId ) + ".01";
                selectionArgs[ 5 ] = mMonthId < 10 ? "0" + mMonthId + ".31"
                        : String.valueOf( mMonthId ) + ".31";
                mMonthId--;
        } else {
                mTvTitle.setText(getIntent().getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME));
                selectionArgs = new String[] { String.valueOf(holidayTypeId),
                                getString(R.string.language), searchPattern, datePattern };
        }
        

		// Kept so the previous cursor can be released once the list has switched to the new one.
		Cursor oldCursor = mCursor;
		mCursor = managedQuery(DatabaseContract.Congratulations.CONTENT_URI, null, selection.toString(),
				selectionArgs, null);

		BaseAdapter adapter = new TableCursorAdapter(mCursor, getBaseContext(),
				new String[] {
				CongratulationsColumns.NAME,
				CongratulationsColumns.DATE,
				CongratulationsColumns.DESCRIPTION },
				new float[] { 0.15f, 0.45f, 0.5f });

		mLvCongratulations.setAdapter(adapter);
		mLvCongratulations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The list no longer shows the replaced cursor, so it is released now, not at destroy.
		if (oldCursor != null) {
			stopManagingCursor(oldCursor);
			oldCursor.close();
		}
	}


}
