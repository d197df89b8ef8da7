/*
 * Shows the planner entries of one holiday type in a list and lets the user open, create or delete
 * them. Every onStart runs showlist, which queries through DBController and binds the cursor to a
 * new PlannerAdapter. onStop closes that cursor and the helper, so the list is only live between
 * onStart and onStop. A tap opens MessageActivity for editing, the button opens it for creating,
 * and a long tap stores a row id and shows a delete confirmation.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.adapters.PlannerAdapter;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseOpenHelper;
import com.ralnetra.values.ExtraKey;

public class PlannerActivity extends Activity {
	
	protected static final String TAG = PlannerActivity.class.getSimpleName();
	private TextView mTvTitle;
	private ListView mLvEntries;
	private DatabaseOpenHelper dbhelper;
	/**
	 * Cursor behind the current adapter; each showlist call replaces it, and onStop closes it.
	 */
	private Cursor mCursor;
	private static final int IDD_REMOVE_HOLIDAY_NUMBER = 1;
	/**
	 * Id of the row picked by the last long tap; the Yes button reads it when pressed, not when
	 * the dialog is built.
	 */
	private int mIdForDeleteDialog;
	protected static final boolean LOGV = false;
	
	/**
	 * Only the new-notification button is handled; the title text on screen is sent as the holiday
	 * name.
	 */
	public void onClickListener(View v) {
		if (v.getId() == R.id.btnPlannerActivity_newNotification) {
			Intent i = new Intent();
			i.putExtra(ExtraKey.HOLIDAY_TYPE_ID, getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS));
			i.putExtra(ExtraKey.HOLIDAY_NAME, mTvTitle.getText());
			// The intent names no class, so it is resolved by the ACTION_CREATE action alone.
			i.setAction(MessageActivity.ACTION_CREATE);
			startActivity(i);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_planner_activity);
		
		Intent i = getIntent();
		mTvTitle = (TextView) findViewById(R.id.tvPlannerActivity_plannerTitle);
		mTvTitle.setText(i.getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME));
		
		dbhelper = new DatabaseOpenHelper(this.getApplicationContext());
		mLvEntries = (ListView) findViewById(R.id.lvPlannerActivity_enrties);
		
		mLvEntries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adView, View target, int position, long id) {
				// The position maps straight to a cursor row because the adapter wraps this same
				// cursor; delete uses the Contacts _ID column, while a tap uses the adapter's
				// congratulation id.
				if (mCursor.moveToPosition(position)) {
					mIdForDeleteDialog = mCursor.getInt(mCursor.getColumnIndexOrThrow(DatabaseContract.Contacts._ID));
					showDialog(IDD_REMOVE_HOLIDAY_NUMBER);
				}
				// Returning true consumes the long tap, so no normal click follows it.
				return true;
			}
		});
		
		mLvEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
				PlannerActivity.this.openMessageActivity((int) adView.getAdapter().getItemId(position));
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
			case IDD_REMOVE_HOLIDAY_NUMBER:
				dialog = removeHolidayDialog();
				break;
		}
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showlist();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// showlist reopens both in onStart, because getReadableDatabase opens the helper again.
		mCursor.close();
		dbhelper.close();
	}
	
	private void openMessageActivity(int id) {
		Log.v(TAG, "open message activity");
		Intent i = new Intent();
		i.putExtra(ExtraKey.HOLIDAY_ID, id);
		i.putExtra(ExtraKey.HOLIDAY_TYPE_ID, getIntent().getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_MY_HOLIDAYS));
		i.setAction(MessageActivity.ACTION_EDIT);
		startActivity(i);
	}
	
	private AlertDialog removeHolidayDialog() {
		final Activity activity = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ttlDialogRemove)
				.setCancelable(false)
				.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The managed dialog is built once and reused, which is why the id comes
						// from the field rather than being captured here.
						DBController.deleteContact(activity, mIdForDeleteDialog);
						showlist();
        		        PlannerActivity.this.dismissDialog(IDD_REMOVE_HOLIDAY_NUMBER);
					}
				})
				.setNegativeButton(R.string.btnNo, null);
		return builder.create();
	}
	
	private void showlist() {
		// The previous cursor is closed before it is replaced, and its adapter is dropped with it.
		if (mCursor != null) mCursor.close();
    	mCursor = DBController.selectEntries(dbhelper.getReadableDatabase());
    	PlannerAdapter ad = new PlannerAdapter(this, mCursor);
    	mLvEntries.setAdapter(ad);
	}

}
