package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's side of a run under Robolectric (not part of the app): it installs
 * the host's stand-ins, lets the main looper run what the app posted, waits for the app's start-up
 * thread, and reads what a screen shows.
 */
public final class Device {

	private Device() {
	}

	/** Installs the host's stand-ins: the contacts provider and the SMS service. */
	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		SmsService.install();
	}

	/** Adds a contact with one phone number to the contacts stand-in. */
	public static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	/** Waits for the thread of StartingAlarmManagerBroadcast, then runs what it posted. */
	public static void finishSetup() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.ralnetra.broadcasts.StartingAlarmManagerBroadcast")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views (buttons, fields, labels) under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
