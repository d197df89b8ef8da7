/*
 * Renders each cursor row as a newly built horizontal row of TextViews, one per named column. DATE
 * values are converted through DateUtil, and a DESCRIPTION column is reduced to a marker. Weights,
 * when given, set each cell's share of the width; otherwise every cell gets 0.5.
 */
package com.ralnetra.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.ralnetra.utils.DateUtil;

public class TableCursorAdapter extends BaseAdapter {
	
	private static final String TAG = TableCursorAdapter.class.getSimpleName();
	private final Cursor mCursor;
	private final Context mContext;
	private final String[] mCursorColNames;
	/**
	 * Per-column weights indexed like mCursorColNames; null means 0.5 for each cell.
	 */
	private float[] mWeight = null;
	private static final boolean LOGV = false;

	public TableCursorAdapter(final Cursor cursor, final Context context, final String[] name) {
		mCursor = cursor;
        mContext = context;
        mCursorColNames = name;
	}
	
	public TableCursorAdapter(final Cursor cursor, final Context context, final String[] name, float[] weight) {
		mCursor = cursor;
        mContext = context;
        mCursorColNames = name;
        mWeight = weight;
	}
	
	public int getCount() {
		return mCursor.getCount();
	}
	
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return mCursor;
	}

	public long getItemId(int position) {
		// Ids are list positions, not database ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a new row.
		LinearLayout lParent = new LinearLayout(mContext);
		lParent.setOrientation(LinearLayout.HORIZONTAL);
		lParent.setPadding(5, 3, 5, 3);
		lParent.setGravity(Gravity.CENTER);
		if (mCursor.moveToPosition(position)) {
			for (int i = 0; i < mCursorColNames.length; i++) {
				TextView tv = new TextView(mContext);
				tv.setTextSize(18.0f);
				// A description cell shows ">" when the text is non-empty and stays blank for null
				// or "", without the padding other cells get.
				if (mCursorColNames[i].equals(CongratulationsColumns.DESCRIPTION)) {
					String description = mCursor.getString(mCursor.getColumnIndex(mCursorColNames[i]));
					if (description != null && !description.equals("")) {
						tv.setText(">");
					}
				} else {
					tv.setPadding(3, 3, 3, 3);
					// Only the DATE column is converted; the others show the cursor string as is,
					// and a null value gives an empty cell.
					tv.setText(mCursorColNames[i].equals(CongratulationsColumns.DATE) ?
							DateUtil.convertCheckedDDMMIntoMMDD(mCursor.getString(mCursor.getColumnIndex(mCursorColNames[i]))) :
								mCursor.getString(mCursor.getColumnIndex(mCursorColNames[i])));
				}
				if (mWeight != null) {
					tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT, mWeight[i]));
				} else {
					tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
				}
				lParent.addView(tv);
			}				
		}
		return lParent;
	}

}
