/*
 * Drives the type list under Robolectric. It clicks each of the four rows and checks the target
 * class of the started Intent, the type id extra and the type name extra. It then types into the
 * search field, clicks the search button and checks the search action and the text. The extra keys
 * are written as literals, so the test fixes the values of the ExtraKey constants.
 */
package com.ralnetra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CongratulationTypesActivityTest {

	@Test
	public void eachTypeAndTheSearchOpenTheirScreen() {
		CongratulationTypesActivity activity = Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get();
		ListView types = (ListView) activity.findViewById(R.id.lvCongratulationTypesActivity_types);
		// Index i holds the screen expected for position i, following openType's mapping from
		// position to type id.
		Class<?>[] screens = { MonthActivity.class, CongratulationsActivity.class, CongratulationsActivity.class, PlannerActivity.class };
		String[] names = activity.getResources().getStringArray(R.array.lvCongratulationTypesActivity_types);
		for (int type = 0; type < 4; type++) {
			// getNextStartedActivity removes the Intent it returns, so each pass of the loop sees
			// only the screen started by its own click.
			types.performItemClick(types.getChildAt(type), type, type);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[type].getName(), next.getComponent().getClassName());
			// The default of -1 makes a missing extra fail rather than match type 0.
			assertEquals(type, next.getIntExtra("congatulation_type_id", -1));
			assertEquals(names[type], next.getStringExtra("type_name"));
		}

		((EditText) activity.findViewById(R.id.etCongratulationTypesActivity_search)).setText("christ");
		activity.findViewById(R.id.btnCongratulationTypesActivity_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(CongratulationsActivity.ACTION_SEARCH_HOLIDAY, search.getAction());
		assertEquals("christ", search.getStringExtra("holiday_search"));
	}
}
