/*
 * Tests settings across restarts. It sets a PIN, opens Settings from the type list's menu and
 * changes the three preferences by clicking list rows. It then checks the stored values, the
 * reminder label in a new message editor, and that the PIN prompt starts over. A RoboMenu is
 * passed to onCreateOptionsMenu so the test can read the single item it adds.
 */
package com.ralnetra.activities;

import static com.ralnetra.activities.FirstActivityTest.assertOpensTypes;
import static com.ralnetra.activities.FirstActivityTest.click;
import static com.ralnetra.activities.FirstActivityTest.enterPin;
import static com.ralnetra.activities.FirstActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralnetra.R;
import com.ralnetra.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsStoreRemindDaysRemovePinAndHistory() throws InterruptedException {
		FirstActivity first = start();
		click(R.id.btnDlgFirstActivityAskPin_yes);
		enterPin("1234");

		CongratulationTypesActivity types = Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get();
		// onCreateOptionsMenu is called by hand because the test builds the menu itself.
		RoboMenu menu = new RoboMenu(types);
		types.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
		types.onOptionsItemSelected(menu.getItem(0));
		// The Intent started from the menu is replayed to build the preferences screen.
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
		ListView list = settings.getListView();
		// Row 0 is the reminder-days preference. Idling lets its edit dialog show before the text
		// is set.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditTextPreference) settings.findPreference(settings.getString(R.string.etPreferencesActivity_reminderDaysKey))).getEditText().setText("5");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Rows 1 and 2 are clicked once each. The later checks show that row 1 removes the PIN and
		// row 2 turns on deletion from history.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		// "2" is only the fallback for an absent key.
		assertEquals("5", PreferenceUtil.getString(first, first.getString(R.string.etPreferencesActivity_reminderDaysKey), "2"));
		assertTrue(PreferenceUtil.getBoolean(first, first.getString(R.string.cbPreferencesActivity_deleteFromHistoryKey), false));
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, new Intent(MessageActivity.ACTION_CREATE)).setup().get();
		// The editor builds its reminder checkbox label from the stored number of days.
		assertEquals("Remind me 5 days before", ((CheckBox) message.findViewById(R.id.cbMessageActivity_reminder)).getText().toString());

		// With the PIN removed, the next start asks again, and a new PIN can be set.
		FirstActivity second = start();
		click(R.id.btnDlgFirstActivityAskPin_yes);
		enterPin("5678");
		assertOpensTypes(second);
		start();
		// The old PIN is now refused and the new one is accepted.
		assertEquals(first.getString(R.string.errDlgFirstActivityEnterPin_IncorrectPin), enterPin("1234"));
		enterPin("5678");
	}
}
