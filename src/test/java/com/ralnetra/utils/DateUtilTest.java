/*
 * Checks DateUtil's day.month to month.day conversions.
 */
package com.ralnetra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void checkedConversionSwapsAndPads() {
		// The checked conversion swaps and zero-pads, so 8.3 becomes 03.08.
		assertEquals("03.08", DateUtil.convertCheckedDDMMIntoMMDD("8.3"));
		assertEquals("12.25", DateUtil.convertCheckedDDMMIntoMMDD("25.12"));
	}

	@Test
	public void searchConversionTakesOnlyFullDayMonth() {
		assertEquals("12.25", DateUtil.convertDDMMIntoMMDD("25.12"));
		// The search conversion leaves 5.12 and plain text unchanged.
		assertEquals("5.12", DateUtil.convertDDMMIntoMMDD("5.12"));
		assertEquals("christ", DateUtil.convertDDMMIntoMMDD("christ"));
	}
}
