/*
 * Tests the entry screen's PIN flow through its dialogs. start builds the activity and calls
 * Device.finishSetup. dialog returns the last dialog still showing, and click and enterPin act on
 * that dialog. Stored state carries over between starts within one test: once a PIN is set, the
 * next start shows the entry dialog instead of the ask dialog, and "do not ask again" removes the
 * ask dialog. assertOpensTypes checks both the next screen and that the entry screen is finishing.
 */
package com.ralnetra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.broadcasts.StartingAlarmManagerBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	static FirstActivity start() throws InterruptedException {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Device.finishSetup();
		return activity;
	}

	static Dialog dialog() {
		Dialog shown = null;
		// Dialogs from earlier starts remain in the shown list, so the loop keeps the last one
		// that is still showing. It returns null when none is showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown = dialog;
			}
		}
		return shown;
	}

	static void click(int id) {
		// Throws NullPointerException if no dialog is showing or the id is not in it.
		dialog().findViewById(id).performClick();
	}

	static String enterPin(String pin) {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.etDlgFirstActivityEnterPin_pin)).setText(pin);
		dialog.findViewById(R.id.btnDlgFirstActivityEnterPin_ok).performClick();
		// The message is read after the click, so it holds the error for this attempt.
		return ((TextView) dialog.findViewById(R.id.tvDlgFirstActivityEnterPin_message)).getText().toString();
	}

	static void assertOpensTypes(FirstActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CongratulationTypesActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setsPinThenAsksForIt() throws InterruptedException {
		FirstActivity first = start();
		assertTrue(dialog().findViewById(R.id.btnDlgFirstActivityAskPin_yes) != null);
		click(R.id.btnDlgFirstActivityAskPin_yes);
		// Three digits get the length error, and so do five digits below. Of the lengths tried,
		// only the four-digit PIN is accepted.
		assertEquals(first.getString(R.string.errDlgFirstActivityEnterPin_IncorrectLength), enterPin("123"));
		enterPin("1234");
		assertOpensTypes(first);

		FirstActivity second = start();
		assertTrue(dialog().findViewById(R.id.etDlgFirstActivityEnterPin_pin) != null);
		// A wrong four-digit PIN gets the incorrect-PIN error instead of the length error.
		assertEquals(second.getString(R.string.errDlgFirstActivityEnterPin_IncorrectPin), enterPin("4321"));
		assertEquals(second.getString(R.string.errDlgFirstActivityEnterPin_IncorrectLength), enterPin("12345"));
		// Failed attempts open no screen.
		assertNull(shadowOf(second).getNextStartedActivity());
		enterPin("1234");
		assertOpensTypes(second);

		FirstActivity third = start();
		// Cancelling the entry dialog finishes the screen without opening the list.
		click(R.id.btnDlgFirstActivityEnterPin_cancel);
		assertTrue(third.isFinishing());
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	@Test
	public void noOpensTheListAndAsksAgainUnlessTold() throws InterruptedException {
		FirstActivity first = start();
		click(R.id.btnDlgFirstActivityAskPin_no);
		assertOpensTypes(first);

		// The ask dialog appears again because the first "no" was given without the checkbox
		// ticked.
		start();
		dialog().findViewById(R.id.chbDlgFirstActivityAskPin_doNotAskAgain).performClick();
		click(R.id.btnDlgFirstActivityAskPin_no);

		// After "no" with the checkbox ticked, the next start opens the list with no dialog click.
		assertOpensTypes(start());
	}

	@Test
	public void setupShowsAndHidesProgress() throws InterruptedException {
		// Sets the private static nonStarted flag of StartingAlarmManagerBroadcast before start.
		// The test then expects a progress dialog that ends up hidden and a started notification
		// service.
		ReflectionHelpers.setStaticField(StartingAlarmManagerBroadcast.class, "nonStarted", true);
		start();
		Device.finishSetup();
		ProgressDialog progress = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		// If no ProgressDialog was ever shown, progress is null and this line throws, so the test
		// also fails then.
		assertFalse(progress.isShowing());
		// The service class name is checked as a literal string.
		assertEquals("com.ralnetra.sevices.NotificationService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
