/*
 * Runs as a sticky foreground service that watches incoming SMS and matches each sender against
 * the alarm location numbers stored through DBAdapter. A matching message is logged, and if its
 * text begins with an alarm or panic marker the service posts a notification, then vibrates and
 * plays a sound six seconds later. It also sends command SMS on request from a permission-guarded
 * broadcast, shows the sent and delivered results as toasts and records each delivery. Receivers
 * are registered in onCreate and unregistered in onDestroy, and the command and delivery receivers
 * share the locationNumber and delivered-text fields.
 */
package com.dalrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class BackgroundActivity extends Service {
	
	/**
	 * Alarm notifications always reuse this ID, so a new alarm replaces the previous one instead
	 * of stacking.
	 */
	private final int MY_NOTIFICATION_ID = 135792468;
	private Context contextUpdate;
	private DBAdapter db;
	private Class<?> lastOpenActivity;
	//Filters
	private IntentFilter mIntentFilter;
	/**
	 * Created and registered in onCreate for the SMS_RECEIVED action; onDestroy unregisters it.
	 */
	private SMSreceiver mSMSreceiver;
	//Broadcast variables
	public static final String BROADCAST_BUFFER_SEND_CODE = "com.dalrotix.SEND_CODE";
	public static final String BROADCAST_BUFFER_ALL_MESSAGES = "com.dalrotix.ALL_MESSAGES";
	public static final String BROADCAST_BUFFER_DELIVERED = "com.dalrotix.ALL_MESSAGES";
	public static final String SEND_COMMAND_PERMISSION = "com.dalrotix.permission.SEND_COMMAND";
	/**
	 * These three intents are built once and reused for every broadcast, so each putExtra
	 * overwrites the same key rather than adding a new one.
	 */
	private Intent bufferIntentSendCode;
	private Intent bufferIntentAllMessages;
	private Intent sendSmsIntentDeliveryConfirmation;
	/**
	 * Written by smsConfirmation when a command is sent and read later by mDeliveredReceiver, so a
	 * second command sent before the first is delivered changes what gets logged.
	 */
	private String locationNumber,smsContent,deliveredEn,deliveredGr;
	private ArrayList<Integer> unicodesList;
	
	/**
	 * Registration happens here, and onDestroy undoes it; any receiver added here needs a matching
	 * unregister there.
	 */
	public void onCreate() {
		super.onCreate();
		db = new DBAdapter(BackgroundActivity.this);
		setPersistentNotification();
		contextUpdate = getApplicationContext();
		mSMSreceiver = new SMSreceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(mSentReceiver, new IntentFilter("SMS_SENT"));
		registerReceiver(mDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));
		registerReceiver(mSMSreceiver, mIntentFilter);
		// Registered with SEND_COMMAND_PERMISSION, so only senders holding that permission can
		// make this service send an SMS.
		registerReceiver(smsConfirmation, new IntentFilter(SendCode.BROADCAST_BUFFER_BACKGROUND_ACTIVITY), SEND_COMMAND_PERMISSION, null);
		bufferIntentSendCode = new Intent(
				BROADCAST_BUFFER_SEND_CODE);
		bufferIntentAllMessages = new Intent(
				BROADCAST_BUFFER_ALL_MESSAGES);
		sendSmsIntentDeliveryConfirmation = new Intent(
				BROADCAST_BUFFER_DELIVERED);
	}
	
    /**
     * Puts the service in the foreground with a notification that cannot be swiped away and that
     * opens Splash when tapped.
     */
    @SuppressLint("NewApi")
    public void setPersistentNotification()
    {
        final int myPersistentNotificationID = 13579;
        
        Intent intent = new Intent(this, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
         // Request code 0 with no flags means an equal intent gets back the existing PendingIntent
         // instead of a new one.
         PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);
        
         Notification notice = new Notification(R.drawable.olympialogo_small, "i-Olympia Alarm", System.currentTimeMillis());
        
         notice.setLatestEventInfo(this, "i-Olympia Alarm", "", pendIntent);
        notice.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(myPersistentNotificationID, notice); 
    }
    
    /**
     * Uses the same ID 13579 as setPersistentNotification, so the notify call replaces the
     * foreground notification and its tap now reopens the given activity.
     */
    @SuppressLint("NewApi")
	public void saveLastOpenActivity(Class<?> activity){
    	lastOpenActivity = activity;
    	final int myPersistentNotificationID = 13579;
        
        Intent intent = new Intent(this, lastOpenActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);
        
         Notification notification = new Notification.Builder(this)
         .setContentTitle("i-Olympia Alarm")
         .setSmallIcon(R.drawable.olympialogo_small)
         .setContentIntent(pendIntent).getNotification();
        
         NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         mNotificationManager.notify(myPersistentNotificationID, notification);
    }
	
	/**
	 * Each unregister is wrapped separately, so a receiver that is already unregistered throws
	 * IllegalArgumentException without stopping the others from being removed.
	 */
	public void onDestroy() {
		super.onDestroy();

		try {
			if(mSMSreceiver != null)
				unregisterReceiver(mSMSreceiver);
		} catch (IllegalArgumentException e) {
			Log.i("", "mSMSreceiver is already unregistered");
			mSMSreceiver = null;
		}
		try {
			if(smsConfirmation != null)
				unregisterReceiver(smsConfirmation);
		} catch (IllegalArgumentException e) {
			Log.i("", "smsConfirmation is already unregistered");
			smsConfirmation = null;
		}
		try {
			if(mSentReceiver != null)
				unregisterReceiver(mSentReceiver);
		} catch (IllegalArgumentException e) {
			Log.i("", "mSentReceiver is already unregistered");
			mSentReceiver = null;
		}
		try {
			if(mDeliveredReceiver != null)
				unregisterReceiver(mDeliveredReceiver);
		} catch (IllegalArgumentException e) {
			Log.i("", "mDeliveredReceiver is already unregistered");
			mDeliveredReceiver = null;
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * START_STICKY makes the system recreate the service after it is killed for memory.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		return START_STICKY;
	}
	
	/**
	 * Tells listeners that a command SMS was delivered; it is called only from mDeliveredReceiver
	 * on RESULT_OK.
	 */
	private void sendSmsBroadcast() {
		sendSmsIntentDeliveryConfirmation.putExtra("DeliveryConfirmation", 1);
		sendBroadcast(sendSmsIntentDeliveryConfirmation);
	}
	
	/**
	 * Handles SMS_RECEIVED: it reloads the stored numbers, finds the first one that matches each
	 * sender, stores the whole message, and decides whether to alert based on its opening
	 * characters.
	 */
	private class SMSreceiver extends BroadcastReceiver {
		ArrayList<String> alarmNumbersList = new ArrayList<String>();
		
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloaded on every SMS so locations added since the last message are matched too.
			GetAllAlarmNumber();
			Bundle bundle = intent.getExtras();
			boolean checked = false;
			String locationName = null;

			int i, l;

			if (bundle != null) {

				// The platform delivers the message as an array of PDUs; a long SMS arrives as
				// several of them.
				Object[] pdus = (Object[]) bundle.get("pdus");

				SmsMessage[] msg = new SmsMessage[pdus.length];

				for (i = 0; i < msg.length; i++) {
					/*
					 * Here we must get sure that the number of the message
					 * origin exists in our phonebook
					 */

					msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					String phNum = msg[i].getOriginatingAddress();

					// checked stops the search after the first match, so a message is stored and
					// notified at most once even when several saved numbers or PDUs would match.
					for (l = 0; l <= alarmNumbersList.size() - 1; l++) {
						if (!checked) {
							// Plus signs are stripped from both numbers so that international and
							// local forms can be compared.
							String receivedMessageNumber = phNum.replace("+",
									"");
							String savedMessageNumber = alarmNumbersList.get(l)
									.replace("+", "");
							String smallerNumber;
							String largerNumber;

							if (receivedMessageNumber.length() <= savedMessageNumber
									.length()) {
								smallerNumber = receivedMessageNumber;
								largerNumber = savedMessageNumber;
							} else {
								smallerNumber = savedMessageNumber;
								largerNumber = receivedMessageNumber;
							}
							// The shorter number must appear inside the longer one: received
							// +306912345678 becomes 306912345678, which contains the saved
							// 6912345678, so it matches.
							if (largerNumber.contains(smallerNumber)) {
								
								db.open();
								Cursor c = db
										.getLocationName(alarmNumbersList
												.get(l));
								// When no location row is found, locationName stays null.
								if (c.getCount() > 0) {
									locationName = c
											.getString(c
													.getColumnIndex("LocationName"));
								}
								c.close();
								db.close();
								
								long phTime = msg[i].getTimestampMillis();
								// a long message comes as several parts: all of them make its text
								String phMessage = "";
								for (Object pdu : pdus)
									phMessage += SmsMessage.createFromPdu((byte[]) pdu).getDisplayMessageBody();
								// Stored as day/month/year, then a dash, then 24-hour time, taken
								// from the SMS timestamp rather than the time it was received.
								SimpleDateFormat formatter = new SimpleDateFormat(
										"dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(phTime);
								String date = formatter.format(calendar.getTime());
								db.open();
								db.insertMessage(date, alarmNumbersList.get(l),phMessage);
								db.close();
								
								
								// Whether an activity is visible decides which screen the alarm
								// notification opens: Splash in the background, or the last open
								// activity in the foreground.
								Class<?> classReturned = MyApplicationState.returnLastOpenActivity();
								boolean stateOfApplication = MyApplicationState.isActivityVisible();
								
								if(stateOfApplication == false){
									/*
									 * This works in background state
									 */
									unicodesList = new ArrayList<Integer>();
									// The message's UTF-16 code units are copied into unicodesList
									// so they can be compared one by one against fixed code-point
									// sequences below.
									for(int k = 0; k <= phMessage.length()-1;k++){
										int unicodeLetter = phMessage.charAt(k);
										unicodesList.add(unicodeLetter);
									}
									// Alerts when the text starts with ALARM or PANIC, or starts
									// with one of two fixed code sequences of 10 and 7 characters.
									// The size checks stop the index reads from running past a
									// short message.
									if (phMessage.startsWith("ALARM")|| phMessage.startsWith("PANIC") || 
											(unicodesList.size() >= 10 &&
											unicodesList.get(0) == 931 && unicodesList.get(1) == 89 &&
											unicodesList.get(2) == 78 && unicodesList.get(3) == 65 &&
											unicodesList.get(4) == 915 && unicodesList.get(5) == 69 &&
											unicodesList.get(6) == 80 && unicodesList.get(7) == 77 &&
											unicodesList.get(8) == 79 && unicodesList.get(9) == 931) ||
											(unicodesList.size() >= 7 &&
											unicodesList.get(0) == 928 && unicodesList.get(1) == 65 &&
											unicodesList.get(2) == 78 && unicodesList.get(3) == 73 &&
											unicodesList.get(4) == 75 && unicodesList.get(5) == 79 &&
											unicodesList.get(6) == 931)) {
										
										// Creates an explicit intent for an Activity in your app
										Intent resultIntent = new Intent(getApplicationContext(), Splash.class);
										resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// FLAG_UPDATE_CURRENT keeps one PendingIntent for this
										// intent but replaces its extras with the newest ones.
										PendingIntent resultPendingIntent = PendingIntent.getActivity(BackgroundActivity.this.getApplicationContext(),0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
										
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
															  .setSmallIcon(R.drawable.ic_launcher)
															  .setContentTitle("Olympia Electronics Alarms")
															  .setContentText(getResources().getString(R.string.alarmOnText) + " " + locationName.toString())
															  .setContentIntent(resultPendingIntent)
															  .setAutoCancel(true);
										NotificationManager mNotifyMgr = (NotificationManager) getSystemService(BackgroundActivity.NOTIFICATION_SERVICE);
										mNotifyMgr.notify(MY_NOTIFICATION_ID, mBuilder.build());
										
										// The notification shows at once, and the vibration and
										// sound follow six seconds later through task.
										delayNotification();
									}
								}else{
									/*
									 * This works on foreground
									 */
									unicodesList = new ArrayList<Integer>();
									for(int k = 0; k <= phMessage.length()-1;k++){
										int unicodeLetter = phMessage.charAt(k);
										unicodesList.add(unicodeLetter);
									}
									if (phMessage.startsWith("ALARM")|| phMessage.startsWith("PANIC") || 
											(unicodesList.size() >= 10 &&
											unicodesList.get(0) == 931 && unicodesList.get(1) == 89 &&
											unicodesList.get(2) == 78 && unicodesList.get(3) == 65 &&
											unicodesList.get(4) == 915 && unicodesList.get(5) == 69 &&
											unicodesList.get(6) == 80 && unicodesList.get(7) == 77 &&
											unicodesList.get(8) == 79 && unicodesList.get(9) == 931) ||
											(unicodesList.size() >= 7 &&
											unicodesList.get(0) == 928 && unicodesList.get(1) == 65 &&
											unicodesList.get(2) == 78 && unicodesList.get(3) == 73 &&
											unicodesList.get(4) == 75 && unicodesList.get(5) == 79 &&
											unicodesList.get(6) == 931)) {
										// Creates an explicit intent for an Activity in your app
										Intent resultIntent = new Intent(getApplicationContext(), classReturned);
										// classReturned comes from MyApplicationState, so tapping
										// this notification returns to the screen that was open
										// when the SMS arrived.
										resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										PendingIntent resultPendingIntent = PendingIntent.getActivity(BackgroundActivity.this.getApplicationContext(),0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
										
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
															  .setSmallIcon(R.drawable.ic_launcher)
															  .setContentTitle("Olympia Electronics Alarms")
															  .setContentText(getResources().getString(R.string.alarmOnText) + " " + locationName.toString())
															  .setContentIntent(resultPendingIntent)
															  .setAutoCancel(true);
										NotificationManager mNotifyMgr = (NotificationManager) getSystemService(BackgroundActivity.NOTIFICATION_SERVICE);
										mNotifyMgr.notify(MY_NOTIFICATION_ID, mBuilder.build());
										
										delayNotification();
									}
								
								}
								
								// The broadcasts go out only when the sender matched, whether or
								// not the text was an alarm, so open screens can refresh their
								// message lists.
								checked = true;
								sendBufferingBroadcastSendCode();
								sendBufferingBroadcastAllMessages();
							}
						}
					}
				}
			}
		}
		
		/**
		 * Sends buffering="1" on the SEND_CODE action to screens listening for it.
		 */
		private void sendBufferingBroadcastSendCode() {
			bufferIntentSendCode.putExtra("buffering", "1");
			sendBroadcast(bufferIntentSendCode);
		}

		private void sendBufferingBroadcastAllMessages() {
			bufferIntentAllMessages.putExtra("buffering", "1");
			sendBroadcast(bufferIntentAllMessages);
		}
		/**
		 * The Handler is bound to the thread that runs onReceive, so task runs on that thread
		 * after 6000 ms.
		 */
		private void delayNotification(){
			Handler handler = new Handler();
			int millisDelay = 6000;
			handler.postDelayed(task, millisDelay);
		}
		
		/**
		 * Reads the sound and vibration settings when it runs, so a change made during the
		 * six-second delay still takes effect.
		 */
		private Runnable task = new Runnable(){	
			
			@Override
			public void run() {
				db.open();
				String notificationState = null;
				Cursor c = db.getNotificationSoundState();
				// The loop keeps going to the end, so the last row's value is the one used.
				if (c.moveToFirst()) {
					do {
						notificationState = c.getString(c.getColumnIndex("NotificationSoundToggle"));
					} while (c.moveToNext());
				}
				c.close();
				
				String vibrationState = null;
				Cursor c1 = db.getVibrationState();
				if (c1.moveToFirst()) {
					do {
						vibrationState = c1.getString(c1.getColumnIndex("VibrationToggle"));
					} while (c1.moveToNext());
				}
				c1.close();
				db.close();
				
				if(vibrationState.equals("ON")){
					Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// No initial wait, then three one-second pulses separated by half-second
					// pauses, for about four seconds in all; -1 plays the pattern once without
					// repeating.
					mVibrator.vibrate(new long[] { 0, 1000, 500, 1000, 500, 1000 }, -1);
				}
				if(notificationState.equals("ON")){
		            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		            // Even when the sound setting is ON, the alert plays only in normal ringer
		            // mode; silent and vibrate modes stay quiet.
		            switch (am.getRingerMode()) {
		            case AudioManager.RINGER_MODE_SILENT:
		                break;
		            case AudioManager.RINGER_MODE_VIBRATE:
		                break;
		            case AudioManager.RINGER_MODE_NORMAL:
		                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
		                // The player frees itself when playback finishes, because no reference to
		                // it is kept elsewhere.
		                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                	public void onCompletion(MediaPlayer player) {
		                		player.release();
		                	}
		                });
		                mp.start();
		                break;
		            }
				}
			}
		    
		};
		
		public void GetAllAlarmNumber() {
			db.open();
			Cursor c = db.getAllLocations();
			// The list is replaced, not cleared, so it ends up holding exactly the LocationNumber
			// values that are stored now.
			alarmNumbersList = new ArrayList<String>();
			if (c.moveToFirst()) {
				do {
					alarmNumbersList.add(c.getString(c
							.getColumnIndex("LocationNumber")));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
	}
	
	/**
	 * Sends the requested SMS to LocationNumber and keeps the number and the delivered texts in
	 * fields for mDeliveredReceiver.
	 */
	private BroadcastReceiver smsConfirmation = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent bufferIntent) {
			Bundle bundle = bufferIntent.getExtras();
			locationNumber = bundle.getString("LocationNumber");
			smsContent = bundle.getString("SMSContent");
			deliveredEn = bundle.getString("DeliveredEn");
			deliveredGr = bundle.getString("DeliveredGr");
			

			SmsManager smsManager = SmsManager.getDefault();
			
			// These PendingIntents fire the SMS_SENT and SMS_DELIVERED broadcasts that
			// mSentReceiver and mDeliveredReceiver handle; the send result arrives as the
			// broadcast's result code.
			PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0,
					new Intent("SMS_SENT"), 0);
			PendingIntent piDelivered = PendingIntent
					.getBroadcast(contextUpdate, 0, new Intent(
							"SMS_DELIVERED"), 0);
			smsManager.sendTextMessage(locationNumber, null, smsContent,
					piSent, piDelivered);
		}
	};
	
	/**
	 * Shows a toast with the send outcome only while the last ServiceToggle row is ON; null-PDU
	 * and radio-off results are ignored without a message.
	 */
	private BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String serviceRunning = null;
			db.open();
			Cursor c = db.getService();
			if (c.moveToFirst()) {
				do {
					serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			if(serviceRunning.equals("ON")){
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(contextUpdate, R.string.smsSent, Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(contextUpdate, "Generic Failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(contextUpdate, "No Service", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					break;
				}
			}
		}
	};

	/**
	 * On delivery, when the service toggle is ON, it notifies listeners, shows a toast and records
	 * the delivery using the fields that smsConfirmation set.
	 */
	private BroadcastReceiver mDeliveredReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String serviceRunning = null;
			db.open();
			Cursor c = db.getService();
			if (c.moveToFirst()) {
				do {
					serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			if(serviceRunning.equals("ON")){
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					sendSmsBroadcast();
					Toast.makeText(contextUpdate, R.string.smsDelivered, Toast.LENGTH_SHORT).show();
					// Replaces the shared db field with a new adapter before writing, so later
					// users of db get this instance.
					db = new DBAdapter(BackgroundActivity.this);
					db.open();
					Calendar calendar = Calendar.getInstance();
					// Uses the device's default locale, unlike the received-message format, which
					// asks for Locale.getDefault() explicitly.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
				    String strDate = sdf.format(calendar.getTime());
					db.insertMessageDelivered(strDate, locationNumber, deliveredEn, deliveredGr);
					db.close();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(contextUpdate, "SMS not delivered", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	
}
