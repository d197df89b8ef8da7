/*
 * Holds the content URIs and column names used to read the platform calendar events and SMS
 * providers, picking some of them by the running SDK level. The static URI and column fields are
 * computed once when each class initializes, so the SDK checks run then and their results stay
 * fixed for the process. None of the holder classes can be instantiated, since every constructor
 * throws.
 */
package com.ralnetra.database;

import android.net.Uri;
import android.os.Build;

public class AndroidDataContract {
	
	public static final Uri EVENTS_CONTENT_URI  = Uri.parse(getCalendarUriBase() + "events");
	public static final Uri SMS_CONTENT_URI  = Uri.parse("content://sms");
		
	/* Disable constructor to prevent instances */
    private AndroidDataContract() {
    	throw new UnsupportedOperationException("Class is prevented from instantiation");
    }
    
    public static String getCalendarUriBase() {
        String calendarUriBase = "content://calendar/";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            calendarUriBase = "content://com.android.calendar/";
        }
        return calendarUriBase;
    }

    //////////////////////////////////////////////////////////////////////////////////
	public class CalendarColums {    
	    /* Disable constructor to prevent instances */
	    private CalendarColums() throws UnsupportedOperationException {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	
	    /**
	     * CALENDAR_ID names the provider's _id column.
	     */
	    public static final String CALENDAR_ID = "_id";	
	    public static final String NAME = "name";	
	    public static final String VISIBLE = "visible";
	    public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";
	}
	
	//////////////////////////////////////////////////////////////////////////////////	
	public static class EventsColums {
		
		/**
		 * Chooses the column used as SYNC_TIME: sync_data1 from ICE_CREAM_SANDWICH on, _sync_time
		 * on older levels.
		 */
		private static String getEventSyncColumn() {
			String sync = "_sync_time";
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	sync = "sync_data1";
	        }
	        return sync;
	    }
	    
	    /**
	     * Same SDK split for the event time zone column: eventTimezone from ICE_CREAM_SANDWICH on,
	     * timezone before it.
	     */
	    public static String getEventTimezoneColumn() {
	    	String timeZone = "timezone";
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	timeZone = "eventTimezone";
	        }
	        return timeZone;
	    }
	
	    /* Disable constructor to prevent instances */
	    private EventsColums() {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	    
	    public static final String ALL_DAY = "allDay";    
	    /**
	     * Unlike the literal columns, SYNC_TIME and TIMEZONE are not compile-time constants, so
	     * callers read them when EventsColums initializes instead of having them inlined.
	     */
	    public static final String SYNC_TIME = getEventSyncColumn();    
	    public static final String DTSTART = "dtstart";    
	    public static final String DTEND = "dtend";    
	    public static final String DESCRIPTION = "description";    
	    public static final String EVENT_LOCATION = "eventLocation";    
	    public static final String OWNER = "ownerAccount";    
	    public static final String TIMEZONE = getEventTimezoneColumn();	        
	    public static final String TITLE = "title";	    
	    
	}
	
	//////////////////////////////////////////////////////////////////////////////////	
	public class SmsColums {
		/* Disable constructor to prevent instances */
	    private SmsColums() throws UnsupportedOperationException {
	    	throw new UnsupportedOperationException("Class is prevented from instantiation");
	    }
	
	    /**
	     * Column names for rows read through SMS_CONTENT_URI.
	     */
	    public static final String SMS_ID = "_id";	
	    public static final String NAME = "name";	
	    public static final String ADDRESS = "address";	
	    public static final String BODY = "body";
	    public static final String TYPE = "type";
	    public static final String DATE = "date";
	    
	}
}
