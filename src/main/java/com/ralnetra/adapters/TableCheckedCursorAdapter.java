/*
 * Renders each cursor row as a freshly built horizontal row with one cell per named column. The
 * ACTION column becomes a MyCheckBoxView and every other column a TextView. Tapping a box flips
 * the entry's action flag in the database through DBController and starts NotificationService, but
 * only when a message exists for that entry. Otherwise it shows an error toast and leaves the box
 * unchanged. Optional weights set each cell's share of the row width.
 */
package com.ralnetra.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.R;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.ralnetra.sevices.NotificationService;
import com.ralnetra.utils.DateUtil;
import com.ralnetra.views.MyCheckBoxView;

public class TableCheckedCursorAdapter extends BaseAdapter {
	
	private static final String TAG = TableCheckedCursorAdapter.class.getSimpleName();
	private final Cursor mCursor;
	private final Context mContext;
	private final String[] mCursorColNames;
	/**
	 * Weight per column, indexed like mCursorColNames, so it needs at least as many entries; null
	 * gives every cell 0.5.
	 */
	private float[] mWeight = null;
	private static final boolean LOGV = false;

	public TableCheckedCursorAdapter(final Cursor cursor, final Context context, final String[] name) {
		mCursor = cursor;
        mContext = context;
        mCursorColNames = name;
	}
	
	public TableCheckedCursorAdapter(final Cursor cursor, final Context context, final String[] name, float[] weight) {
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
		// Ids are plain positions, not database ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row and new cells.
		LinearLayout lParent = new LinearLayout(mContext);
		lParent.setOrientation(LinearLayout.HORIZONTAL);
		lParent.setPadding(5, 3, 5, 3);
		lParent.setGravity(Gravity.CENTER);
		if (mCursor.moveToPosition(position)) {
			for (int i = 0; i < mCursorColNames.length; i++) {
				if (mCursorColNames[i].equals(CongratulationsColumns.ACTION)) {
					MyCheckBoxView cb = new MyCheckBoxView(mContext);
					// The box carries the congratulation _ID so the click handler can find the
					// entry without the cursor, which will have moved by then.
					cb.setElementId(mCursor.getInt(mCursor.getColumnIndexOrThrow(DatabaseContract.Congratulations._ID)));
					cb.setPadding(3, 3, 3, 3);
					cb.setScaleType(ImageView.ScaleType.CENTER);
					// Checked only when the stored action value is 1.
					cb.setChecked(mCursor.getInt(mCursor.getColumnIndex(mCursorColNames[i])) == 1);
					cb.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MyCheckBoxView cb = (MyCheckBoxView) v;
							// The toggle is allowed only when a message model can be read for this
							// entry.
							if (DBController.readMessageModel(mContext, cb.getElementId()) != null) {
								cb.setChecked(!cb.isChecked());
								// The box is flipped first, so the database receives the state now
								// shown.
								DBController.setAction(cb.getContext(), cb.isChecked(), cb.getElementId());
								v.getContext().startService(new Intent().setClass(v.getContext(), NotificationService.class));
							} else {
								Log.e(TAG, "Have not any message.");
								Toast.makeText(cb.getContext(), R.string.error_haveNotMessage, Toast.LENGTH_SHORT).show();
							}
						}
					});
					if (mWeight != null) {
						// Check boxes fill the row height as well as their weighted width.
						cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT, mWeight[i]));
					} else {
						cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT, 0.5f));
					}
					lParent.addView(cb);
				} else {
					TextView tv = new TextView(mContext);
					tv.setTextSize(18.0f);
					tv.setPadding(3, 3, 3, 3);
					// DATE values pass through DateUtil.convertCheckedDDMMIntoMMDD; other columns
					// show their raw string.
					tv.setText(mCursorColNames[i].equals(CongratulationsColumns.DATE) ?
							DateUtil.convertCheckedDDMMIntoMMDD(mCursor.getString(mCursor.getColumnIndex(mCursorColNames[i]))) :
								mCursor.getString(mCursor.getColumnIndex(mCursorColNames[i])));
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
		}
		return lParent;
	}

}
