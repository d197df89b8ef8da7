/*
 * Builds its layout in code: a multi-choice list that fills the space, with an Ok button below it.
 * One query over the phone-number rows of the contacts provider, sorted by display name, fills the
 * list. Each row shows a name and a number. The column named by the comparing extra decides
 * whether the row starts checked, and the column named by the return extra is kept at the same
 * index in mReturnValues. Ok walks the checked positions, collects the matching return values and
 * finishes with them as the result.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * This is activity for pick phone(s) from the phone's contacts. Contacts whose comparing column
 * value is in the comparing list start checked; Ok returns the return column values of the
 * checked contacts.
 */
final public class PickContactsActivity extends Activity {

	public static final String TAG = PickContactsActivity.class.getSimpleName();

	public static final String EXTRA_COMPARING_COLUMN_TYPE = "comparing_column_type";
	public static final String EXTRA_RETURN_COLUMN_TYPE = "return_column_type";
	public static final String EXTRA_COMPARING_LIST = "comparing_list";
	public static final String EXTRA_RETURN_LIST = "return_list";

	/**
	 * Runs parallel to the adapter's items: index i holds the return-column value of the row at
	 * position i. This is how the Ok handler maps a checked position back to a value.
	 */
	private final ArrayList<String> mReturnValues = new ArrayList<String>();
	private ListView mLvContactList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String comparingColumn = intent.getStringExtra(EXTRA_COMPARING_COLUMN_TYPE);
		String returnColumn = intent.getStringExtra(EXTRA_RETURN_COLUMN_TYPE);
		ArrayList<String> comparingList = intent.getStringArrayListExtra(EXTRA_COMPARING_LIST);

		LinearLayout llRoot = new LinearLayout(this);
		llRoot.setOrientation(LinearLayout.VERTICAL);

		mLvContactList = new ListView(this);
		// The tests find the list and the Ok button by these fixed framework ids.
		mLvContactList.setId(android.R.id.list);
		mLvContactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// A height of 0 with weight 1 gives the list all the space left over after the button's
		// wrap_content height.
		llRoot.addView(mLvContactList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		Button okButton = new Button(this);
		okButton.setId(android.R.id.button1);
		okButton.setText("Ok");
		llRoot.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(llRoot);

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Boolean> checked = new ArrayList<Boolean>();
		// The code below reads cursor columns 0 to 3 by index: name, number, comparing column,
		// return column. There is no selection, so every phone row appears, and a contact with two
		// numbers gives two rows.
		Cursor cursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER, comparingColumn, returnColumn },
				null, null, CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (cursor.moveToNext()) {
			items.add(cursor.getString(0) + "\n" + cursor.getString(1));
			// A null comparing list leaves every row unchecked. contains compares with equals, so
			// a value in the list must match the column text exactly.
			checked.add(comparingList != null && comparingList.contains(cursor.getString(2)));
			mReturnValues.add(cursor.getString(3));
		}
		cursor.close();

		mLvContactList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
				android.R.id.text1, items));
		// Check state is set on the list by position after setAdapter. The positions match the
		// order in which rows were added to items.
		for (int i = 0; i < checked.size(); i++) {
			mLvContactList.setItemChecked(i, checked.get(i));
		}

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> returnList = new ArrayList<String>();
				// getCount equals mReturnValues.size() because both were filled in the same loop,
				// so get(index) stays in range.
				for (int index = 0; index < mLvContactList.getCount(); index++) {
					if (mLvContactList.isItemChecked(index)) {
						returnList.add(mReturnValues.get(index));
					}
				}
				// When nothing is checked, an empty list is still returned with RESULT_OK. Leaving
				// with back never reaches setResult, so the caller gets the default canceled
				// result.
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_RETURN_LIST, returnList));
				finish();
			}
		});
	}
}
