package com.ralnetra.controllers;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseOpenHelper;
import com.ralnetra.models.CongratulationModel;
import com.ralnetra.models.MessageModel;
import com.ralnetra.sevices.NotificationService;

import java.util.ArrayList;

/**
 * Static helpers over the contacts, messenger and congratulations tables; a message shares its _id
 * with its congratulation, and contacts point to it through holiday_id.
 */
public class DBController {
	
	
	private static final String TAG = DBController.class.getSimpleName();
	
	
	private DBController() { }
	
	
	/**
	 * Removes one contact, cancels the holiday's pending SMS and notification alarms, and restarts
	 * the notification service so schedules are rebuilt.
	 */
	public static void deleteContact(Context context, int contactId) {
		
		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	SQLiteDatabase db = dbhelper.getWritableDatabase();
         	
        	String where = String.format(" %s=?", "_id");
     		String[] selectionArgs = { String.valueOf(contactId) };
			
     		Cursor cursor = db.query("contacts",
     				null, where, selectionArgs, null, null, null);
     		
     		int id = -1;
     		
			// The contact lookup by _id must give exactly one row; the cursor is then replaced by
			// every contact of that holiday, which is what the later last-contact check counts.
			if (cursor.moveToFirst() && cursor.isLast()) {
				
				id = cursor.getInt(cursor.getColumnIndexOrThrow("holiday_id"));
				
				cursor.close();
				
				where = String.format(" %s=?", "holiday_id");
	     		selectionArgs = new String[] { String.valueOf(id) };
				
	     		cursor = db.query("contacts",
	     				null, where, selectionArgs, null, null, null);
			}

			// If no contact matched, id stays -1, so normally no message is found and no alarms
			// are cancelled.
			MessageModel message = readMessageModel(context, id);
			
			if (message != null) {
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				alarmManager.cancel(NotificationService.getSMSPendingIntent(context, message));
			    alarmManager.cancel(NotificationService.getNotifyPendingIntent(context, message));
			}
			
			String quer = null;

			// the last contact of a holiday takes its message and congratulation with it
			if (cursor.moveToFirst() && cursor.isLast()) {
				quer = String.format("DELETE FROM %s WHERE %s=%d;", "contacts", "holiday_id", id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
				
				quer = String.format("DELETE FROM %s WHERE %s=%d;", "messenger", "_id", id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
				
				quer = String.format("DELETE FROM %s WHERE %s=%d;", "congratulations", "_id", id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
			}
			else {
				quer = String.format("DELETE FROM %s WHERE %s=%d;", "contacts", "_id", contactId);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
			}
	        
			Intent intent = new Intent(context, NotificationService.class);
			context.startService(intent);
			
			cursor.close();
			
			dbhelper.close();
		}
		catch (Exception ex) {
			String message = "Failed to delete Contact: " + "id=" + contactId;
			Log.e(TAG, message, ex);
		}
	}
	
	
	/**
	 * Removes every contact bound to the holiday.
	 */
	public static void deleteContacts(Context context, int holidayId) {
		
		String quer = String.format("DELETE FROM %s WHERE %s=%d;", "contacts", "holiday_id", holidayId);
        
		try {
 			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
            
  			dbhelper.getWritableDatabase().execSQL(quer);
  			
            dbhelper.close();
		}
		catch (Exception ex) {
			String message = "Failed to delete Contacts: " + "holiday_id=" + holidayId;
			Log.e(TAG, message, ex);
		}
	}
	
	
	/**
	 * Deletes only the row that matches both the id and the language.
	 */
	public static void deleteHolidayToDB(Context context, int holidayId, int language)
	{
		String quer = String.format("DELETE FROM %s WHERE %s=%d AND %s=%d;", "congratulations", "_id", holidayId, "language", language);
        
		try {
 			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
            
  			dbhelper.getWritableDatabase().execSQL(quer);
  			
            dbhelper.close();
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to delete Conratulations: ", ex);
		}
	}
	
	
	/**
	 * Contacts are keyed by the message id, so they are removed before the message row.
	 */
	public static void deleteMessage(Context context, int messageId) {
		
		String quer = String.format("DELETE FROM %s WHERE %s=%d;", "messenger", "_id", messageId);
		
		try {
			deleteContacts(context, messageId);
			
 			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
		  	
 			dbhelper.getWritableDatabase().execSQL(quer);
            
            dbhelper.close();
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to delete Message: ", ex);
		}
	}
	
	
	/**
	 * Inserts with a caller-chosen id through the content provider; returns false when the insert
	 * throws.
	 */
	public static boolean insertHolidayToDB(Context context, int conId, String congratulationName, String description, String date, int conType, int language)
	{
		boolean isSuccess = true;
		
		ContentValues cv = new ContentValues();
		
		cv.put("_id", conId);
		cv.put("language", language);
		cv.put("name", congratulationName);
		cv.put("description", description);
		cv.put("date", date);
		cv.put("congratulation_type_id", conType);
		cv.put("column_for_search", congratulationName.toLowerCase());

		try {
			context.getContentResolver().insert(DatabaseContract.Congratulations.CONTENT_URI, cv);
		}
		catch (Exception ex) {
			isSuccess = false;
			Log.e(TAG, "Failed to insert Holiday: ", ex);
		}
            
		return isSuccess;
	}
	
	
	public static int insertHolidayToDB(Context context, String congratulationName, String description, String date, int conType, int language)
	{	
		int holidayIdDB = -1;
		
		// The next id is one above the current maximum; the table must not be empty, or max is
		// NULL and getInt reads 0.
		String query = "SELECT max(_id)+1 FROM congratulations";
		Cursor cursor;
		
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
	     	
			cursor = dbhelper.getWritableDatabase().rawQuery(query, null);
	     	
			if (cursor.moveToFirst())
			{
				holidayIdDB = cursor.getInt(0);
			}
	     	
			cursor.close();
            dbhelper.close();
            
            // The returned id is still reported when this insert fails, since its result is not
            // checked.
            insertHolidayToDB(context, holidayIdDB, congratulationName, description, date, conType, language);
            
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to select HolidayId: ", ex);
		}
		
		return holidayIdDB;
	}
	
	
	/**
	 * Returns null when no row matches or on error; the parameter is matched against the
	 * congratulation _id.
	 */
	public static CongratulationModel readCongratulationModel(Context context, int messageId)
	{
		CongratulationModel congrModel = null;

		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query("congratulations",
             				null,
             				String.format(" %s=?", "_id"),
             				new String[] { String.valueOf(messageId) },
             				null,
             				null,
             				null);
         	
			if (cursor.moveToFirst())
			{
				congrModel = new CongratulationModel(cursor);
			}
         	
			cursor.close();
			dbhelper.close();
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to select Message: ", ex);
		}
		
		return congrModel;
	}
	
	
	/**
	 * Returns every number stored for the holiday, or an empty list when there are none or the
	 * read fails.
	 */
	public static ArrayList<String> readContacts(Context context, int holidayId)
	{
		ArrayList<String> contactPhones = new ArrayList<String>();
		
		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query("contacts",
             				null,
             				String.format(" %s=?", "holiday_id"),
             				new String[] { String.valueOf(holidayId) },
             				null,
             				null,
             				null);
         	
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
				
				contactPhones.add(number);
				
				cursor.moveToNext();
			}
         	
			cursor.close();
			dbhelper.close();

		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to select contact numbers: ", ex);
		}
		
		return contactPhones;
	}	
	
	
	/**
	 * Returns null when no message has this id or the query fails.
	 */
	public static MessageModel readMessageModel(Context context, int messageId)
	{
		MessageModel messageModel = null;

		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query("messenger",
             				null,
             				String.format(" %s=?", "_id"),
             				new String[] { String.valueOf(messageId) },
             				null,
             				null,
             				null);
         	
			if (cursor.moveToFirst())
			{
				messageModel = new MessageModel(cursor);
			}
         	
			cursor.close();
			dbhelper.close();
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to select Message: ", ex);
		}
		
		return messageModel;
	}
	
	
	/**
	 * Lists each contact of type-3 congratulations with its message schedule, sorted by number;
	 * returns null on error, and the caller must close the cursor.
	 */
	public static Cursor selectEntries(SQLiteDatabase db) {
		
		Cursor cursor = null;
			
		try {
			StringBuilder sbQuer = new StringBuilder();
			
			sbQuer.append("SELECT ");
			sbQuer.append("c.");
			sbQuer.append("_id");
			sbQuer.append(", c.");
			sbQuer.append("holiday_id");
			sbQuer.append(", c.");
			sbQuer.append("number");
			sbQuer.append(", m.");
			sbQuer.append("notification_frequency");
			sbQuer.append(", m.");
			sbQuer.append("message_date");
			sbQuer.append(", m.");
			sbQuer.append("message_year");
			sbQuer.append(", m.");
			sbQuer.append("action");
			sbQuer.append(", m.");
			sbQuer.append("message_time");
			sbQuer.append(" FROM ");
				
			sbQuer.append("contacts");
			sbQuer.append(" c, ");
					
			sbQuer.append("messenger");
			sbQuer.append(" m, ");
					
			sbQuer.append("congratulations");
			sbQuer.append(" con WHERE m.");
			sbQuer.append("_id");
			sbQuer.append("=c.");
			sbQuer.append("holiday_id");
			sbQuer.append(" AND m.");
			sbQuer.append("_id");
			sbQuer.append("=con.");
			sbQuer.append("_id");
			sbQuer.append(" AND ");
			
			sbQuer.append(" con.");
			sbQuer.append("congratulation_type_id");
			sbQuer.append("=");
			sbQuer.append("3");
			sbQuer.append(" ORDER BY c.");
			sbQuer.append("number");
			sbQuer.append(" ASC");
			
			cursor = db.rawQuery(sbQuer.toString(), null);
		}
    	catch (Exception ex) {
			Log.e(TAG, "Failed to select Etries: ", ex);
    	}
		
		return cursor;
	}
	
	
	/**
	 * Sets the action flag on the message and on the congratulation with the same id.
	 */
	public static void setAction(Context context, boolean action, int messageId)
	{		
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			String quer = null;
			
			if (readMessageModel(context, messageId) != null) {
				
				quer = String.format("UPDATE %s SET %s=%d WHERE %s=%d;",
						"messenger",
						"action",
						action ? 1 : 0,
						"_id",
						messageId);
			}
            
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			if (quer != null) {
				db.execSQL(quer);
			}
			
			
			if (readCongratulationModel(context, messageId) != null) {
				
				quer = String.format("UPDATE %s SET %s=%d WHERE %s=%d;",
						"congratulations",
						"action",
						action == true ? 1 : 0,
						"_id",
						messageId);
			}
		
			if (quer != null) {
				db.execSQL(quer);
			}
			
			db.close();
			dbhelper.close();
        }
        catch (Exception ex) {
			Log.e(TAG, "Failed to update Action: messageId=" + messageId, ex);
        }
	}
	
	
	/**
	 * Replaces the holiday's contacts: existing rows are deleted first, then each number is
	 * inserted, bound as a parameter.
	 */
	public static boolean writeContacts(Context context, int holidayId, ArrayList<String> contactPhones)
	{    	
		boolean isSuccess = true;
		
		try {
			deleteContacts(context, holidayId);
			
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			for (String currentNumber : contactPhones)	{
				String quer = String.format("INSERT INTO %s (%s, %s) VALUES (%d, ?);",
						"contacts",
						"holiday_id",
						"number",
						holidayId);
				
				dbhelper.getWritableDatabase().execSQL(quer, new String[] { currentNumber });
			}
			
			dbhelper.close();
		}
		catch (Exception ex) {
			isSuccess = false;
			Log.e(TAG, "Failed to insert Contact: " + "holidayId=" + holidayId, ex);
		}
        
		return isSuccess;
	}
    
	
	/**
	 * Inserts the message when its id is new, otherwise updates it; text, date and time are bound
	 * in that order in both statements.
	 */
	public static boolean writeMessageModel(Context context, MessageModel messageModel)
	{		
		boolean isSucessful = true;
		
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			String quer;
			
			if (readMessageModel(context, messageModel.getHolidayId()) == null) {
				quer = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (%d, %d, %d, %d, ?, ?, ?, %d);", "messenger",
						"_id", "notification_frequency", "action", "notification", 
						"text", "message_date", "message_time", "message_year",
						messageModel.getHolidayId(),
	        			messageModel.getNotificationFequency(), 
	        			messageModel.isAction() ? 1 : 0,
	        			messageModel.isNotification() ? 1 : 0,
	        			messageModel.getMessageYear());
			}
			else {
				quer = String.format("UPDATE %s SET %s=%d, %s=%d, %s=%d, %s=?, %s=?, %s=?, %s=%d WHERE %s=%d;", "messenger",
						"notification_frequency", messageModel.getNotificationFequency(),
						"action", messageModel.isAction() ? 1 : 0,
						"notification", messageModel.isNotification() ? 1 : 0,
						"text",
						"message_date",
						"message_time",
						"message_year", messageModel.getMessageYear(),
						"_id", messageModel.getHolidayId());
			}

			dbhelper.getWritableDatabase().execSQL(quer, new String[] { 
					messageModel.getMessageText(),
					messageModel.getMessageDate(),
					messageModel.getMessageTime()
					});
			
			// Copies the message date onto the congratulation row with language -1 and the same
			// id.
			quer = String.format("UPDATE %s SET %s=? WHERE %s=%d AND %s=%d;", "congratulations",
					"date",
					"_id",
					messageModel.getHolidayId(),
					"language",
					-1);
			
			dbhelper.getWritableDatabase().execSQL(quer, new String[] { messageModel.getMessageDate() });
           
            dbhelper.close();
		}
		catch (Exception ex) {
			isSucessful = false;
			Log.e(TAG, "Failed to insert or update Message: " + "messageId=" + messageModel.getHolidayId(), ex);
		}
		
		return isSucessful;
	}
}
