/*
 * Lists stored messages for one chosen alarm location, switching between received messages and
 * delivery confirmations, and lets the user delete the shown kind after a confirmation dialog. The
 * location spinner is filled from the database; picking an entry resolves its LocationNumber into
 * alarmNumber, which every load and delete call then uses. Both loaders rebuild messageList and
 * set a new CustomListViewAdapter, and two receivers registered between onResume and onPause
 * reload the list when BackgroundActivity broadcasts new data. Menu navigation, Back, the close
 * dialog and the stop and screen-on handling of the background service follow the same pattern as
 * AboutActivity.
 */
package com.dalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class AllMessages extends Activity {
	private Spinner alarmsSpinner;
	private ListView lvAllMessages;
	private DBAdapter db;
	/**
	 * Holds LocationName values in cursor order, which is also the order of spinner positions.
	 */
	private ArrayList<String> locationsList;
	private ArrayAdapter<String> dataAdapter;
	/**
	 * alarmNumber is the LocationNumber of the selected spinner entry and stays null until a
	 * selection resolves; language is read once in onCreate and picks the En or Gr confirmation
	 * column.
	 */
	private String alarmNumber, language;
	private CustomListViewAdapter adapter;
	/**
	 * Always the list currently on screen; the delete button checks its size to decide whether
	 * there is anything to delete.
	 */
	private ArrayList<SearchResults> messageList;
	private RadioGroup rgMessages;
	private Button btnDeleteMessages;
	private boolean isInFocus = false, unregistered = false;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_messages);

		alarmsSpinner = (Spinner) findViewById(R.id.messageAlarmSpinner);
		lvAllMessages = (ListView) findViewById(R.id.lvMessages);
		rgMessages = (RadioGroup) findViewById(R.id.radioGroup);
		btnDeleteMessages = (Button) findViewById(R.id.btnDeleteMessages);

		setTitle(R.string.title_activity_all_messages);

		db = new DBAdapter(this);

		db.open();
		// Every row is read and the last MyLanguage value kept; since it is read only here, a
		// language change made elsewhere is seen only when this screen is created again.
		Cursor c = db.getLanguage();
		if (c.moveToFirst()) {
			do {
				language = c
						.getString(c.getColumnIndex("MyLanguage"));
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// Filling the spinner and selecting position 0 gives the item listener registered below an
		// initial selection, which loads the first location's received messages.
		LoadLocations();

		btnDeleteMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when nothing
				// is selected; together with the count check this turns an empty spinner into the
				// no-alarm toast.
				Integer alarmPosition = alarmsSpinner.getSelectedItemPosition();

				if (alarmPosition != -1
						&& alarmsSpinner.getCount() > 0) {
					// An empty on-screen list gives the no-message toast instead of a dialog;
					// otherwise the checked radio button decides which kind of record the delete
					// targets.
					if (messageList.size() > 0) {
						if (rgMessages.getCheckedRadioButtonId() == R.id.rbReceivedMessages) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									AllMessages.this);
							alertDialogBuilder.setMessage(getResources()
									.getString(R.string.confirmDeleteReceivedMessages));
							alertDialogBuilder.setTitle(R.string.btnDeleteMessages);
							alertDialogBuilder.setPositiveButton(R.string.yesText,
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// Deletes received messages for the current
											// alarmNumber, then reloads so the list and
											// messageList reflect the result.
											db.open();
											db.deleteMessagesReceived(alarmNumber);
											db.close();
											loadMessages(alarmNumber);
										}
									});

							alertDialogBuilder.setNegativeButton(R.string.noText,
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog,int id)
										{
											// at any case cancel and come back to activity
											dialog.cancel();
										}
									});
							// Stored in alertDialog so onStop can dismiss it if the screen stops
							// while it is open.
							alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						} else if (rgMessages.getCheckedRadioButtonId() == R.id.rbDeliveryConfirmations) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									AllMessages.this);
							alertDialogBuilder
									.setMessage(getResources()
											.getString(R.string.confirmDeleteSentConfirmations));
							alertDialogBuilder.setTitle(R.string.btnDeleteMessages);
							alertDialogBuilder.setPositiveButton(R.string.yesText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Same flow for delivery confirmations, reloading that
											// view afterwards.
											db.open();
											db.deleteSentConfirmations(alarmNumber);
											db.close();
											loadDeliveryConfirmations(alarmNumber);
										}
									});

							alertDialogBuilder.setNegativeButton(R.string.noText,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											// at any case cancel and come back to
											// activity
											dialog.cancel();
										}
									});
							alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.noMessageToDelete),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.noAlarmFoundPleaseAddAnAlarm),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		alarmsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						db.open();
						// Every matching row is read and the last LocationNumber wins; if the name
						// matches no row, alarmNumber keeps its previous value and the list is not
						// reloaded.
						Cursor c = db.getAllLocationDetails(alarmsSpinner
								.getSelectedItem().toString());
						if (c.moveToFirst()) {
							do {
								alarmNumber = c
										.getString(c
												.getColumnIndex("LocationNumber"));
							} while (c.moveToNext());

							// A newly chosen location always starts on the received-messages view.
							rgMessages.check(R.id.rbReceivedMessages);
							loadMessages(alarmNumber);
						}
						c.close();
						db.close();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.v("routes", "nothing selected");

					}

				});

		rgMessages
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching the radio button reloads the list for the same alarmNumber in
						// the other view.
						if (checkedId == R.id.rbReceivedMessages) {
							loadMessages(alarmNumber);
						} else if (checkedId == R.id.rbDeliveryConfirmations) {
							loadDeliveryConfirmations(alarmNumber);
						}
					}

				});
	}

	/**
	 * Chooses the content column from language: "en" gives MessageDeliveredContentEn, any other
	 * value gives MessageDeliveredContentGr. Each row becomes a SearchResults of date, content and
	 * id, and 20 is passed as the second query argument.
	 */
	private void loadDeliveryConfirmations(String alarmNum) {
		db.open();
		if (language.equals("en")) {
			Cursor c = db.getDeliveryConfirmationsEn(alarmNum, 20);
			messageList = new ArrayList<SearchResults>();
			if (c.moveToFirst()) {
				do {
					messageList
							.add(new SearchResults(
									c.getString(c
											.getColumnIndex("MessageDeliveredDate")),
									c.getString(c
											.getColumnIndex("MessageDeliveredContentEn")),
									c.getString(c
											.getColumnIndex("MessageDeliveredId"))));

				} while (c.moveToNext());
			}
			Log.d("", "size en " + messageList.size());
			c.close();
			db.close();
		} else {
			Cursor c = db.getDeliveryConfirmationsGr(alarmNum, 20);
			messageList = new ArrayList<SearchResults>();
			if (c.moveToFirst()) {
				do {
					messageList
							.add(new SearchResults(
									c.getString(c
											.getColumnIndex("MessageDeliveredDate")),
									c.getString(c
											.getColumnIndex("MessageDeliveredContentGr")),
									c.getString(c
											.getColumnIndex("MessageDeliveredId"))));

				} while (c.moveToNext());
			}
			Log.d("", "size gr " + messageList.size());
			c.close();
			db.close();
		}

		// A new adapter replaces the old one on each load, so the ListView always shows the list
		// just built.
		adapter = new CustomListViewAdapter(this, R.id.list,
				messageList);
		lvAllMessages.setAdapter(adapter);
	}

	/**
	 * Same row-to-SearchResults mapping as loadDeliveryConfirmations, but from MessageDate,
	 * MessageContent and MessageId, with no language choice.
	 */
	private void loadMessages(String alarmNum) {
		db.open();
		Cursor c = db.getMessages(alarmNum, 20);
		messageList = new ArrayList<SearchResults>();
		if (c.moveToFirst()) {
			do {
				messageList
						.add(new SearchResults(
								c.getString(c
										.getColumnIndex("MessageDate")),
								c.getString(c
										.getColumnIndex("MessageContent")),
								c.getString(c
										.getColumnIndex("MessageId"))));

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		adapter = new CustomListViewAdapter(this, R.id.list,
				messageList);
		lvAllMessages.setAdapter(adapter);
	}

	/**
	 * Rebuilds locationsList from every LocationName row in cursor order, then rebinds the
	 * spinner.
	 */
	public void LoadLocations() {
		db.open();
		Cursor c = db.getAllLocations();
		locationsList = new ArrayList<String>();
		if (c.moveToFirst()) {
			do {
				locationsList.add(c.getString(c
						.getColumnIndex("LocationName")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// API 10 (GINGERBREAD_MR1) and below use spinner_item_old_version for the closed spinner;
		// both branches share the platform dropdown layout.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			dataAdapter = new ArrayAdapter<String>(this,
					R.drawable.spinner_item_old_version, locationsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			dataAdapter = new ArrayAdapter<String>(this,
					R.drawable.spinner_item, locationsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		alarmsSpinner.setAdapter(dataAdapter);
		// Position 0 is requested even for an empty list; the delete button's checks cover that
		// case.
		alarmsSpinner.setSelection(0);
	}

	// for the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String[] menuItems = getResources().getStringArray(R.array.items);
		// Each menu item id equals its array index, matching the cases in onOptionsItemSelected.
		for (int i = 0; i <= menuItems.length - 1; i++) {
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		}
		return true;
	}

	  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 4 is the entry AboutActivity maps to AllMessages, so here it returns false, while id
		// 6 opens AboutActivity; every other handled id starts its screen with
		// FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
		switch (item.getItemId()) {
		case 0:
			Intent i = new Intent(this, SendCode.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 1:
			i = new Intent(this, OutputActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 2:
			i = new Intent(this, ButtonsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 3:
			i = new Intent(this, NumbersActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 4:
			return false;
		case 5:
			i = new Intent(this, SettingsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 6:
			i = new Intent(this, AboutActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 7:
			i = new Intent(this, Help.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case 8:
			// Only shows the confirm dialog; finishing waits for the yes button.
			closeApp();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void closeApp() 
	{
		AlertDialog.Builder alertDialogBuilder = 
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.closingActivity))
		.setMessage(getResources().getString(R.string.areYouSureYouWantToCloseTheActivity))
		.setPositiveButton(R.string.yesText, 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		})
		.setNegativeButton(R.string.noText, null);

		// create alert dialog
		alertDialog = alertDialogBuilder.create();
 		// show it
 		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() 
  	{
  		// Back always returns to SendCode rather than to the previous screen.
  		Intent i = new Intent(this, SendCode.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
  	
	@Override
    public void onStart()
    {
        super.onStart();
        MyApplicationState.setLastActivityOpen(AllMessages.class);
    }
	
	@Override
	public void onPause()
	{
		 super.onPause();

	     // Tell the state we're paused
	     MyApplicationState.activityPaused();
	     // Both buffer receivers are registered in onResume, so each pause removes what the last
	     // resume added; mybroadcast is left active here until onStop or the screen-on event.
	     unregisterReceiver(broadcastBufferReceiver);
		 unregisterReceiver(broadcastBufferReceiverDeliveryConfirmation);
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Remember whether we're focused, checked in onStop()
        isInFocus = hasFocus;

    }
	
	@Override
    public void onResume()
    {
        super.onResume();
        
        // Tell the state we're resumed
        MyApplicationState.activityResumed();
        
        // Resetting unregistered after each registration lets onStop remove mybroadcast again on
        // the next stop.
        registerReceiver(mybroadcast,new IntentFilter(Intent.ACTION_SCREEN_ON));
        unregistered = false;
        
        // The buffer receivers are active only while the screen is resumed, so broadcasts sent
        // while it is paused do not reload the list.
        registerReceiver(broadcastBufferReceiver, new IntentFilter(BackgroundActivity.BROADCAST_BUFFER_ALL_MESSAGES));
		registerReceiver(broadcastBufferReceiverDeliveryConfirmation, new IntentFilter(BackgroundActivity.BROADCAST_BUFFER_DELIVERED));
    }

	@Override
	public void onStop()
	{
		super.onStop();
		
	     // Only store off if we're not in focus.  If we're still
	     // in focus, then we'll assume this was a "programmatic" start
    	 if (!isInFocus)
    	 {
    	     // Get the state out of the MyApplicationState
		     boolean stateOfApplication = MyApplicationState.isActivityVisible();

		     if (!stateOfApplication)
		     {
		    	 MyApplicationState.setLastActivityOpen(null);

		    	 db = new DBAdapter(this);
		    	 String serviceRunning = null;
		    	
				 db.open();
				 Cursor c = db.getService();
				 // The last ServiceToggle row wins, and only the exact value "OFF" stops the
				 // BackgroundActivity service; e.g. "off" would leave it running.
				 if (c.moveToFirst())
				 {
				     do 
				     {
				     	serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
				     } while (c.moveToNext());
				 }
				 c.close();
				 db.close();
				
				 if (serviceRunning.equals("OFF"))
				 {
					 // stop background service
					 Intent backgroundIntent = new Intent(this.getApplicationContext(), BackgroundActivity.class);
					 this.getApplicationContext().stopService(backgroundIntent);
				 }
		     }

		     // Skipped when the screen-on receiver has already unregistered itself, since a second
		     // unregister throws IllegalArgumentException.
		     if (!unregistered)
			 {
				unregisterReceiver(mybroadcast);
				unregistered = true;
			 }
		     
	         if (alertDialog != null && alertDialog.isShowing())
	         {
	        	 alertDialog.dismiss();
	         }
	         // Any stop without window focus ends this screen, whether or not the service check
	         // ran.
	         finish();
    	 }
	}
  
    // closes the activity when the screen turns on
    BroadcastReceiver mybroadcast = new BroadcastReceiver()
    {
    	@Override
   		public void onReceive(Context context, Intent intent)
        { 
    		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            { 
    			Log.i("", "SCREEN ON");
    			
    			// Setting unregistered first tells onStop the receiver is gone; the toggle check
    			// then mirrors onStop's before finishing.
    			unregistered = true;
       			unregisterReceiver(mybroadcast);
    			
       			DBAdapter db = new DBAdapter(getApplicationContext());
    			String serviceRunning = null;
    			
    			db.open();
    			 	Cursor c = db.getService();
    			 	if (c.moveToFirst())
    			 	{
    			 		do 
    			 		{
    			 			serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
    			 		} while (c.moveToNext());
    			 	}
    			 	c.close();
    	    	
    			 	db.close();
    	    	
        		if (serviceRunning.equals("OFF"))
        			{
        			// stop background service
        			Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundActivity.class);
        			getApplicationContext().stopService(backgroundIntent);
        		}
       		
       			finish();
            }	
       	}   
    };
    
    private BroadcastReceiver broadcastBufferReceiverDeliveryConfirmation = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent bufferIntent)
		{
			// Reloads confirmations only while that view is selected; on the received view this
			// broadcast is ignored.
			if (rgMessages.getCheckedRadioButtonId() == R.id.rbDeliveryConfirmations)
		    {
				loadDeliveryConfirmations(alarmNumber);
		    }	
		}
	};
	
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, final Intent bufferIntent)
		{
			// Any state other than received messages checked, including no checked button (-1),
			// reloads delivery confirmations.
			if (rgMessages.getCheckedRadioButtonId() == R.id.rbReceivedMessages)
			{
				loadMessages(alarmNumber);
			}
			else
			{
				loadDeliveryConfirmations(alarmNumber);
			}
		}
	};
}
