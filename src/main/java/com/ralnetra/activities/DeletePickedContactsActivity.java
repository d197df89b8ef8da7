/*
 * Shows a checklist of the phone numbers received in EXTRA_COMPARING_LIST, with every row checked
 * at start. Each number is labelled with a matching contact name when the contacts provider has
 * one. The numbers and their labels are kept in two lists in the same order, so a row position
 * maps straight back to its number. The ListView, in multiple-choice mode, holds the check state,
 * and each row's CheckedTextView mirrors it; OK returns the numbers still checked in
 * EXTRA_RETURN_LIST with RESULT_OK.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.R;

import java.util.ArrayList;

/**
 * This is activity for delete phone(s) or contact name(s), that has been picked
 * out previously.
 */
final public class DeletePickedContactsActivity extends Activity {

	public static final boolean LOGV = false;

	public static final String TAG = DeletePickedContactsActivity.class.getSimpleName();

	public static final String EXTRA_COMPARING_LIST = "comparing_list";
	public static final String EXTRA_RETURN_LIST = "return_list";
	
	private RelativeLayout mRlRoot;
	/**
	 * Numbers as received; index i matches row i and entry i of mComparingListWithNames.
	 */
	private ArrayList<String> mComparingList;
	private ArrayList<String> mComparingListWithNames = new ArrayList<String>();
	private ListView mLvContactList;

	
	/**
	 * Looks up a display name for a number by exact equality with the stored phone number, so a
	 * number stored with other formatting does not match. With several matches the first name in
	 * localized ascending order is used; with none, the number itself is returned.
	 */
	private String getContactName(String person_num) {
		String person_name = person_num;
		
		ContentResolver cr = getContentResolver();
		 final String[] PROJECTION = new String[] {
			    ContactsContract.Data.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Phone.NUMBER};
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
		String[] selectionArgs = new String[] {person_num};
		String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor people = cr.query(uri, PROJECTION, selection, selectionArgs, sortOrder);
		
		if (people.moveToFirst()) {
	      person_name = people.getString(people.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
	    }
		people.close();
		return person_name;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRlRoot = new RelativeLayout(this);
		mRlRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mRlRoot.setGravity(Gravity.RIGHT);

		setContentView(mRlRoot);

		mComparingList = getIntent().getStringArrayListExtra(EXTRA_COMPARING_LIST);

		for (String phoneNum : mComparingList) {
			String name = getContactName(phoneNum);
			// An unchanged result means no name was found, so the row shows the number alone.
			// Otherwise the row shows the name with the number in parentheses on the next line.
			mComparingListWithNames.add(name.equals(phoneNum)?name:name+"\n("+phoneNum+")");
		}
		
		mLvContactList = new ListView(this);
		// Ids are needed because the RelativeLayout rule below places the list above the button by
		// the button's id.
		mLvContactList.setId(android.R.id.list);

		Button okButton = new Button(this);
		okButton.setId(android.R.id.button1);
		okButton.setText("Ok");

		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams lvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The list fills the space from the top down to the button, which stays at the bottom.
		lvLayoutParams.addRule(RelativeLayout.ABOVE, okButton.getId());

		okButton.setLayoutParams(btnLayoutParams);
		mLvContactList.setLayoutParams(lvLayoutParams);
		
		mRlRoot.addView(okButton);
		mRlRoot.addView(mLvContactList);
		
		mLvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// In multiple-choice mode the ListView has already toggled the row's state when
				// this runs, so the row's check mark is copied from it.
				CheckedTextView cbItem = ((CheckedTextView) view.findViewById(android.R.id.checkbox));
				cbItem.setChecked(mLvContactList.isItemChecked(position));
				refreshState(cbItem);

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> returnList = new ArrayList<String>();
				// Only checked rows are returned; the loop index is also the index into
				// mComparingList.
				for (int index = 0; index < mLvContactList.getCount(); index++) {
					if (mLvContactList.isItemChecked(index)) {
							returnList.add(mComparingList.get(index));
					}
				}
				setResult(RESULT_OK,new Intent().putExtra(EXTRA_RETURN_LIST, returnList));
				finish();
			}
		});
		populateContactList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds each row from scratch, ignoring convertView, and takes the check state from the
	 * ListView, so a rebuilt row always shows the current selection.
	 */
	private class ContactCheckedAdapter extends BaseAdapter {

		private final Context mContext;
		private final ArrayList<String> mNumbers;

		public ContactCheckedAdapter(Context context, ArrayList<String> numbers) {
			mContext = context;
			mNumbers = numbers;
		}

		@Override
		public int getCount() {
			return mNumbers.size();
		}

		@Override
		public Object getItem(int position) {
			return mNumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, final ViewGroup parent) {

			LinearLayout llRoot = new LinearLayout(mContext);
			llRoot.setOrientation(LinearLayout.HORIZONTAL);
			llRoot.setPadding(5, 3 ,5, 3);
			llRoot.setGravity(Gravity.CENTER);
			
			if (mNumbers.size() > position) {
				
				LinearLayout llRootForTV = new LinearLayout(mContext);
				llRootForTV.setOrientation(LinearLayout.VERTICAL);
				llRootForTV.setPadding(5, 3, 5, 3);
				llRootForTV.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams llRootForTVParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
				llRootForTV.setLayoutParams(llRootForTVParam);
				
				TextView tvItem = new TextView(mContext);
				tvItem.setId(android.R.id.text1);
				tvItem.setTextSize(18);
				tvItem.setPadding(3, 3, 3, 3);
				LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tvItem.setLayoutParams(tvParams);
				tvItem.setText(mNumbers.get(position));
				
				llRootForTV.addView(tvItem);
				llRoot.addView(llRootForTV);
			}
			
			final CheckedTextView cbItem = new CheckedTextView(mContext);
			cbItem.setId(android.R.id.checkbox);
			cbItem.setPadding(3, 3, 3, 3);
			cbItem.setHapticFeedbackEnabled(false);
			cbItem.setChecked(mLvContactList.isItemChecked(position));
			refreshState(cbItem);

			cbItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the check mark toggles the view first and then writes the result
					// into the ListView, the reverse of the item click path, so the two stay in
					// sync.
					cbItem.setChecked(!cbItem.isChecked());
					refreshState(cbItem);
					mLvContactList.setItemChecked(position, cbItem.isChecked());
				}
			});
			
		
			LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f);
			
			cbItem.setLayoutParams(cbParams);
			
			llRoot.addView(cbItem);
			return llRoot;
		}
	}

	/**
	 * Sets the adapter over the labels and checks every row, so pressing OK without changes
	 * returns every received number.
	 */
	private void populateContactList() {

		mLvContactList.setAdapter(new ContactCheckedAdapter(getBaseContext(),
				mComparingListWithNames));
		mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		for (int i = 0; i < mComparingListWithNames.size(); i++) {
			mLvContactList.setItemChecked(i, true);
		}
	}

	/**
	 * Picks the on or off drawable from the view's checked state and requests a redraw.
	 */
	private void refreshState(CheckedTextView cbItem) {
		if (cbItem.isChecked()) {
			cbItem.setCheckMarkDrawable(R.drawable.btn_check_on);
		} else {
			cbItem.setCheckMarkDrawable(R.drawable.btn_check_off);
		}
		cbItem.postInvalidate();
	}
}
