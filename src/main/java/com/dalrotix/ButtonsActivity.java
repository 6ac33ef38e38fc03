/*
 * Lets the user view and change, for each stored location, the code text kept for each of ten
 * alarm buttons, plus a pair of balance-query values (message content and provider number). Two
 * spinners drive both editors: the location spinner is filled from DBAdapter's location rows, and
 * the button spinner from ten fixed string resources whose position doubles as the button index
 * handed to DBAdapter. Each editor opens a non-cancelable dialog that first reads the current
 * values from the database and writes them back when OK is pressed. Lifecycle callbacks report
 * visibility to MyApplicationState. When the screen turns on, or when the activity stops after
 * losing focus while nothing else is marked visible, the stored ServiceToggle is read and the
 * background service is stopped if it is OFF.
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

public class ButtonsActivity extends Activity {	
	private Spinner spinnerLocation;
	private Spinner spinnerEditButtons;
	private Button editButton;
	private Button btnEditCreditSMS;
	private DBAdapter db;
	/**
	 * Kept as a field across dialogs: a lookup that returns no row leaves the previous value in
	 * place, and that value then pre-fills the text box.
	 */
	private String buttonCode;
	private ArrayList<String> locationsList;
	private ArrayList<String> buttonsListTitle;
	private ArrayList<String> buttonListPassedParameter;
	private ArrayAdapter<String> dataAdapter;
	private ArrayAdapter<String> dataAdapterLocations;
	private int selectedButtonIndex;
	/**
	 * Holds whichever dialog was shown last, so onStop can dismiss it before finishing.
	 */
	private AlertDialog alertDialog;
	/**
	 * The activity itself, captured so the anonymous listeners below can use it where this would
	 * refer to the listener.
	 */
	private Context contextUpdate = this;
	private int selectedLocationIndex = 0;
	/**
	 * Mirrors window focus; onStop tears down only when focus has already been lost.
	 */
	private boolean isInFocus = false;
	/**
	 * True while mybroadcast is not registered, so onReceive and onStop never both unregister it;
	 * a second unregisterReceiver call would throw IllegalArgumentException.
	 */
	private boolean unregistered = false;
	
	/**
	 * Registered in onResume for ACTION_SCREEN_ON only; on that broadcast it unregisters itself
	 * first and sets the flag so onStop skips it, then checks the service toggle and finishes the
	 * activity.
	 */
	BroadcastReceiver mybroadcast = new BroadcastReceiver() {

	    //When Event is published, onReceive method is called
	    @Override
	    public void onReceive(Context c, Intent i) {
	    	
	        if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	unregistered = true;
	        	unregisterReceiver(mybroadcast);
	        	String serviceRunning = null;
	        	
	        	// A local adapter built from the application context, separate from the db field
	        	// used by the dialogs.
	        	DBAdapter db = new DBAdapter(getApplicationContext());
				db.open();
	        	Cursor c1 = db.getService();
	        	
				// If several rows exist, the loop keeps the value from the last one.
				if (c1.moveToFirst()) {
					do {
						serviceRunning = c1.getString(c1.getColumnIndex("ServiceToggle"));
						
					} while (c1.moveToNext());
				}
				c1.close();
				db.close();
				  
				 // Only the literal value OFF stops the service; any other value leaves it
				 // running.
				 if (serviceRunning.equals("OFF")) {  
					 // Stop background service
					Intent backgroundIntent = new Intent(getApplicationContext(),
							BackgroundActivity.class);
					getApplicationContext().stopService(backgroundIntent);
				}
	            finish();
	        }
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buttons);
		spinnerEditButtons = (Spinner) findViewById(R.id.spinnerEditButtons);
		spinnerLocation = (Spinner) findViewById(R.id.chooseLocationButtonSpinner);
		editButton = (Button) findViewById(R.id.btnEditSelectedButton);
		btnEditCreditSMS = (Button) findViewById(R.id.btnEditCreditSMS);
		setTitle(R.string.title_activity_codes);

		db = new DBAdapter(this);		
		// The order of these ten titles defines the button index: position 0 is panic, 1 silent
		// alarm, 2 to 5 the arm titles, 6 to 9 the disarm titles. That position is passed to
		// getButton and updateLocationButton and picks the column in the switch below.
		buttonsListTitle = new ArrayList<String>();
		buttonsListTitle.add(getResources().getString(R.string.panicText));
		buttonsListTitle.add(getResources().getString(R.string.silentAlarmText));
		buttonsListTitle.add(getResources().getString(R.string.armAText));
		buttonsListTitle.add(getResources().getString(R.string.armBText));
		buttonsListTitle.add(getResources().getString(R.string.armCText));
		buttonsListTitle.add(getResources().getString(R.string.armABCText));
		buttonsListTitle.add(getResources().getString(R.string.disarmAText));
		buttonsListTitle.add(getResources().getString(R.string.disarmBText));
		buttonsListTitle.add(getResources().getString(R.string.disarmCText));
		buttonsListTitle.add(getResources().getString(R.string.disarmABCText));

		// Creating adapter for spinner
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			// On API level 10 and below a different item layout is used; both branches set the
			// same dropdown layout.
			dataAdapter = new ArrayAdapter<String>(this, R.drawable.spinner_item_old_version, buttonsListTitle);
			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}else{
			dataAdapter = new ArrayAdapter<String>(this, R.drawable.spinner_item, buttonsListTitle);
			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		}
		//Attaching adapter to spinner showing buttons such as panic, silent, etc		
		spinnerEditButtons.setAdapter(dataAdapter);
		
		// Must run after spinnerLocation is looked up, because it attaches the new adapter to that
		// spinner.
		updateLocationSpinner();
		     
		//Method is called when an item in the spinner is selected
		spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            // No action is needed on selection, because both edit buttons read the current
	            // selections when they are clicked.
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	            }
	 
	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	                Log.v("routes", "nothing selected");
	            }
				
		 });
		
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				// With no location there is nothing to key the lookup on, so a toast is shown
				// instead of a dialog.
				if (spinnerLocation.getAdapter().getCount() > 0){
					LayoutInflater li = LayoutInflater.from(contextUpdate);
					View promptView = li.inflate(R.layout.layouteditbuttoncode,
							null);
						
					AlertDialog.Builder buttonCodeDialog = 
					new AlertDialog.Builder(contextUpdate);
					
					// Title is the update label, a space, then the selected button title, for
					// example the update label followed by the arm B title.
					buttonCodeDialog.setTitle(new StringBuilder(getResources().getString(R.string.updateButton)).append(" ").append(spinnerEditButtons.getSelectedItem().toString()).toString());  
					
					db.open();
					
					// The button's spinner position, turned into a string, identifies the button
					// to DBAdapter.
					String buttonPosition = String.valueOf(spinnerEditButtons.getSelectedItemPosition());
					Cursor c1 = db.getButton(spinnerLocation.getSelectedItem().toString(), buttonPosition);  
			
					// Each position reads its own column of the returned row: 0 ButtonPanic, 1
					// ButtonSilentAlarm, up to 9 ButtonDisarmABC. For example, the fourth title
					// (position 3) reads ButtonArmB. Each case closes the cursor itself, and the
					// last matching row wins.
					switch(spinnerEditButtons.getSelectedItemPosition()){
					case 0:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonPanic")); 			
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 1:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonSilentAlarm"));		
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 2:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonArmA"));		
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 3:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonArmB"));			
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 4:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonArmC"));	
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 5:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonArmABC"));		
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
					
					case 6:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonDisarmA"));			
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 7:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonDisarmB"));							
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 8:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonDisarmC"));					
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					case 9:
						 if (c1.moveToFirst()) {
							do {
								buttonCode = c1.getString(c1.getColumnIndex("ButtonDisarmABC"));			
							} while (c1.moveToNext());
						 }
						 c1.close();
						break;
						
					}			
					// Close database
					db.close();
		
					buttonCodeDialog.setView(promptView);
		
					final EditText etButtonCode = (EditText) promptView.findViewById(R.id.etButtonCode);
					
					// Pre-fill only when a code is present; otherwise the layout's own text stays.
					if (buttonCode != null){
						etButtonCode.setText(buttonCode);
					}
					
					// setup a dialog window
					buttonCodeDialog.setCancelable(false)
							.setPositiveButton(R.string.okText,
									new DialogInterface.OnClickListener() {
										// Saves only non-empty input, re-reading both spinner
										// selections at click time to build the update key.
										public void onClick(DialogInterface dialog,
												int id) {
										
											if (etButtonCode.length() > 0) {
												
												db.open();
												
												String buttonPosition = String.valueOf(spinnerEditButtons.getSelectedItemPosition());
												// The boolean result of updateLocationButton chooses
												// between the success toast and the failure toast.
												if (db.updateLocationButton(spinnerLocation.getSelectedItem().toString(), buttonPosition,etButtonCode.getText().toString())){  
													
													Toast.makeText(getApplicationContext(),
														R.string.updateSuccessful,
														Toast.LENGTH_SHORT)
														.show();
												}else{								
														Toast.makeText(getApplicationContext(),
															R.string.updateFailed,
															Toast.LENGTH_LONG)
															.show();			
												}					
												// Close database
												db.close();
												
											} else {
												// display toast notification
												Toast.makeText(
														getApplicationContext(),
														R.string.pleaseFillAllFields,
														Toast.LENGTH_LONG).show();
												
											}		
										}
									})
							.setNegativeButton(R.string.cancelText,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											// Cancel discards the typed text without touching the
											// database.
											dialog.dismiss();
										}
									});

					// create alert dialog
					alertDialog = buttonCodeDialog.create();
							
					//Show it
					alertDialog.show();
			
				}else{
					// display toast notification
					Toast.makeText(
							getApplicationContext(),
							R.string.noAlarmToEdit,
							Toast.LENGTH_SHORT).show();	
				}					
	
				} 
			});
		// Uses the same location guard as the button editor, but this dialog edits two values
		// stored per location.
		btnEditCreditSMS.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						Log.d("", "spinner count " + spinnerEditButtons.getAdapter().getCount());
						if (spinnerLocation.getAdapter().getCount() > 0){
							LayoutInflater li = LayoutInflater.from(contextUpdate);
							View promptView = li.inflate(R.layout.dialogcredit, null);
								
							AlertDialog.Builder buttonCodeDialog = 
							new AlertDialog.Builder(contextUpdate);
								
							buttonCodeDialog.setTitle(R.string.codesForAvailableBalance);  
							
							buttonCodeDialog.setView(promptView);
							String creditContent = null;
							String creditProviderNum = null;
							db.open();
						
							// This lookup takes the location and the button's title text, while
							// getButton takes the button's position.
							Cursor c1 = db.getCreditCodes(spinnerLocation.getSelectedItem().toString(), 
									spinnerEditButtons.getSelectedItem().toString()); 
						
							// The last matching row wins; with no row, both values stay null
							// before being put in the fields.
							if (c1.moveToFirst()) {
								do {
									 creditContent = c1.getString(c1.getColumnIndex("LocationCreditContent"));
									 creditProviderNum = c1.getString(c1.getColumnIndex("LocationCreditProviderNum"));
								} while (c1.moveToNext());
							}
							c1.close();
									
							db.close();
						
							final EditText creditMessageContent = (EditText) promptView.findViewById(R.id.etCreditMessageContent);
							final EditText providerNumber = (EditText) promptView.findViewById(R.id.etProviderNumber);
							
							creditMessageContent.setText(creditContent);
							providerNumber.setText(creditProviderNum);
							
							// setup a dialog window
							buttonCodeDialog.setCancelable(false)
									.setPositiveButton(R.string.okText,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {

													// Both fields must be non-empty; the update is keyed
													// on the location alone.
													if ((creditMessageContent.getText().length() > 0) && (providerNumber.getText().length() > 0)) {
									
														db.open();
														
														if (db.updateCreditCodes(spinnerLocation.getSelectedItem().toString(),
																creditMessageContent.getText().toString(), providerNumber.getText().toString())){  
															Toast.makeText(getApplicationContext(),
																R.string.updateSuccessful,
																Toast.LENGTH_SHORT)
																.show();
														}else{								
																Toast.makeText(getApplicationContext(),
																	R.string.updateFailed,
																	Toast.LENGTH_LONG)
																	.show();			
														}
														db.close();									
													} else {
														// display toast notification
														Toast.makeText(
																getApplicationContext(),
																R.string.pleaseFillAllFields,
																Toast.LENGTH_LONG).show();
														
													}
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});

							// create alert dialog
							alertDialog = buttonCodeDialog.create();
									
							//Show it
							alertDialog.show();
						}else{
							// display toast notification
							Toast.makeText(
									getApplicationContext(),
									R.string.noAlarmToEdit,
									Toast.LENGTH_SHORT).show();	
						}
						
					} 
				});
	}
	
	// method that re-populates the spinner
	public void updateLocationSpinner() {       
        // Rebuilds locationsList from the LocationName of every location row in cursor order, then
        // attaches a fresh adapter. An empty table gives an empty spinner, which both edit buttons
        // check for. The cursor is closed only after all names have been read into the list.
        db.open();
        Cursor c = db.getAllLocations();
        locationsList = new ArrayList<String>();
	    if (c.moveToFirst()) {
		    do {
	        		locationsList.add(c.getString(c.getColumnIndex("LocationName")));
	        		Log.d("test", "item " + c.getString(c.getColumnIndex("LocationName")));
			   } while (c.moveToNext());	    	 
		    }	    
		    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
				 dataAdapterLocations = new ArrayAdapter<String>(this, R.drawable.spinner_item_old_version, locationsList);
				// Drop down layout style - list view with radio button
				 dataAdapterLocations
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}else{
				 dataAdapterLocations = new ArrayAdapter<String>(this, R.drawable.spinner_item, locationsList);
				// Drop down layout style - list view with radio button
				 dataAdapterLocations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			}
		    // attaching data adapter to spinner
		    spinnerLocation.setAdapter(dataAdapterLocations);
		    
		    c.close();
			db.close();

	}
	
	/**
	 * Each string in the items array becomes a menu entry whose item id equals its array index,
	 * and onOptionsItemSelected switches on that id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		//Getting the menu items and placing in an array
		String[] menuItems = getResources().getStringArray(R.array.items);
		
		//Beginning the for loop for menu items
		for (int i = 0; i <= menuItems.length-1; i++){
			//adding the individual items to the menu
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		}
		return true;
	}
	
	/**
	 * Ids follow the items array order. Each navigation case starts its target with
	 * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity. Id 2 is this screen, so it returns false
	 * and does nothing. Id 8 asks for confirmation before finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue; // Return Value
		//Selecting function depending on what menu item is pressed
		switch (item.getItemId()) {
		case 0:
			Intent io = new Intent(this, SendCode.class);
			io.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io);
	  		finish();
			returnValue = true;
			break;
		case 1: // Open the Terminal Output Menu
			Intent io1 = new Intent(this, OutputActivity.class);
			io1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io1);
			this.finish();
			returnValue = true;
			break;
		case 2: // Set Button Codes menu is this screen
			returnValue = false;
			break;
		case 3: // Open the set Phone Numbers menu
			Intent io3 = new Intent (this, NumbersActivity.class);
			io3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io3);
			this.finish();
			returnValue = true;
			break;
		case 4: // Show all text message activities
			Intent io5 = new Intent (this, AllMessages.class);
			io5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io5);
			this.finish();
			returnValue = true;
			break;
		case 5:
			Intent io4 = new Intent (this, SettingsActivity.class);
			io4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io4);
			this.finish();
			returnValue = true;
			break;
		case 6:
			Intent io6 = new Intent (this, AboutActivity.class);
			io6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io6);
			this.finish();
			returnValue = true;
			break;
		case 7:
			Intent io7 = new Intent (this, Help.class);
			io7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  		startActivity(io7);
			this.finish();
			returnValue = true;
			break;
		case 8: //Close the Application
			closeApp();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
		
	}  
	/**
	 * Confirmation dialog: Yes finishes this activity and No only dismisses it. It is stored in
	 * alertDialog so onStop can dismiss it.
	 */
	public void closeApp(){
		
		AlertDialog.Builder areUSureAlert = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.closingActivity))
		.setMessage(getResources().getString(R.string.areYouSureYouWantToCloseTheActivity))
		.setPositiveButton(R.string.yesText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
		    }
		})
		.setNegativeButton(R.string.noText, null);
	
		alertDialog = areUSureAlert.create();	
		alertDialog.show();			
	}
	
	@Override
	public void onBackPressed() {
	
	    // Back always goes to SendCode, clearing activities above it, instead of the default back
	    // behaviour.
	    Intent intent = new Intent(this, SendCode.class);
	    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  // Paired with activityResumed in onResume; onStop later reads the shared flag.
	  MyApplicationState.activityPaused();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Recorded on every start; onStop resets it to null when no activity is marked visible.
	  MyApplicationState.setLastActivityOpen(ButtonsActivity.class);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Read by onStop to tell whether the window had already lost focus before the stop.
		this.isInFocus = hasFocus;

	}
	
	@Override
	public void onResume() {
	  super.onResume();
	   
	   // Registered on every resume; clearing the flag tells onStop that it must unregister.
	   registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
	   unregistered = false;
	   MyApplicationState.activityResumed();
	}
	
	@Override
	public void onStop() {

		super.onStop();
		
		// Teardown runs only when the window has lost focus.
		if(!this.isInFocus) {

			// activityVisible is one static flag set by whichever activity last paused or resumed.
			// If another activity that calls activityResumed resumed before this stop, the flag
			// reads true and the service check is skipped.
			boolean stateOfApplication = MyApplicationState.isActivityVisible();
			
			if(!stateOfApplication){
				String serviceRunning = null;
				
				MyApplicationState.setLastActivityOpen(null);
				
				// Replaces the db field with a fresh adapter before reading the toggle.
				db = new DBAdapter(this);
				db.open();
	        	Cursor c1 = db.getService();
	        	
				if (c1.moveToFirst()) {
					do {
						serviceRunning = c1.getString(c1.getColumnIndex("ServiceToggle"));
						
					} while (c1.moveToNext());
				}
				c1.close();
				db.close();
				  
				 if (serviceRunning.equals("OFF")) {  
					 // Stop background service
					Intent backgroundIntent = new Intent(getApplicationContext(),
							BackgroundActivity.class);
					getApplicationContext().stopService(backgroundIntent);
				}
			}
			
			// Skipped when onReceive has already unregistered the receiver.
			if(!unregistered){
				unregisterReceiver(mybroadcast);
				unregistered = true;
			}
			// Dismissing before finish keeps a still-attached dialog from leaking this activity's
			// window.
			if (alertDialog != null){
				if (alertDialog.isShowing()){
					alertDialog.dismiss();
				}			
			}
			finish();
		}		
	}
}
