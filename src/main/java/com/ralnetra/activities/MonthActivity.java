package com.ralnetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.values.ExtraKey;

/**
 * This activity lists the months in every year and helps to find holidays
 * dates, matches with the chosen month. It reuses the congratulations layout to list the months,
 * and hides its new-notification button.
 */

public class MonthActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = MonthActivity.class.getSimpleName();
	private static final boolean LOGV = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.ac_congratulations_activity);
		findViewById(R.id.btnCongratulationsActivity_newNotification).setVisibility(View.GONE);

		final Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.tvCongratulationsActivity_congratulations);
		title.setText(intent.getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, getResources().getStringArray(R.array.lvMonthActivity_months));

		ListView lstTypesHolidays = (ListView) findViewById(R.id.lvCongratulationsActivity_congratulations);
		lstTypesHolidays.setAdapter(adapter);
		lstTypesHolidays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
				openHolidays(intent.getIntExtra(ExtraKey.HOLIDAY_TYPE_ID, DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS),
						intent.getStringExtra(ExtraKey.HOLIDAY_TYPE_NAME), position);
			}
		});
	}

	/**
	 * 
	 * @param actionType
	 *            : the congratulation type id
	 * @param typeName
	 *            : the name of an action type
	 * @param monthId
	 *            : a month id
	 */
	private void openHolidays(int actionType, CharSequence typeName, int monthId) {
		// Passes the type id, the type name and the month on to CongratulationsActivity, which
		// shows the holidays of that month.
		Intent intent = new Intent();

		intent.setClass(this, CongratulationsActivity.class);
		intent.putExtra(ExtraKey.HOLIDAY_TYPE_ID, actionType);
		intent.putExtra(ExtraKey.HOLIDAY_TYPE_NAME, typeName);
		intent.putExtra(ExtraKey.MONTH_ID, monthId);

		startActivity(intent);
	}
}
