package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ralnetra.activities.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the phone's launcher (not part of the app): starts FirstActivity under Robolectric
 * as the home screen would, lets the main looper run, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws InterruptedException {
		Device.install();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
		Device.finishSetup();

		System.out.println("screen: " + activity.getClass().getSimpleName() + " " + Device.texts(activity.getWindow().getDecorView()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("dialog: " + Device.texts(dialog.getWindow().getDecorView()));
			}
		}
	}
}
