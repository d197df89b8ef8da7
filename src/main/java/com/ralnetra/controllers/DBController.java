/*
 * Static data access over three SQLite tables linked by one shared id: a congratulation row, the
 * messenger row that holds its scheduled text, and any number of contact rows pointing to it
 * through their congratulation id. Reads build models or lists from cursors, and writes use
 * execSQL with text values bound as parameters. Most methods open and close their own
 * DatabaseOpenHelper, while selectEntries works on a database the caller supplies. Database errors
 * are caught and logged, so callers see null, -1, false or an empty list instead of exceptions.
 */
package com.ralnetra.controllers;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnetra.database.DatabaseContract;
import com.ralnetra.database.DatabaseContract.Congratulations.CongratulationsColumns;
import com.ralnetra.database.DatabaseContract.Contacts.ContactsColumns;
import com.ralnetra.database.DatabaseContract.Messenger.MessengerColumns;
import com.ralnetra.database.DatabaseOpenHelper;
import com.ralnetra.models.CongratulationModel;
import com.ralnetra.models.MessageModel;
import com.ralnetra.sevices.NotificationService;

import java.util.ArrayList;

public class DBController {
	
	
	private static final String TAG = DBController.class.getSimpleName();
	
	
	private DBController() { }
	
	
	/**
	 * Removes one contact by its row id. The contact row yields the holiday id; if this is the
	 * holiday's only contact, the contact, messenger and congratulation rows with that id are all
	 * deleted, otherwise only the contact row. The holiday's SMS and notification alarms are
	 * cancelled before any deletion, and NotificationService is started afterwards.
	 */
	public static void deleteContact(Context context, int contactId) {
		
		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	SQLiteDatabase db = dbhelper.getWritableDatabase();
         	
        	String where = String.format(" %s=?", DatabaseContract.Contacts._ID);
     		String[] selectionArgs = { String.valueOf(contactId) };
			
     		Cursor cursor = db.query(DatabaseContract.Contacts.TABLE_NAME,
     				null, where, selectionArgs, null, null, null);
     		
     		// Stays -1 when no single contact row has this id; the second query then never runs,
     		// and the else branch below deletes by contactId.
     		int id = -1;
     		
			if (cursor.moveToFirst() && cursor.isLast()) {
				
				id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsColumns.CONGRATULATION_ID));
				
				cursor.close();
				
				where = String.format(" %s=?", ContactsColumns.CONGRATULATION_ID);
	     		selectionArgs = new String[] { String.valueOf(id) };
				
	     		// Requeries every contact of the holiday, so the single-row test further down
	     		// tells whether this contact is its last one.
	     		cursor = db.query(DatabaseContract.Contacts.TABLE_NAME,
	     				null, where, selectionArgs, null, null, null);
			}

			MessageModel message = readMessageModel(context, id);
			
			if (message != null) {
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				// Alarms are cancelled before rows are deleted, while the message model needed to
				// build their PendingIntents can still be read.
				alarmManager.cancel(NotificationService.getSMSPendingIntent(context, message));
			    alarmManager.cancel(NotificationService.getNotifyPendingIntent(context, message));
			}
			
			String quer = null;

			// the last contact of a holiday takes its message and congratulation with it
			if (cursor.moveToFirst() && cursor.isLast()) {
				// Deletes contacts, then the message, then the congratulation, all keyed by the
				// shared id; the id is an int, so %d puts only digits into the SQL.
				quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Contacts.TABLE_NAME, ContactsColumns.CONGRATULATION_ID, id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
				
				quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Messenger.TABLE_NAME, DatabaseContract.Messenger._ID, id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
				
				quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Congratulations.TABLE_NAME, DatabaseContract.Congratulations._ID, id);
	            
				dbhelper.getWritableDatabase().execSQL(quer);
			}
			else {
				quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Contacts.TABLE_NAME, DatabaseContract.Contacts._ID, contactId);
	            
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
	 * Deletes all contacts of a holiday in one statement; a holiday with none is left unchanged,
	 * and failures are only logged.
	 */
	public static void deleteContacts(Context context, int holidayId) {
		
		String quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Contacts.TABLE_NAME, ContactsColumns.CONGRATULATION_ID, holidayId);
        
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
	 * Removes only the congratulation row matching both id and language, leaving rows with the
	 * same id in other languages.
	 */
	public static void deleteHolidayToDB(Context context, int holidayId, int language)
	{
		String quer = String.format("DELETE FROM %s WHERE %s=%d AND %s=%d;", DatabaseContract.Congratulations.TABLE_NAME, DatabaseContract.Congratulations._ID, holidayId,
				CongratulationsColumns.LANGUAGE, language);
        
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
	 * Contacts go first, then the messenger row; contacts reference the same id, so messageId
	 * serves as their congratulation id. deleteContacts logs its own failures, so the messenger
	 * delete still runs if it fails.
	 */
	public static void deleteMessage(Context context, int messageId) {
		
		String quer = String.format("DELETE FROM %s WHERE %s=%d;", DatabaseContract.Messenger.TABLE_NAME, DatabaseContract.Messenger._ID, messageId);
		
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
	 * Inserts through the content provider with a caller-chosen id and stores a lowercased copy of
	 * the name in the search column. Returns false only when the provider insert throws.
	 */
	public static boolean insertHolidayToDB(Context context, int conId, String congratulationName, String description, String date, int conType, int language)
	{
		boolean isSuccess = true;
		
		ContentValues cv = new ContentValues();
		
		cv.put(DatabaseContract.Congratulations._ID, conId);
		cv.put(CongratulationsColumns.LANGUAGE, language);
		cv.put(CongratulationsColumns.NAME, congratulationName);
		cv.put(CongratulationsColumns.DESCRIPTION, description);
		cv.put(CongratulationsColumns.DATE, date);
		cv.put(CongratulationsColumns.CONGRATULATION_TYPE_ID, conType);
		cv.put(CongratulationsColumns.COLUMN_FOR_SEARCH, congratulationName.toLowerCase());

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
		
		// The new id is one above the current maximum; with ids 1 to 7 in the table it yields 8.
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
            
            // The insert's boolean result is not checked, so the computed id is returned whether
            // or not the row was written; -1 comes back when the id query fails.
            insertHolidayToDB(context, holidayIdDB, congratulationName, description, date, conType, language);
            
		}
		catch (Exception ex) {
			Log.e(TAG, "Failed to select HolidayId: ", ex);
		}
		
		return holidayIdDB;
	}
	
	
	/**
	 * Looks up the congratulation whose _ID equals the given id, which messages share, and builds
	 * a model from the first row. Returns null when nothing matches or the query throws.
	 */
	public static CongratulationModel readCongratulationModel(Context context, int messageId)
	{
		CongratulationModel congrModel = null;

		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query(DatabaseContract.Congratulations.TABLE_NAME,
             				null,
             				String.format(" %s=?", DatabaseContract.Congratulations._ID),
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
	 * Collects the number column of every contact row of the holiday in cursor order. Returns an
	 * empty list when there are none; on an error it returns whatever was collected before it.
	 */
	public static ArrayList<String> readContacts(Context context, int holidayId)
	{
		ArrayList<String> contactPhones = new ArrayList<String>();
		
		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query(DatabaseContract.Contacts.TABLE_NAME,
             				null,
             				String.format(" %s=?", ContactsColumns.CONGRATULATION_ID),
             				new String[] { String.valueOf(holidayId) },
             				null,
             				null,
             				null);
         	
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				String number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsColumns.NUMBER));
				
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
	 * Same lookup as readCongratulationModel but on the messenger table; writeMessageModel and
	 * setAction use a null result to mean that no message row exists yet.
	 */
	public static MessageModel readMessageModel(Context context, int messageId)
	{
		MessageModel messageModel = null;

		try {
         	DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
         	
         	Cursor cursor = dbhelper
         			.getWritableDatabase()
         			.query(DatabaseContract.Messenger.TABLE_NAME,
             				null,
             				String.format(" %s=?", DatabaseContract.Messenger._ID),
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
	 * Returns one row per contact of every planner-type holiday by joining contact, messenger and
	 * congratulation rows on the shared id. Each row carries the contact fields plus the message's
	 * frequency, date, year, action and time, ordered by phone number. The caller owns the
	 * database and the returned cursor; null comes back if the query throws.
	 */
	public static Cursor selectEntries(SQLiteDatabase db) {
		
		Cursor cursor = null;
			
		try {
			StringBuilder sbQuer = new StringBuilder();
			
			sbQuer.append("SELECT ");
			sbQuer.append("c.");
			sbQuer.append(DatabaseContract.Contacts._ID);
			sbQuer.append(", c.");
			sbQuer.append(ContactsColumns.CONGRATULATION_ID);
			sbQuer.append(", c.");
			sbQuer.append(ContactsColumns.NUMBER);
			sbQuer.append(", m.");
			sbQuer.append(MessengerColumns.FREQUENCY);
			sbQuer.append(", m.");
			sbQuer.append(MessengerColumns.MESSAGE_DATE);
			sbQuer.append(", m.");
			sbQuer.append(MessengerColumns.MESSAGE_YEAR);
			sbQuer.append(", m.");
			sbQuer.append(MessengerColumns.ACTION);
			sbQuer.append(", m.");
			sbQuer.append(MessengerColumns.MESSAGE_TIME);
			sbQuer.append(" FROM ");
				
			sbQuer.append(DatabaseContract.Contacts.TABLE_NAME);
			sbQuer.append(" c, ");
					
			sbQuer.append(DatabaseContract.Messenger.TABLE_NAME);
			sbQuer.append(" m, ");
					
			sbQuer.append(DatabaseContract.Congratulations.TABLE_NAME);
			sbQuer.append(" con WHERE m.");
			sbQuer.append(DatabaseContract.Messenger._ID);
			sbQuer.append("=c.");
			sbQuer.append(ContactsColumns.CONGRATULATION_ID);
			sbQuer.append(" AND m.");
			sbQuer.append(DatabaseContract.Messenger._ID);
			sbQuer.append("=con.");
			sbQuer.append(DatabaseContract.Congratulations._ID);
			sbQuer.append(" AND ");
			
			sbQuer.append(" con.");
			sbQuer.append(CongratulationsColumns.CONGRATULATION_TYPE_ID);
			sbQuer.append("=");
			sbQuer.append(DatabaseContract.Congratulations.TYPE_PLANNER);
			sbQuer.append(" ORDER BY c.");
			sbQuer.append(ContactsColumns.NUMBER);
			sbQuer.append(" ASC");
			
			cursor = db.rawQuery(sbQuer.toString(), null);
		}
    	catch (Exception ex) {
			Log.e(TAG, "Failed to select Etries: ", ex);
    	}
		
		return cursor;
	}
	
	
	/**
	 * Writes the action flag as 1 or 0 to the messenger row and to the congratulation row with
	 * this id, each update running only when that table's model can be read. Both updates use one
	 * writable database, which is closed at the end.
	 */
	public static void setAction(Context context, boolean action, int messageId)
	{		
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			String quer = null;
			
			if (readMessageModel(context, messageId) != null) {
				
				quer = String.format("UPDATE %s SET %s=%d WHERE %s=%d;",
						DatabaseContract.Messenger.TABLE_NAME,
						MessengerColumns.ACTION,
						action ? 1 : 0,
						DatabaseContract.Messenger._ID,
						messageId);
			}
            
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			if (quer != null) {
				db.execSQL(quer);
			}
			
			
			if (readCongratulationModel(context, messageId) != null) {
				
				quer = String.format("UPDATE %s SET %s=%d WHERE %s=%d;",
						DatabaseContract.Congratulations.TABLE_NAME,
						CongratulationsColumns.ACTION,
						action ? 1 : 0,
						DatabaseContract.Congratulations._ID,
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
	 * Replaces the holiday's contact list: existing rows are deleted first, then each number is
	 * inserted as a bound parameter. An empty list leaves the holiday with no contacts. There is
	 * no transaction, so a failure partway leaves only the numbers inserted before it and returns
	 * false.
	 */
	public static boolean writeContacts(Context context, int holidayId, ArrayList<String> contactPhones)
	{    	
		boolean isSuccess = true;
		
		try {
			deleteContacts(context, holidayId);
			
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			for (String currentNumber : contactPhones)	{
				String quer = String.format("INSERT INTO %s (%s, %s) VALUES (%d, ?);",
						DatabaseContract.Contacts.TABLE_NAME,
						ContactsColumns.CONGRATULATION_ID,
						ContactsColumns.NUMBER,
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
	 * Upserts the messenger row keyed by holiday id, inserting when readMessageModel finds none
	 * and updating otherwise. Numeric fields are formatted into the SQL, while text, date and time
	 * are bound in that order in both statements, which the shared argument array below relies on.
	 */
	public static boolean writeMessageModel(Context context, MessageModel messageModel)
	{		
		boolean isSucessful = true;
		
		try {
			DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
			
			String quer;
			
			if (readMessageModel(context, messageModel.getHolidayId()) == null) {
				quer = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (%d, %d, %d, %d, ?, ?, ?, %d);", DatabaseContract.Messenger.TABLE_NAME,
						DatabaseContract.Messenger._ID, MessengerColumns.FREQUENCY, MessengerColumns.ACTION, MessengerColumns.NOTIFICATION, 
						MessengerColumns.MESSAGE_TEXT, MessengerColumns.MESSAGE_DATE, MessengerColumns.MESSAGE_TIME, MessengerColumns.MESSAGE_YEAR,
						messageModel.getHolidayId(),
	        			messageModel.getNotificationFrequency(), 
	        			messageModel.isAction() ? 1 : 0,
	        			messageModel.isNotification() ? 1 : 0,
	        			messageModel.getMessageYear());
			}
			else {
				quer = String.format("UPDATE %s SET %s=%d, %s=%d, %s=%d, %s=?, %s=?, %s=?, %s=%d WHERE %s=%d;", DatabaseContract.Messenger.TABLE_NAME,
						MessengerColumns.FREQUENCY, messageModel.getNotificationFrequency(),
						MessengerColumns.ACTION, messageModel.isAction() ? 1 : 0,
						MessengerColumns.NOTIFICATION, messageModel.isNotification() ? 1 : 0,
						MessengerColumns.MESSAGE_TEXT,
						MessengerColumns.MESSAGE_DATE,
						MessengerColumns.MESSAGE_TIME,
						MessengerColumns.MESSAGE_YEAR, messageModel.getMessageYear(),
						DatabaseContract.Messenger._ID, messageModel.getHolidayId());
			}

			dbhelper.getWritableDatabase().execSQL(quer, new String[] { 
					messageModel.getMessageText(),
					messageModel.getMessageDate(),
					messageModel.getMessageTime()
					});
			
			// Copies the message date onto the congratulation row with the same id and a language
			// of -1; rows in other languages keep their dates.
			quer = String.format("UPDATE %s SET %s=? WHERE %s=%d AND %s=%d;", DatabaseContract.Congratulations.TABLE_NAME,
					CongratulationsColumns.DATE,
					DatabaseContract.Congratulations._ID,
					messageModel.getHolidayId(),
					CongratulationsColumns.LANGUAGE,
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
