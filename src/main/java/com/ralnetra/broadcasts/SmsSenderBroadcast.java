/*
 * Sends a congratulation text by SMS to a single number, a list of numbers, or both, all taken
 * from the broadcast's extras. After each send, a preference decides whether the text is recorded
 * in the system SMS store or matching texts are deleted from it. Nothing is sent while airplane
 * mode is on. After sending, a one-time congratulation, marked by the last frequency index, is
 * switched off in the database through DBController.setAction.
 */
package com.ralnetra.broadcasts;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;

import com.ralnetra.R;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.AndroidDataContract;
import com.ralnetra.utils.PreferenceUtil;
import com.ralnetra.values.ExtraKey;

import java.util.ArrayList;

public class SmsSenderBroadcast extends BroadcastReceiver {

	
	/**
	 * Splits the text into SMS-sized parts and sends them as one multipart message; the null
	 * intents request no sent or delivery callbacks.
	 */
	public static void sendSms(Context context, String phoneNumber, String text) throws IllegalArgumentException
 	{
		SmsManager smsManager = SmsManager.getDefault();
		
		ArrayList<String> parts = smsManager.divideMessage(text); 
		
		smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
 	}	
  

	
	
	private static final String TAG = SmsSenderBroadcast.class.getSimpleName();
	
	private static final boolean LOGV = false;
	
	
	public static String EXTRA_SMS_NUMBER = "extra_sms_number";
	
	public static String EXTRA_SMS_TEXT = "extra_sms_text";
	
	public static String EXTRA_LIST_OF_SMS_NUMBERS = "extra_list_of_sms_numbers";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A value of 0 means airplane mode is off; any other value skips both the sending and the
		// action update.
		if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
		
			String phoneNumber = intent.getStringExtra(EXTRA_SMS_NUMBER);
			String text = intent.getStringExtra(EXTRA_SMS_TEXT);
			
	        ArrayList<String> listPhoneNumbers = intent.getStringArrayListExtra(EXTRA_LIST_OF_SMS_NUMBERS);

			
			if (phoneNumber != null)
			{
				send(context, phoneNumber, text);
			}
			
			if (listPhoneNumbers != null)
			{
				for (String number : listPhoneNumbers)
				{
					send(context, number, text);
				}
			}
				
			// A missing frequency extra defaults to the last index of the frequency array, so such
			// intents count as one-time.
			int congrFrequency = intent.getIntExtra(ExtraKey.HOLIDAY_FREQUENCY,
					context.getResources().getStringArray(R.array.sprMessageActivity_frequency).length - 1);

			
			// With no id extra the action update targets id -1.
			int congrId = intent.getIntExtra(ExtraKey.HOLIDAY_ID, -1);
			
			
			// the last frequency entry means a one-time congratulation
			if (congrFrequency == context.getResources().getStringArray(R.array.sprMessageActivity_frequency).length - 1)
			{
				DBController.setAction(context, false, congrId);
			}
		}
	}
	
	
	/**
	 * Deletes every stored SMS whose body equals the text, not only the one just sent to this
	 * number.
	 */
	private void removeFromHistory(Context context, String text)
 	{
 		context.getContentResolver().delete(AndroidDataContract.SMS_CONTENT_URI,
 				AndroidDataContract.SmsColums.BODY + "=?", new String[] { text });
 	}
    
    
    
    /**
     * Writes the sent text into the system SMS store with the provider's "sent" type.
     */
    private void saveMessage(Context context, String address, String body) 
    {
    	ContentValues values = new ContentValues();
        values.put(AndroidDataContract.SmsColums.ADDRESS, address);
        values.put(AndroidDataContract.SmsColums.BODY, body);
        values.put(AndroidDataContract.SmsColums.DATE, System.currentTimeMillis());
        values.put(AndroidDataContract.SmsColums.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
        
        context.getContentResolver().insert(AndroidDataContract.SMS_CONTENT_URI, values);

    }
	
    
	
	/**
	 * Handles one number: it sends, then pauses 100 ms before deleting or saving. Argument and
	 * interrupt failures are logged and end the handling of this number only, so the loop over the
	 * other numbers goes on.
	 */
	private void send(Context context, String phoneNumber, String message) 
	{
		try
    	{
			sendSms(context, phoneNumber, message);
			
			// The preference defaults to false, so unless it is enabled the sent text is saved as
			// a sent message.
			boolean deleteFromHistory = PreferenceUtil.getBoolean(context, context.getString(R.string.cbPreferencesActivity_deleteFromHistoryKey), false);
			
			if (deleteFromHistory) {
				Thread.sleep(100);
				removeFromHistory(context, message);	
			}
			else {
				Thread.sleep(100);
				saveMessage(context, phoneNumber, message);
			}
			
    	}
		catch(IllegalArgumentException ex)
		{
			Log.e(TAG, "Argument exception", ex);
		}
		catch (InterruptedException ex) 
    	{
    		Log.e(TAG, "Thread exception", ex);
		}
	}
}
