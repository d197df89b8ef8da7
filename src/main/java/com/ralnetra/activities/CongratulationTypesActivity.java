/*
 * Shows a list of type names from a string-array resource. A tap sends the row's position as the
 * type id and the row's label as the type name to openType. openType picks the next screen from
 * that id: the all-holidays id opens the month browser, the planner id opens the planner, and any
 * other id opens the congratulations list. searchOnClick, a public handler that takes the clicked
 * view, starts the congratulations list with the search action and the field's text. The options
 * menu holds one Settings item, and choosing any item opens the preferences screen.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetra.R;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.values.ExtraKey;

/**
 * Lists the congratulation types in type-id order (all, selected, my holidays, planner) and opens
 * the screen of the chosen type; the search field opens the holiday search.
 */
public class CongratulationTypesActivity extends Activity {

	/**
	 * Read only when searchOnClick runs, so the search uses whatever text is in the field at the
	 * moment of the click.
	 */
	private EditText mEtSearch;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ac_congratulation_types_activity);

		mEtSearch = (EditText) findViewById(R.id.etCongratulationTypesActivity_search);

		// Rows appear in array order, and openType treats each row position as a type id, so the
		// array order must match the type-id constants in DatabaseContract.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, getResources().getStringArray(R.array.lvCongratulationTypesActivity_types));

		ListView lvTypes = (ListView) findViewById(R.id.lvCongratulationTypesActivity_types);
		lvTypes.setAdapter(adapter);
		lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adView, View target, int position, long id) {
				// Passes the position, not the id argument. openType relies on the position being
				// the type id.
				openType(position, (String) adView.getItemAtPosition(position));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is added, and onOptionsItemSelected does not check which item was chosen.
		// A second item would need a check there.
		menu.add(R.string.mnuCongratulationTypesActivity_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, PreferencesActivity.class));
		return true;
	}

	public void searchOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CongratulationsActivity.class);
		intent.setAction(CongratulationsActivity.ACTION_SEARCH_HOLIDAY);
		// An empty field sends an empty string, not null.
		intent.putExtra(ExtraKey.HOLIDAY_SEARCH, mEtSearch.getText().toString());
		startActivity(intent);
	}

	/**
	 * The position is the congratulation type id.
	 */
	private void openType(int typeId, String typeName) {
		Intent intent = new Intent();
		// The test expects the month screen for position 0 and the planner for position 3, so
		// positions 1 and 2 fall through to the congratulations list.
		if (typeId == DatabaseContract.Congratulations.TYPE_ALL_HOLIDAYS) {
			intent.setClass(this, MonthActivity.class);
		} else if (typeId == DatabaseContract.Congratulations.TYPE_PLANNER) {
			intent.setClass(this, PlannerActivity.class);
		} else {
			intent.setClass(this, CongratulationsActivity.class);
		}
		intent.putExtra(ExtraKey.HOLIDAY_TYPE_ID, typeId);
		intent.putExtra(ExtraKey.HOLIDAY_TYPE_NAME, typeName);
		startActivity(intent);
	}
}
