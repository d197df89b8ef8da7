package com.ralnetra.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {
	
	public static final String CONTENT_AUTHORITY = "com.ralnetra";
	/**
	 * Each table URI below extends this base by one path segment.
	 */
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	
	/* Disable constructor to prevent instances */
    private DatabaseContract() {
    	throw new UnsupportedOperationException("Class is prevented from instantiation");
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    public static class Messenger implements BaseColumns {  	
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("messenger").build();
		/**
		 * CONTENT_TYPE describes a cursor over many rows and CONTENT_ITEM_TYPE a single row,
		 * following the vnd.android.cursor.dir and vnd.android.cursor.item convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralnetra.messenger";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralnetra.messenger";
		public static final String TABLE_NAME = "messenger";		
		/**
		 * _ID comes from BaseColumns, so this sorts by "_id ASC".
		 */
		public static final String DEFAULT_SORT = _ID + " ASC";
	
		public static Uri buildCongratulationUri(long congratulationTypeId) {
	        return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
	    }
	
		/**
		 * Appends the text as one path segment, encoding reserved characters, so the result
		 * matches the long overload only when the text is a plain number.
		 */
		public static Uri buildCongratulationUri(String congratulationTypeId) {
	        return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
	    }
		
		/**
		 * Segment 0 is the table name and segment 1 the id; a URI with no id segment makes get(1)
		 * throw IndexOutOfBoundsException.
		 */
		public static String getMessengerId(Uri uri) {
	        return uri.getPathSegments().get(1);
	    }
	
	    /* Disable constructor to prevent instances */
	    private Messenger() {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	       
		public class MessengerColumns {
			/**
			 * Aliases _ID, so in the messenger table created by DatabaseOpenHelper this column is
			 * the primary key.
			 */
			public static final String CONGRATULATION_ID = _ID;
			public static final String MESSAGE_TEXT = "text";
			public static final String MESSAGE_DATE = "message_date";
			public static final String MESSAGE_TIME = "message_time";
			public static final String MESSAGE_YEAR = "message_year";
			public static final String FREQUENCY = "notification_frequency";
			public static final String NOTIFICATION = "notification";
			public static final String ACTION = "action";
		}
	
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public static class Contacts implements BaseColumns {  	
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("contacts").build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralnetra.contacts";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralnetra.contacts";	
		public static final String TABLE_NAME = "contacts";
		/**
		 * Contacts are ordered by the number column rather than by id.
		 */
		public static final String DEFAULT_SORT = ContactsColumns.NUMBER + " ASC";
	
		public static Uri buildCongratulationUri(long congratulationTypeId) {
	        return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
	    }
	
		public static Uri buildCongratulationUri(String congratulationTypeId) {
	        return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
	    }
		
		/**
		 * Returns path segment 1 of a contacts URI and throws the same way when that segment is
		 * absent.
		 */
		public static String getMessengerId(Uri uri) {
	        return uri.getPathSegments().get(1);
	    }
	
	    /* Disable constructor to prevent instances */
	    private Contacts() {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	       
		public class ContactsColumns {
			/**
			 * Unlike Messenger's CONGRATULATION_ID, this is a separate holiday_id column, not the
			 * primary key; contacts rows keep their own autoincrement _id.
			 */
			public static final String CONGRATULATION_ID = "holiday_id";
			public static final String NUMBER = "number";
		}
	
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	public static class Congratulations implements BaseColumns {  	
	
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("congratulations").build();
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ralnetra.congratulations";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ralnetra.congratulations";	
		public static final String TABLE_NAME = "congratulations";
		/**
		 * Congratulations are listed by their date column, ascending.
		 */
		public static final String DEFAULT_SORT = CongratulationsColumns.DATE + " ASC";
	    
		/**
		 * Values stored in CONGRATULATION_TYPE_ID; DatabaseOpenHelper writes TYPE_ALL_HOLIDAYS for
		 * every preinstalled holiday row.
		 */
		public static final int TYPE_ALL_HOLIDAYS = 0;
		public static final int TYPE_SELECTED_HOLIDAYS = 1;
		public static final int TYPE_MY_HOLIDAYS = 2;
		public static final int TYPE_PLANNER = 3;
				
	    public static Uri buildCongratulationUri(long congratulationTypeId) {
	        return ContentUris.withAppendedId(CONTENT_URI, congratulationTypeId);
	    }
	
	    public static Uri buildCongratulationUri(String congratulationTypeId) {
	        return CONTENT_URI.buildUpon().appendPath(congratulationTypeId).build();
	    }
	
	    /**
	     * Extract the congratulation id (second path segment) from a congratulation URI.
	     */
	    public static String getCongratulationId(Uri uri) {
	        // Throws IndexOutOfBoundsException when the URI carries no id segment.
	        return uri.getPathSegments().get(1);
	    }
	
	    /* Disable constructor to prevent instances */
	    private Congratulations() {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	       
		public class CongratulationsColumns {
			public static final String CONGRATULATION_TYPE_ID = "congratulation_type_id";
			public static final String LANGUAGE = "language";
			public static final String NAME = "name";
			public static final String DESCRIPTION = "description";
			public static final String DATE = "date";
			public static final String ACTION = "action";
			/**
			 * DatabaseOpenHelper fills this with a lowercased copy of the name at insert time.
			 */
			public static final String COLUMN_FOR_SEARCH = "column_for_search";
		}
	
	}
	
}
