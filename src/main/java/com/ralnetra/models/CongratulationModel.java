/*
 * Maps one row of the congratulations table to a plain object. The cursor constructor reads each
 * column by name and passes it through the setters; the no-argument constructor leaves every field
 * at its default, with id set to -1.
 */
package com.ralnetra.models;

import android.database.Cursor;

import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Congratulations.CongratulationsColumns;

public class CongratulationModel {
	private boolean action = false;
	private String holidayDate = null;
	private String holidayDescription = null;
	private String holidayName = null;
	private int id = 0;
	private int language = 0;

	public CongratulationModel() {
		// An id of -1 marks a model that was not read from a database row.
		id = -1;
	}

	/**
	 * The cursor must already be positioned on a row, and every column named below must exist, or
	 * getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public CongratulationModel(Cursor cursor) {
		id = -1;
		setId(cursor.getInt(cursor
				.getColumnIndexOrThrow(DatabaseContract.Congratulations._ID)));
		// The action flag is stored as an integer, and only the value 1 counts as true; 0, 2 or
		// any other value gives false.
		setAction(cursor.getInt(cursor
				.getColumnIndexOrThrow(CongratulationsColumns.ACTION)) == 1);
		setLanguage(cursor.getInt(cursor
				.getColumnIndexOrThrow(CongratulationsColumns.LANGUAGE)));
		setHolidayName(cursor.getString(cursor
				.getColumnIndexOrThrow(CongratulationsColumns.NAME)));
		setHolidayDate(cursor.getString(cursor
				.getColumnIndexOrThrow(CongratulationsColumns.DATE)));
		setHolidayDescription(cursor
				.getString(cursor
						.getColumnIndexOrThrow(CongratulationsColumns.DESCRIPTION)));
	}

	public String getHolidayDate() {
		return holidayDate;
	}

	public String getHolidayDescription() {
		return holidayDescription;
	}

	public String getHolidayName() {
		return holidayName;
	}

	public int getId() {
		return id;
	}

	public int getLanguage() {
		return language;
	}

	public boolean isAction() {
		return action;
	}

	public void setAction(final boolean action) {
		this.action = action;
	}

	public void setHolidayDate(final String holidayDate) {
		this.holidayDate = holidayDate;
	}

	public void setHolidayDescription(final String holidayDescription) {
		this.holidayDescription = holidayDescription;
	}

	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setLanguage(final int language) {
		this.language = language;
	}
}
