/*
 * Runs one-time startup work on the first broadcast the process receives. On a background thread
 * it creates the database through DatabaseOpenHelper and then starts NotificationService. A
 * Handler registered through setHandler, if any, gets a message with arg1 1 before this work and
 * arg1 2 after it.
 */
package com.ralnetra.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralnetra.database.DatabaseOpenHelper;
import com.ralnetra.sevices.NotificationService;

public class StartingAlarmManagerBroadcast extends BroadcastReceiver {
	
	
	private static final String TAG = StartingAlarmManagerBroadcast.class.getSimpleName();
	
	private static final boolean LOGV = false;
	
	
	/**
	 * Static, so only the first broadcast in a process starts the thread; later ones do nothing.
	 */
	private static boolean nonStarted = true;
	
	private static volatile Handler handler = null;
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		if (nonStarted) {
			
			Thread thread = new Thread() {
				
				@Override
				public void run() {
					
					// Copying the volatile field into a local makes the null check and the send
					// use the same reference even if setHandler runs in between.
					Handler progressStart = handler;
					if (progressStart != null) {
						Message msg = new Message();
						msg.arg1 = 1;
						progressStart.sendMessage(msg);
					}
					
					DatabaseOpenHelper dbhelper = new DatabaseOpenHelper(context);
					dbhelper.createDataBase();
					dbhelper.close();
					
					Intent intent = new Intent(context, NotificationService.class);
					context.startService(intent);
					
					Handler progressEnd = handler;
					if (progressEnd != null) {
						Message msg = new Message();
						msg.arg1 = 2;
						progressEnd.sendMessage(msg);
					}
				}
			};
			
			thread.start();
					
			nonStarted = false;
		}
	}
	
	
	public static void setHandler(Handler handler) {
		StartingAlarmManagerBroadcast.handler = handler;
	}

	public static Handler getHandler() {
		return handler;
	}
}
