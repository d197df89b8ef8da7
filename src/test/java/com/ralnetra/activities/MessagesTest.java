/*
 * End-to-end tests for creating, editing, ticking and deleting messages, run through the screens
 * and checked through DBController. type starts the list for a type id, next replays the last
 * started Intent into MessageActivity, and fill sets every editor field. Saved data is read back
 * both through DBController and through the content provider. Each test saves one holiday and
 * reads it back under id 43.
 */
package com.ralnetra.activities;

import static com.ralnetra.activities.HolidaysTest.list;
import static com.ralnetra.activities.HolidaysTest.longPressAndYes;
import static com.ralnetra.activities.HolidaysTest.rows;
import static com.ralnetra.activities.HolidaysTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnetra.R;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.views.MyCheckBoxView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Runs before each test, so every test starts with the same two contacts, and the pick screen
	 * lists exactly those.
	 */
	@Before
	public void setUp() {
		Device.install();
		Device.addContact("Anna", "5550001");
		Device.addContact("Boris", "5550002");
	}

	private static Activity type(int type, String name) {
		// Type 3 opens PlannerActivity and other ids open the congratulations list, matching the
		// type list's routing.
		return start(type == 3 ? PlannerActivity.class : CongratulationsActivity.class,
				new Intent().putExtra("congatulation_type_id", type).putExtra("type_name", name));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Activity next(Activity from) {
		// getNextStartedActivity consumes the Intent, so call this once per click.
		return start(MessageActivity.class, shadowOf(from).getNextStartedActivity());
	}

	/** Fills the editor: 8 March of next year at 9:30, every day, reminder on, the given numbers and text. */
	private static void fill(Activity message, String name, String numbers, String text) {
		// The name field is set only when it is visible. In the planner test, the saved name is
		// the type name rather than the one passed here.
		if (message.findViewById(R.id.etMessageActivity_holidayName).isShown()) {
			((EditText) message.findViewById(R.id.etMessageActivity_holidayName)).setText(name);
		}
		((DatePicker) message.findViewById(R.id.dpMessageActivity_date)).updateDate(2027, 2, 8);
		((TimePicker) message.findViewById(R.id.tpMessageActivity_time)).setCurrentHour(9);
		((TimePicker) message.findViewById(R.id.tpMessageActivity_time)).setCurrentMinute(30);
		((Spinner) message.findViewById(R.id.sprMessageActivity_frequency)).setSelection(4);
		((CheckBox) message.findViewById(R.id.cbMessageActivity_reminder)).setChecked(true);
		((EditText) message.findViewById(R.id.etMessageActivity_phoneNumbers)).setText(numbers);
		((EditText) message.findViewById(R.id.etMessageActivity_message)).setText(text);
	}

	@Test
	public void createAndEditMyHoliday() {
		// Type 2 is the "my holidays" list, which has the new-notification button.
		Activity mine = type(2, "My holidays");
		mine.findViewById(R.id.btnCongratulationsActivity_newNotification).performClick();
		Activity create = next(mine);
		// One typed number belongs to a contact and one does not. The editor below shows both were
		// kept.
		fill(create, "Anna's birthday", "5550001, 5550003", "Happy birthday!");
		create.findViewById(R.id.btnMessageActivity_save).performClick();
		assertTrue(create.isFinishing());
		// Saving finishes the editor and starts the notification service.
		assertEquals("com.ralnetra.sevices.NotificationService", shadowOf(create).getNextStartedService().getComponent().getClassName());

		mine = type(2, "My holidays");
		assertEquals(Arrays.asList("Anna's birthday|08.03"), rows(mine));
		// A freshly started list shows the new holiday. Clicking it opens the editor filled in
		// from the database.
		list(mine).performItemClick(null, 0, 0);
		Activity edit = next(mine);
		assertEquals("Anna's birthday", text(edit, R.id.tvMessageActivity_holidayName));
		// The numbers text starts with " tel: " and joins the numbers with ", ".
		assertEquals(" tel: 5550001, 5550003", text(edit, R.id.tvMessageActivity_numbers));
		assertEquals("Happy birthday!", text(edit, R.id.etMessageActivity_message));
		DatePicker date = (DatePicker) edit.findViewById(R.id.dpMessageActivity_date);
		// The picker month is zero-based.
		assertEquals(Arrays.asList(2027, 2, 8), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		assertEquals(9, (int) ((TimePicker) edit.findViewById(R.id.tpMessageActivity_time)).getCurrentHour());
		// Position 4 is the frequency set by fill. The planner list labels it "Every day".
		assertEquals(4, ((Spinner) edit.findViewById(R.id.sprMessageActivity_frequency)).getSelectedItemPosition());
		assertTrue(((CheckBox) edit.findViewById(R.id.cbMessageActivity_reminder)).isChecked());

		// pick: the stand-in's contacts, the chosen one checked
		edit.findViewById(R.id.btnMessageActivity_findPhoneNumbers).performClick();
		// Replaying this same Intent into receiveResult later matches the result to this request.
		Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity pick = start(PickContactsActivity.class, pickIntent);
		ListView contacts = (ListView) pick.findViewById(android.R.id.list);
		assertEquals(2, contacts.getCount());
		// The row starts checked because its number was in the comparing list the editor sent.
		assertTrue(contacts.isItemChecked(0));
		contacts.setItemChecked(1, true);
		pick.findViewById(android.R.id.button1).performClick();
		// The pick result replaces the shown numbers: the typed number with no contact disappears,
		// and both contacts' numbers remain.
		shadowOf(edit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(" tel: 5550001, 5550002", text(edit, R.id.tvMessageActivity_numbers));

		// unpick 5550001
		edit.findViewById(R.id.tvMessageActivity_numbers).performClick();
		// Clicking the numbers text opens the delete screen for a result.
		Intent removeIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity remove = start(DeletePickedContactsActivity.class, removeIntent);
		ListView picked = (ListView) remove.findViewById(android.R.id.list);
		// Each picked number is shown with its contact name, followed by the number in
		// parentheses.
		assertEquals("Anna\n(5550001)", ((TextView) picked.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// Clicking a row marks it for removal. Ok returns the rest, so only the second number
		// remains.
		picked.performItemClick(picked.getChildAt(0), 0, 0);
		remove.findViewById(android.R.id.button1).performClick();
		shadowOf(edit).receiveResult(removeIntent, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
		assertEquals(" tel: 5550002", text(edit, R.id.tvMessageActivity_numbers));

		// a picture's path is logged
		edit.findViewById(R.id.btnMessageActivity_addImage).performClick();
		// The add-image button starts a chooser for a result.
		Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		RoboCursor data = new RoboCursor();
		data.setColumnNames(Arrays.asList("_data"));
		data.setResults(new Object[][] { { "/sdcard/DCIM/cake.jpg" } });
		// The content resolver returns this one-column "_data" cursor for the document URI, so the
		// editor can resolve a file path from it.
		shadowOf(edit.getContentResolver()).setCursor(picture, data);
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		// The resolved path is logged under the MessageActivity tag as "file path=" followed by
		// the path.
		assertEquals("file path=/sdcard/DCIM/cake.jpg", ShadowLog.getLogsForTag("MessageActivity").get(0).msg);
		// A URI with no registered cursor must neither crash nor finish the editor.
		shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/1")));
		assertFalse(edit.isFinishing());

		// picked and typed numbers are merged
		((EditText) edit.findViewById(R.id.etMessageActivity_phoneNumbers)).setText("5550004");
		// On save, the typed number is added after the picked one.
		edit.findViewById(R.id.btnMessageActivity_save).performClick();
		assertEquals(Arrays.asList("5550002", "5550004"), DBController.readContacts(edit, 43));
		// Reads the same rows through the content provider. DatabaseProvider passes the selection
		// and sort order through unchanged. getType on the directory URI gives the directory MIME
		// type.
		Cursor numbers = edit.getContentResolver().query(DatabaseContract.Contacts.CONTENT_URI, new String[] { "number" }, "holiday_id=?",
				new String[] { "43" }, "number DESC");
		assertTrue(numbers.moveToFirst());
		assertEquals("5550004", numbers.getString(0));
		assertEquals(DatabaseContract.Contacts.CONTENT_TYPE, edit.getContentResolver().getType(DatabaseContract.Contacts.CONTENT_URI));
	}

	/**
	 * Opens a new message from the given list, fills it, saves it and returns the editor. The
	 * tests start the list again to see the new row.
	 */
	private static Activity save(Activity list, int newButton, String numbers) {
		list.findViewById(newButton).performClick();
		Activity create = next(list);
		fill(create, "Anna's birthday", numbers, "Happy birthday!");
		create.findViewById(R.id.btnMessageActivity_save).performClick();
		return create;
	}

	@Test
	public void actionTickAndRemove() {
		// mine first holds the editor returned by save and is then replaced with a freshly started
		// list.
		Activity mine = save(type(2, "My holidays"), R.id.btnCongratulationsActivity_newNotification, "5550001");
		mine = type(2, "My holidays");
		// The third child of a row is the tick. Each click writes the action flag to the stored
		// message immediately.
		MyCheckBoxView tick = (MyCheckBoxView) ((ViewGroup) list(mine).getChildAt(0)).getChildAt(2);
		tick.performClick();
		assertTrue(tick.isChecked() && DBController.readMessageModel(mine, 43).isAction());
		tick.performClick();
		assertFalse(tick.isChecked() || DBController.readMessageModel(mine, 43).isAction());

		// Inserts a holiday directly through DBController. It then shows as the first row of the
		// selected list.
		int earthDay = DBController.insertHolidayToDB(mine, "Earth Day", "", "04.22", 1, -1);
		Activity selected = type(1, "Selected holidays");
		tick = (MyCheckBoxView) ((ViewGroup) list(selected).getChildAt(0)).getChildAt(2);
		// Ticking a holiday that has no message is refused: the box stays unchecked and a toast
		// shows the no-message error.
		tick.performClick();
		assertFalse(tick.isChecked());
		assertEquals(mine.getString(R.string.error_haveNotMessage), ShadowToast.getTextOfLatestToast());
		// setAction does not require a message, so the flag can still be set directly.
		DBController.setAction(mine, true, earthDay);
		assertTrue(DBController.readCongratulationModel(mine, earthDay).isAction());

		// Deleting the holiday also deletes its message and its contacts.
		longPressAndYes(mine, 0);
		assertEquals(0, rows(mine).size());
		assertNull(DBController.readMessageModel(mine, 43));
		assertEquals(0, DBController.readContacts(mine, 43).size());
	}

	@Test
	public void plannerListsEachRecipientAndDeletesTheLastWithItsEntry() {
		Activity planner = type(3, "Planner");
		// A planner save stores the type name as the holiday name, not the typed name, and the
		// entry is active straight away.
		save(planner, R.id.btnPlannerActivity_newNotification, "5550009, 5550001");
		assertEquals("Planner", DBController.readCongratulationModel(planner, 43).getHolidayName());
		assertTrue(DBController.readMessageModel(planner, 43).isAction());

		planner = type(3, "Planner");
		ListView entries = (ListView) planner.findViewById(R.id.lvPlannerActivity_enrties);
		// One entry appears per recipient, in this order even though the numbers were typed the
		// other way round. A number that belongs to a contact shows as the contact's name.
		assertEquals(Arrays.asList(Arrays.asList("Anna", "Every day", "08.03.2027:09.30"), Arrays.asList("5550009", "Every day", "08.03.2027:09.30")),
				Arrays.asList(Device.texts(entries.getChildAt(0)), Device.texts(entries.getChildAt(1))));
		// Clicking any entry edits the whole holiday: the Intent carries the edit action and the
		// holiday's id, not a recipient.
		entries.performItemClick(entries.getChildAt(1), 1, entries.getItemIdAtPosition(1));
		Intent edit = shadowOf(planner).getNextStartedActivity();
		assertEquals(MessageActivity.ACTION_EDIT, edit.getAction());
		assertEquals(43, edit.getIntExtra("congratulation_id", -1));

		// Removing one entry removes only that recipient. Removing the last one also removes the
		// message and the holiday.
		plannerLongPressAndYes(planner, 0);
		assertEquals(1, entries.getCount());
		assertEquals(Arrays.asList("5550009"), DBController.readContacts(planner, 43));
		plannerLongPressAndYes(planner, 0);
		assertEquals(0, entries.getCount());
		assertNull(DBController.readMessageModel(planner, 43));
		assertNull(DBController.readCongratulationModel(planner, 43));
	}

	private static void plannerLongPressAndYes(Activity planner, int position) {
		ListView entries = (ListView) planner.findViewById(R.id.lvPlannerActivity_enrties);
		// The same steps as longPressAndYes, but on the planner's list id.
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
