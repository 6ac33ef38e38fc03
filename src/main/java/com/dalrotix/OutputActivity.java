/*
 * Shows the output names stored for each location and lets the user rename one of them. The
 * location spinner is filled from DBAdapter.getAllLocations, and choosing a location reloads the
 * output spinner from getLocationOutputs. The edit dialog writes the new name with updateOutput
 * and then reloads the output spinner. Menu items and the back button start other activities with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this one. A screen-on receiver is registered in onResume.
 * When the screen turns on, or when the activity stops without focus, the stored service toggle is
 * checked, the background service is stopped if it reads "OFF", and the activity finishes.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class OutputActivity extends Activity
{
	/**
	 * Holds the activity itself so the anonymous listeners can inflate the dialog layout and build
	 * dialogs with it.
	 */
	private Context	contextUpdate;
	private Spinner spinnerLocation;
	private Spinner spinnerOutput;
	private ArrayAdapter<String> dataAdapterOutputs;
	private ArrayAdapter<String> dataAdapterLocations;
	private Button btnEditOutputs;
	/**
	 * Holds the most recent dialog, either the edit dialog or the close confirmation, so onStop
	 * can dismiss it before finishing.
	 */
	private AlertDialog alertDialog;
	
	private	DBAdapter db;
	/**
	 * Parallel to outputsList: both are filled four entries per cursor row in the same order, so
	 * index i names the same output in each.
	 */
	private ArrayList<String> outputsDefaultList;
	private ArrayList<String> outputsList;
	private ArrayList<String> locationsList;
	/**
	 * Holds the output slot (0 to 3) being edited; it indexes outputsList and is passed to
	 * updateOutput as the slot to change.
	 */
	private int selectedLocationPosition;
	/**
	 * Selection restored on the output spinner after each reload; it is reset to 0 when the
	 * location changes.
	 */
	private int selectedOutputIndex;
	/**
	 * Selection restored by updateLocationSpinner; in onCreate it still has the default 0.
	 */
	private int selectedLocationIndex;

	private boolean isInFocus;
	/**
	 * Prevents a second unregister: onStop and the receiver itself both unregister mybroadcast,
	 * and both check or set this flag.
	 */
	private boolean unregistered;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_output);
		contextUpdate = this;
		selectedLocationPosition = 0;
		selectedOutputIndex = 0;
		spinnerLocation = (Spinner) findViewById(R.id.spinnerLocationInOutput);		
		spinnerOutput = (Spinner) findViewById(R.id.spinnerOutput);		
		btnEditOutputs = (Button) findViewById(R.id.btnEditOutputs);
		setTitle(R.string.title_activity_output);
		isInFocus = false;
		unregistered  = false;
		
		db = new DBAdapter(this);
		
		// The locations must be loaded first, because the outputs are looked up by the name of the
		// selected location.
		updateLocationSpinner();
		//update output spinner based on spinner location
		if(spinnerLocation.getCount() != 0)
		{
			// Runs only when at least one location exists, so getSelectedItem has an item to
			// return.
			updateOutputSpinner(spinnerLocation.getSelectedItem().toString());  	
		}

		spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Log.v("routes","nothing selected");
			}

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				selectedLocationIndex = spinnerLocation.getSelectedItemPosition();
				// A new location starts at its first output instead of keeping an index chosen
				// under another location.
				selectedOutputIndex = 0;//set output index to 0 when different location is selected
				updateOutputSpinner(spinnerLocation.getSelectedItem().toString());  
			}
			
		});
		//on click for edit button
		btnEditOutputs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no locations there are no outputs to edit, so the button does nothing.
				if(spinnerLocation.getCount() > 0)
				{
					selectedOutputIndex = spinnerOutput.getSelectedItemPosition();
					LayoutInflater li = LayoutInflater.from(contextUpdate);
					View promptView = li.inflate(R.layout.layouteditoutput, null);
					// Copies positions 0 to 3 into the edit slot; any other position keeps the
					// previous slot. Example: with the third output selected, the slot is 2, the
					// field is prefilled with outputsList.get(2), and OK writes slot 2.
					switch (spinnerOutput.getSelectedItemPosition())
					{
						case 0: 	selectedLocationPosition = 0;	break;
						case 1: 	selectedLocationPosition = 1;	break;
						case 2: 	selectedLocationPosition = 2;	break;
						case 3: 	selectedLocationPosition = 3;	break;
						default: break;
					}
					// The title uses the default name at the same index, so the fixed name stays
					// visible while the custom name is edited.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					// set the edit output layout to the alert dialog builder
					alertDialogBuilder.setTitle(getResources().getString(R.string.btnEditOutputs) + " " + outputsDefaultList.get(spinnerOutput.getSelectedItemPosition()));
					alertDialogBuilder.setView(promptView);
					final EditText etOutput = (EditText) promptView.findViewById(R.id.etOutput);
					etOutput.setText(outputsList.get(selectedLocationPosition));
	
					// set dialog message
					alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.okText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// save the entered output name if not empty
									if(etOutput.length() > 0)
									{
										// Empty text leaves the stored name unchanged, and the
										// dialog closes anyway. The database is opened only around
										// this update.
										db.open();
										// On success the spinner is reloaded so the new name
										// appears; selectedOutputIndex was taken when the button
										// was pressed, so the same output stays selected.
										if(db.updateOutput(spinnerLocation.getSelectedItem().toString(), selectedLocationPosition, etOutput.getText().toString()))
										{
											updateOutputSpinner(spinnerLocation.getSelectedItem().toString());  
											Toast.makeText(getApplicationContext(),R.string.updateSuccessful, Toast.LENGTH_LONG).show();
										}
										else
										{
											Toast.makeText(getApplicationContext(),R.string.updateFailed, Toast.LENGTH_LONG).show();
										}
										// Closed whether the update succeeded or failed.
										db.close();
									}
									
								}
							})
							.setNegativeButton(R.string.cancelText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
	
					// create alert dialog
					alertDialog = alertDialogBuilder.create();
	
					// show it
					alertDialog.show();
				}
			}
		});
	}
	//update output spinner based on given location
	public void updateOutputSpinner(String location)
	{
		// Builds new lists on every call. Each cursor row adds four names in the order P1, P2, P3,
		// Relat, so with one row indexes 0 to 3 match the edit slots. An empty cursor leaves both
		// lists and the spinner empty.
		db.open();
		Cursor c = db.getLocationOutputs(location);
		outputsDefaultList = new ArrayList<String>();  
		outputsList = new ArrayList<String>();  
		if (c.moveToFirst())
		{
			do 
			{
				outputsDefaultList.add(c.getString(c.getColumnIndex("LocationP1Default")));
				outputsDefaultList.add(c.getString(c.getColumnIndex("LocationP2Default")));
				outputsDefaultList.add(c.getString(c.getColumnIndex("LocationP3Default")));
				outputsDefaultList.add(c.getString(c.getColumnIndex("LocationRelatDefault")));
				
				outputsList.add(c.getString(c.getColumnIndex("LocationP1")));
				outputsList.add(c.getString(c.getColumnIndex("LocationP2")));
				outputsList.add(c.getString(c.getColumnIndex("LocationP3")));
				outputsList.add(c.getString(c.getColumnIndex("LocationRelat")));

			}while (c.moveToNext());
		}
        // API 10 (Gingerbread MR1) and older use the old-version item layout; newer versions use
        // spinner_item.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
        	dataAdapterOutputs = new ArrayAdapter<String>(this, R.drawable.spinner_item_old_version,  outputsList);
        	dataAdapterOutputs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        else
        {
    		dataAdapterOutputs = new ArrayAdapter<String>(this, R.drawable.spinner_item,  outputsList);
        	dataAdapterOutputs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        spinnerOutput.setAdapter(dataAdapterOutputs);
        spinnerOutput.setSelection(selectedOutputIndex);
		// The cursor is closed before the database that produced it.
		c.close();
		db.close();
	}
	//populate location spinner
	public void updateLocationSpinner()
	{
		// Same pattern as updateOutputSpinner, with one location name per cursor row.
		db.open();
		Cursor c = db.getAllLocations();
		locationsList = new ArrayList<String>();  
		if (c.moveToFirst())
		{
			do 
			{
				locationsList.add(c.getString(c.getColumnIndex("LocationName")));
			}while (c.moveToNext());
		}
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
        	dataAdapterLocations = new ArrayAdapter<String>(this, R.drawable.spinner_item_old_version,  locationsList);
        	dataAdapterLocations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        else
        {
    		dataAdapterLocations = new ArrayAdapter<String>(this, R.drawable.spinner_item,  locationsList);
        	dataAdapterLocations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        spinnerLocation.setAdapter(dataAdapterLocations);
        spinnerLocation.setSelection(selectedLocationIndex);
		c.close();
		db.close();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
	    // Each menu item's id is its index in R.array.items, and onOptionsItemSelected switches on
	    // that id, so the array order must match cases 0 to 8.
	    String[] menuItems = getResources().getStringArray(R.array.items);
	    for (int i = 0; i <= menuItems.length - 1; i++) {
	      menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
	    }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
			case 0:
				// Each navigation case starts its target with CLEAR_TOP and then finishes this
				// activity, so it is not kept behind the new screen.
				Intent goToSendCode = new Intent(this, SendCode.class);
				goToSendCode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToSendCode);
				finish();
				break;
			// Case 1 starts nothing and reports the item as not handled.
			case 1: result = false;
				break;
				
			case 2:
				Intent goToButtons = new Intent(this, ButtonsActivity.class);
				goToButtons.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToButtons);
				finish();
				break;
				
			case 3:
				Intent goToNumbers = new Intent(this, NumbersActivity.class);
				goToNumbers.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToNumbers);
				finish();
				break;
			case 4:
				Intent goToMessages = new Intent(this, AllMessages.class);
				goToMessages.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToMessages);
				finish();
				break;				
			case 5:
				Intent goToSettings = new Intent(this, SettingsActivity.class);
				goToSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToSettings);		
				finish();
				break;
			case 6:
				Intent goToAbout = new Intent(this, AboutActivity.class);
				goToAbout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToAbout);
				finish();
				break;
			case 7:
				Intent goToHelp = new Intent(this, Help.class);
				goToHelp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToHelp);
				finish();
				break;
			case 8:closeApp();
				break;
			// Ids outside 0 to 8 go to the superclass.
			default: result = super.onOptionsItemSelected(item);
		}
		return result;

	}
	public void closeApp()
	{
		// Yes finishes the activity; No has a null listener and only closes the dialog. The dialog
		// is kept in alertDialog so onStop can dismiss it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.closingActivity)).setMessage(getResources().getString(R.string.areYouSureYouWantToCloseTheActivity))
				.setPositiveButton(R.string.yesText,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						})
				.setNegativeButton(R.string.noText, null);
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	//when back button is pressed go to send code activity
	@Override
    public void onBackPressed()
	{
		// Back always goes to SendCode instead of the previous screen in the stack.
		Intent goToSendCode = new Intent(this, SendCode.class);
        goToSendCode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	startActivity(goToSendCode);
       	finish();
	}
    @Override
    public void onStart() {
        super.onStart();
        // Records this screen as the last one opened; onStop clears it when the app leaves the
        // foreground.
        MyApplicationState.setLastActivityOpen(OutputActivity.class);
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        // Read by onStop to decide whether the stop means this screen was left.
        isInFocus = hasFocus;
    }
    //register Screen on broadcast on resume
    @Override
    public void onResume() {
    	super.onResume();
        // Registered on every resume and the flag reset, so the next onStop or screen-on event
        // unregisters it exactly once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mybroadcast, filter);
        unregistered = false;
        // Paired with activityPaused in onPause; together they let onStop ask whether any activity
        // is visible.
        MyApplicationState.activityResumed();
    }
    
    //detect if application is sent to background, screen off or other activity opened
    //if so, unregister screen on broadcast (if not already unregistered) and close activity
    @Override
    public void onStop(){
        super.onStop();
        //activity not in focus
        if (!this.isInFocus)
        {	
        	// A false result means no activity reported a resume after the last pause, so the app
        	// is no longer in the foreground.
        	boolean stateOfApplication = MyApplicationState.isActivityVisible();
            //if no activity is visible, app went to background, screen off or to other application
            if(!stateOfApplication)
            {
            	MyApplicationState.setLastActivityOpen(null);
           		// Replaces the field adapter with a new one, used only for this read.
           		db = new DBAdapter(this);
       			db.open();
       			Cursor c = db.getService();
       			String serviceRunning = null;
       			if (c.moveToFirst())
       			{
       				do 
       				{
       					// The loop keeps the value from the last row.
       					serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));	
       				}while (c.moveToNext());
       			}
       			c.close();
       			db.close();	
   				
   				// Only "OFF" stops the BackgroundActivity service; any other value leaves it
   				// running.
   				if(serviceRunning.equals("OFF")) //if service is set to OFF, stop service when application closes
   				{
   					Intent MyIntent = new Intent(getApplicationContext(),BackgroundActivity.class);
   					getApplicationContext().stopService(MyIntent); //stop service
   				}
            }
            if(!unregistered )
            {
            	unregisterReceiver(mybroadcast);
            	unregistered = true;
            }
            //if alert dialog is showing, close it because context is lost
            if (alertDialog != null && alertDialog.isShowing()) 
            {
            	alertDialog.dismiss();
            }	
            // Finishes whenever the activity stops without window focus, even if another activity
            // of the app is visible.
            finish();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
    	// Marks this activity paused for the visibility check in onStop.
    	MyApplicationState.activityPaused();
      
    }
    //Screen on broadcast
    BroadcastReceiver mybroadcast = new BroadcastReceiver() 
    {
    	// Handles screen-on after the activity was left running; it repeats the service-toggle
    	// check from onStop and closes the screen.
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		String action = intent.getAction();
    		if(action.equals(Intent.ACTION_SCREEN_ON)) 
    		{
    			Log.i("", "SCREEN ON");
            	// The flag is set before unregistering, so a later onStop does not unregister the
            	// receiver a second time.
            	unregistered = true;
            	unregisterReceiver(mybroadcast);
           		// Uses a local adapter on the application context, separate from the db field.
           		DBAdapter db = new DBAdapter(getApplicationContext());
       			db.open();
       			Cursor c = db.getService();
       			String serviceRunning = null;
       			if (c.moveToFirst())
       			{
       				do 
       				{
       					serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));	
       				}while (c.moveToNext());
       			}
       			c.close();
       			db.close();	
   				if(serviceRunning.equals("OFF")) //if service is set to OFF, stop service when application closes
   				{
   					Intent MyIntent = new Intent(getApplicationContext(),BackgroundActivity.class);
   					getApplicationContext().stopService(MyIntent); //stop service
   				}
            	// Finishes the activity once the toggle check is done.
            	finish();
    		}
    	}
    };
}
