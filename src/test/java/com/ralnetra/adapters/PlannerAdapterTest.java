/*
 * Checks the next-occurrence label that PlannerAdapter shows for one planner row. Each case builds
 * a one-row cursor with a repeat frequency, a stored date, a year and an active flag. It binds
 * that row through getView and reads the label, which holds either a dd.MM.yyyy:HH.mm date or a
 * dashed placeholder.
 */
package com.ralnetra.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnetra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PlannerAdapterTest {

	@Before
	public void setUp() {
		Device.install();
	}

	/**
	 * The column names must match those the adapter reads. The date is stored month first, so 3.8
	 * is 8 March, and the time 9.30 shows as 09.30.
	 */
	private static String occurrence(int frequency, String date, int year, int action) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "holiday_id", "number", "notification_frequency",
				"message_date", "message_year", "action", "message_time" });
		cursor.addRow(new Object[] { 1, 43, "5550001", frequency, date, year, action, "9.30" });
		PlannerAdapter adapter = new PlannerAdapter(RuntimeEnvironment.getApplication(), cursor);
		TextView occurrence = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.tvAdprPlannerActivity_occurrenceValue);
		return occurrence.getText().toString();
	}

	@Test
	public void nextOccurrenceSkipsPastRepeatsAndHidesPastOrInactiveOnes() throws Exception {
		// A daily row dated 2020 rolls forward to the next 09:30, which always lies within one day
		// from now.
		Date next = new SimpleDateFormat("dd.MM.yyyy:HH.mm").parse(occurrence(4, "3.8", 2020, 1));
		assertTrue(next.getTime() > System.currentTimeMillis());
		assertTrue(next.getTime() <= System.currentTimeMillis() + 86400000L);
		assertEquals("---------------", occurrence(8, "3.8", 2020, 1));
		assertEquals("08.03.2099:09.30", occurrence(8, "3.8", 2099, 1));
		assertEquals("---------------", occurrence(4, "3.8", 2099, 0));
		assertEquals(new SimpleDateFormat("dd.MM.").format(new Date()) + "2099:09.30", occurrence(8, null, 2099, 1));
	}
}
