/*
 * Checks the bundled holiday data through the screens. month opens the month list, clicks one
 * month and starts the congratulations list from the Intent that click launched. search starts
 * that list with the search action, and selected opens type 1. rows joins each row's texts with
 * "|" so that whole lists can be compared as strings, and longPressAndYes confirms the long-press
 * dialog. The helpers are static and package-visible so that MessagesTest can reuse them.
 */
package com.ralnetra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {

	static ListView list(Activity activity) {
		// month also uses this helper on MonthActivity, so its list has the same id.
		return (ListView) activity.findViewById(R.id.lvCongratulationsActivity_congratulations);
	}

	static List<String> rows(Activity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter with a null convertView. Rows outside
			// the visible area are included and no layout pass is needed.
			rows.add(String.join("|", Device.texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	static void longPressAndYes(Activity activity, int position) {
		ListView list = list(activity);
		// The listener is called directly with a null view, so the handler under test can use only
		// the position. Idling the main looper afterwards runs posted work before the caller reads
		// the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity start(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Activity month(int month) {
		// Type 0 with its name, just as the type list sends for its first row.
		Intent all = new Intent().putExtra("congatulation_type_id", 0).putExtra("type_name", "All holidays");
		Activity months = start(MonthActivity.class, all);
		// Positions are zero-based months: the title assertion shows position 2 is March.
		list(months).performItemClick(null, month, month);
		return start(CongratulationsActivity.class, shadowOf(months).getNextStartedActivity());
	}

	private static Activity search(String text) {
		Intent intent = new Intent(CongratulationsActivity.ACTION_SEARCH_HOLIDAY).putExtra("holiday_search", text);
		return start(CongratulationsActivity.class, intent);
	}

	private static Activity selected() {
		return start(CongratulationsActivity.class, new Intent().putExtra("congatulation_type_id", 1));
	}

	@Test
	public void browseMonthsFromJanuaryToDecember() {
		Activity march = month(2);
		assertEquals("March", ((TextView) march.findViewById(R.id.tvCongratulationsActivity_congratulations)).getText().toString());
		// In holiday lists each row ends with a ">" text. Rows of the selected list below have
		// none.
		assertEquals(Arrays.asList("International Women's Day|08.03|>", "Saint Patrick's Day|17.03|>", "World Water Day|22.03|>"), rows(march));
		assertEquals(Arrays.asList("New Year's Day|01.01|>", "World Braille Day|04.01|>", "Epiphany|06.01|>"), rows(month(0)));
		// Position 11 is the last month and gives 5 rows.
		assertEquals(5, rows(month(11)).size());
	}

	@Test
	public void describeAndAddToSelected() {
		Activity march = month(2);
		// Clicking a row starts the description screen, and that Intent is replayed to build it.
		list(march).performItemClick(null, 1, 1);
		Activity description = start(HolidayDescriptionActivity.class, shadowOf(march).getNextStartedActivity());
		assertEquals(Arrays.asList("Saint Patrick's Day",
				"\t 17.03\n\nThe feast day of the patron saint of Ireland, with parades and green clothes.", "Add to selected"),
				Device.texts(description.findViewById(android.R.id.content)));
		// The third child of the holiday name's parent is the "Add to selected" view. Clicking it
		// finishes the description screen.
		View name = description.findViewById(R.id.tvHolidayDescriptionActivity_holidayName);
		((ViewGroup) name.getParent()).getChildAt(2).performClick();
		assertTrue(description.isFinishing());
		// A confirmed long press on March's third row adds to the same selected list.
		longPressAndYes(march, 2);
		assertEquals(Arrays.asList("Saint Patrick's Day|17.03", "World Water Day|22.03"), rows(selected()));
	}

	@Test
	public void searchByNameOrDateAndNarrowByTyping() {
		// The search ignores case and also matches on the date text.
		assertEquals(Arrays.asList("Christmas Eve|24.12|>", "Christmas Day|25.12|>"), rows(search("CHRISTmas")));
		assertEquals(Arrays.asList("Christmas Day|25.12|>"), rows(search("25.12")));
		// An empty query gives 42 rows.
		assertEquals(42, rows(search("")).size());

		// Typing into this screen's field narrows its list without restarting it: the list is
		// first started with "day", then the text becomes "new year".
		Activity search = search("day");
		((EditText) search.findViewById(R.id.etCongratulationsActivity_search)).setText("new year");
		assertEquals(Arrays.asList("New Year's Day|01.01|>", "New Year's Eve|31.12|>"), rows(search));
		// The long press uses the filtered position, so the second filtered row, the eve, is
		// added.
		longPressAndYes(search, 1);
		assertEquals(Arrays.asList("New Year's Eve|31.12"), rows(selected()));

		EditText field = (EditText) search.findViewById(R.id.etCongratulationsActivity_search);
		field.setText("christmas eve");
		// Deleting the first ten characters leaves "eve". The list must then equal a fresh search
		// for "eve", so shortening the text widens the filter again.
		field.getText().delete(0, 10);
		assertEquals(rows(search("eve")), rows(search));
	}
}
