/*
 * Runs the settings screen. On creation it reads the stored language, notification sound, service,
 * login password and vibration states through DBAdapter, applies the language to the app
 * resources, and sets each toggle from its "ON"/"OFF" value. Each toggle writes its new state
 * back, opening and closing the database around every write; turning the service on also starts
 * BackgroundActivity as a service, while turning it off first asks for confirmation. Dialogs
 * change the password and the language, and the language change restarts the screen. Lifecycle
 * callbacks report to MyApplicationState and stop the background service when the app leaves view
 * with the service stored as "OFF".
 */
package com.dalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Locale;

public class SettingsActivity extends Activity {
	private Button btnChangePassword;
	private Button btnChangeLanguage;
	/**
	 * onCreate and every listener share this adapter, and each use opens and closes it around its
	 * own reads or writes; onStop replaces it with a fresh instance.
	 */
	private DBAdapter db; 
	// Store instance variables
	private ToggleButton toggleService;
	private ToggleButton toggleRequirePassword;
	private ToggleButton toggleVibration;
	private ToggleButton toggleNotificationSound;
	/**
	 * Inside the anonymous listeners, this names the listener, so this field holds the activity
	 * for building dialogs and inflaters on an activity context.
	 */
	private Context contextUpdate = this;
	/**
	 * Holds the last dialog shown by the service warning, the password dialog or closeApp, so
	 * onStop can dismiss it; the language dialog is kept only in a local variable and is not
	 * tracked here.
	 */
	private AlertDialog alertDialog;
	/**
	 * onWindowFocusChanged sets this, and onStop does its teardown only when it is false.
	 */
	private boolean isInFocus = false; //Tells if the system is in focus
	/**
	 * onResume sets this to false after registering; onStop and the receiver check or set it so a
	 * registration is unregistered at most once.
	 */
	private boolean unregistered = false; //Used to check if the broadcast receiver is unregistered
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_settings);
		
		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
		btnChangeLanguage = (Button) findViewById(R.id.btnChangeLanguage);
		toggleNotificationSound = (ToggleButton) findViewById (R.id.toggleNotificationSound);
		toggleService = (ToggleButton) findViewById (R.id.toggleServiceOnOff);
		toggleRequirePassword = (ToggleButton) findViewById (R.id.toggleRequirePassword);
		toggleVibration = (ToggleButton) findViewById (R.id.toggleVibration);
		
		db = new DBAdapter(this);
		db.open();
		// The loop keeps only the last row's MyLanguage value; with no rows the block below is
		// skipped and the locale stays as it was.
		Cursor c = db.getLanguage();
		String language = "";
		if (c.moveToFirst()) {
			do {	
				language = c.getString(c
						.getColumnIndex("MyLanguage"));

			} while (c.moveToNext());
		
    		// The layout was already inflated above with the earlier configuration, so only
    		// strings resolved after this point, such as toasts and dialogs, pick up the stored
    		// language.
    		Locale myLocale = new Locale(language);
    		Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
   	     }
		c.close();
		
		// Each of the four states is read the same way and keeps the last row's value; the checks
		// further down need every table to hold at least one row, because otherwise the value
		// stays null.
		c = db.getNotificationSoundState();
		String notificationState = null;
		if (c.moveToFirst()) {
			do {	
				notificationState = c.getString(c
						.getColumnIndex("NotificationSoundToggle"));

			} while (c.moveToNext());
		}
		c.close();
		
		c = db.getService();
		String serviceState = null;
		if (c.moveToFirst()) {
			do {	
				serviceState = c.getString(c
						.getColumnIndex("ServiceToggle"));

			} while (c.moveToNext());
		}
		c.close();
		c = db.getRequiredLoginPasswordState();
		String requirePasswordState = null;
		if (c.moveToFirst()) {
			do {	
				requirePasswordState = c.getString(c
						.getColumnIndex("PasswordToggle"));

			} while (c.moveToNext());
		}
		c.close();
		c = db.getVibrationState();
		String vibrationState = null;
		if (c.moveToFirst()) {
			do {	
				vibrationState = c.getString(c
						.getColumnIndex("VibrationToggle"));

			} while (c.moveToNext());
		}
		c.close();
		// The database is closed before any listener runs, which is why every listener reopens it
		// for its own write.
		db.close();
		
		// Only the exact string "ON" checks a toggle; any other stored value, such as "OFF",
		// leaves it unchecked.
		if (notificationState.equals("ON")){
			toggleNotificationSound.setChecked(true);
		} else{
			toggleNotificationSound.setChecked(false);
		}
		
		if (serviceState.equals("ON")){
			toggleService.setChecked(true);
		} else{
			toggleService.setChecked(false);
		}
		
		if (requirePasswordState.equals("ON")){
			toggleRequirePassword.setChecked(true);
		} else{
			toggleRequirePassword.setChecked(false);
		}
		
		if (vibrationState.equals("ON")){
			toggleVibration.setChecked(true);
		} else{
			toggleVibration.setChecked(false);
		}
		
		toggleNotificationSound.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 	// A ToggleButton flips its own state before calling the click listener, so
			 	// isChecked already gives the new state.
			 	boolean on = ((ToggleButton) v).isChecked();
			 	if (on) {
			 		db.open();
			 		db.updateNotificationSoundToggle("ON");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.notificationSoundTurnedOn, Toast.LENGTH_SHORT).show();
			 	}
			 	else {
			 		db.open();
			 		db.updateNotificationSoundToggle("OFF");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.notificationSoundTurnedOff, Toast.LENGTH_SHORT).show();
			 	}
			 }
		});
		
		toggleService.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 	boolean on = ((ToggleButton) v).isChecked();
			 	if (on) {
			 		db.open();
			 		// The service is started before "ON" is stored, but both happen on the same
			 		// click.
			 		Intent backgroundIntent = new Intent (getApplicationContext(), BackgroundActivity.class);
			 		getApplicationContext().startService(backgroundIntent);
			 		db.updateServiceToggle("ON");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.serviceTurnedOn, Toast.LENGTH_SHORT).show();
			 	}
			 	else {
			 		// add the message
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					alertDialogBuilder.setMessage(getResources().getString(R.string.serviceWarning));
					alertDialogBuilder.setTitle(R.string.serviceWarningTitle);
					// The dialog cannot be cancelled, so the user has to answer yes or no, and
					// either answer brings the toggle and the stored state into agreement.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.yesText, new DialogInterface.OnClickListener() {
			    	
							public void onClick(DialogInterface dialog, int which) {
									// Only the stored state changes here; the running service is
									// stopped later, when onStop or the screen-on receiver reads
									// "OFF".
									db.open();
									db.updateServiceToggle("OFF");
									db.close();
									Toast.makeText(getApplicationContext(), R.string.serviceTurnedOff, Toast.LENGTH_SHORT).show();   	
							}
					});
		    
		    		alertDialogBuilder.setNegativeButton(R.string.noText,new DialogInterface.OnClickListener() {
		    			
		    				public void onClick(DialogInterface dialog, int which) {
		    					
		    					// The toggle already flipped to unchecked on the click, so
		    					// declining re-checks it to match the stored "ON".
		    					toggleService.setChecked(true);
								dialog.cancel();
		    					
		    				}
		    		});
		    		// Kept in the field so that onStop can dismiss it if the screen stops while
		    		// the warning is open.
		    		alertDialog = alertDialogBuilder.create();	
		    		alertDialog.show();	
			 	}
			 }
		});
		
		
		toggleRequirePassword.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 	boolean on = ((ToggleButton) v).isChecked();
			 	if (on) {
			 		db.open();
			 		db.updateRequiredLoginPassword("ON");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.loginPasswordTurnedOn, Toast.LENGTH_SHORT).show();
			 	}
			 	else {
			 		db.open();
			 		db.updateRequiredLoginPassword("OFF");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.loginPasswordTurnedOff, Toast.LENGTH_SHORT).show();
			 	}
			 }
		});
		
		toggleVibration.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 	boolean on = ((ToggleButton) v).isChecked();
			 	if (on) {
			 		db.open();
			 		db.updateVibration("ON");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.vibrationTurnedOn, Toast.LENGTH_SHORT).show();
			 	}
			 	else {
			 		db.open();
			 		db.updateVibration("OFF");
			 		db.close();
			 		Toast.makeText(getApplicationContext(), R.string.vibrationTurnedOff, Toast.LENGTH_SHORT).show();
			 	}
			 }
		});
	    
		setTitle(R.string.title_activity_settings);
		
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				LayoutInflater li = LayoutInflater.from(contextUpdate);
			    View promptView = li.inflate(R.layout.changepasswordlayout, null);
			    
			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
			    alertDialogBuilder.setView(promptView);
			    alertDialogBuilder.setTitle(R.string.btnChangePassword);
			    
			    final EditText oldPassword = (EditText) promptView.findViewById(R.id.oldPasswordText);
			    final EditText newPassword = (EditText) promptView.findViewById(R.id.newPassText);
			    final EditText newConfirmPassword = (EditText) promptView.findViewById(R.id.newPassConfirmText);
			    
			    
			    // setup a dialog window
				  alertDialogBuilder.setCancelable(false)
				  
				    //Buttons
				    .setPositiveButton(getResources().getString(R.string.okText), new DialogInterface.OnClickListener() {
				    	
				    	public void onClick(DialogInterface dialog, int id) {
							
				    	    	// The old password must hash to the last stored UserPass.
				    	    	// The new one must be longer than 3 characters and must match its
				    	    	// confirmation. For example, "abc" is rejected and "abcd" is
				    	    	// accepted.
				    	    	db.open();
								// Keeps the last UserPass row; with no rows the stored value stays
								// empty.
								Cursor c = db.getPassword();
								String getPassFromDB = "";
								if (c.moveToFirst()) {
									do {	
										getPassFromDB = c.getString(c
												.getColumnIndex("UserPass"));

									} while (c.moveToNext());
								}
								c.close();
								db.close();
								
								if (DBAdapter.hashPass(oldPassword.getText().toString(), getPassFromDB).equals(getPassFromDB)) {
									// length counts every typed character, spaces included, so "ab
									// c" passes the four-character minimum.
									if (newPassword.getText().length()>3) {
										if (newPassword.getText().toString().equals(newConfirmPassword.getText().toString())){
					
											db.open();
											// changePassword gets the stored hash and the plain
											// new password; because of the order of the checks, a
											// wrong old password is reported even when the new
											// pair would also fail.
											db.changePassword(getPassFromDB, newPassword.getText().toString());
											db.close();
											
											Toast.makeText(getApplicationContext(), R.string.passwordChangedSuccessfully, Toast.LENGTH_SHORT).show();
										} else {
						    				Toast.makeText(getApplicationContext(),R.string.newPasswordsDoNotMatch, Toast.LENGTH_SHORT).show();
						    			}
									} else {
				    					Toast.makeText(getApplicationContext(), R.string.shortPassword, Toast.LENGTH_LONG).show();
				    				}
								} else {
				    				Toast.makeText(getApplicationContext(), R.string.incorrectOldPassword, Toast.LENGTH_SHORT).show();
				    			}
				    	}
				    	

				    })
				      .setNegativeButton(R.string.cancel,
				        new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog,int id) {
				            dialog.cancel();
				          }
				        });
				  
				  //Create the dialog with the alert builder
				  alertDialog = alertDialogBuilder.create();
				  alertDialog.show();
				  
			}
		});
		
		btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				LayoutInflater li = LayoutInflater.from(contextUpdate);
			    View promptView = li.inflate(R.layout.layoutchangelanguage, null);
				 
				AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
				alertDialogBuilder.setTitle(R.string.btnChangeLanguage);
				
				final RadioButton rbEnglish = (RadioButton) promptView.findViewById(R.id.rbEnglish);
				final RadioButton rbGreek = (RadioButton) promptView.findViewById(R.id.rbGreek);
				
				alertDialogBuilder.setView(promptView);
				
				// Preselects the radio button that matches the current language; for any other
				// language neither is checked, and pressing OK then changes nothing.
				Locale current = getResources().getConfiguration().locale;
    			if (current.getLanguage().equals("en")){
    				rbEnglish.setChecked(true);
    			} else if (current.getLanguage().equals("gr")){
    				rbGreek.setChecked(true);
    			}
				
				  alertDialogBuilder.setCancelable(false)
				
				    //Buttons
				    .setPositiveButton(getResources().getString(R.string.okText), new DialogInterface.OnClickListener() {
				    	
				    	public void onClick(DialogInterface dialog, int id) {
				    		if (rbEnglish.isChecked()){
				    			// Re-reading the locale skips setLanguage when the chosen language
				    			// is already active, which avoids a database write and an activity
				    			// restart.
				    			Locale current = getResources().getConfiguration().locale;
				    			if (!current.getLanguage().equals("en")){
				    				setLanguage("en");
				    			}
				    		} else if (rbGreek.isChecked()){
				    			Locale current = getResources().getConfiguration().locale;
				    			if (!current.getLanguage().equals("gr")){
				    				setLanguage("gr");
				    			}
				    		}
				    	}
				    })
				      .setNegativeButton(R.string.cancel,
				        new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog,int id) {
				            dialog.cancel();
				          }
				        });
				  
				  //Create the dialog with the alert builder
				  AlertDialog alertD = alertDialogBuilder.create();
				  alertD.show();
				
			}
		});

		
		
		
	}
	
/**
 * Stores the language, and only if updateLanguage reports success does it apply the language to
 * the resources and restart the screen; on failure nothing else changes, and the database is
 * closed in either case.
 */
private void setLanguage(String language){
	db.open();
		if (db.updateLanguage(language)){
			Locale myLocale = new Locale(language);
			
			Resources res = getResources();
	        DisplayMetrics dm = res.getDisplayMetrics();
	        Configuration conf = res.getConfiguration();
	        conf.locale = myLocale;
	        res.updateConfiguration(conf, dm);
	        
	        // Restart this activity so the new locale takes effect
	        Intent refresh = new Intent(this, SettingsActivity.class);
	        finish();
	        // The new instance's onCreate reads the stored language again, so it opens in the
	        // chosen locale.
	        startActivity(refresh);
			
			Toast.makeText(this, R.string.updateLanguageSuccessful, Toast.LENGTH_SHORT).show();
		}
 db.close();
}


	/**
	 * Adds one item for each entry of R.array.items and uses the entry's index as its item id, so
	 * the cases 0 to 8 in onOptionsItemSelected follow the array's order.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		String[] menuItems = getResources().getStringArray(R.array.items);

		for (int i = 0; i <= menuItems.length - 1; i++) {
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		}

		return true;
	}

	
	/**
	 * Ids 0–4, 6 and 7 open another screen and finish this one, id 5 leaves this screen open and
	 * returns false, id 8 asks before closing, and any other id goes to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
		case 0:
			
				Intent intent0 = new Intent(this, SendCode.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing SendCode instance in the task and
				// clears the activities above it, instead of stacking a new copy.
				intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent0);
				finish();
			break;
		case 1:
			
				Intent intent1 = new Intent(this, OutputActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				finish();
			break;
		case 2:
			
				Intent intent2 = new Intent(this, ButtonsActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				finish();
			break;
		case 3:
			
				Intent intent3 = new Intent(this, NumbersActivity.class);
				intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
				finish();
			break;
			
		case 4:
			
			Intent intent4 = new Intent(this, AllMessages.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);
			finish();
		break;
		case 5:
			//do nothing
			result = false;
		break;
		case 6:
			
			Intent intent6 = new Intent(this, AboutActivity.class);
			intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent6);
			finish();
			
		break;
		case 7:
			
			Intent intent7 = new Intent(this, Help.class);
			intent7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent7);
			finish();
			
		break;
		case 8:

			closeApp();

		break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Asks for confirmation and finishes only this activity on yes; the no button has a null
	 * listener, so pressing it just dismisses the dialog.
	 */
	public void closeApp () {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
		.setTitle(getResources()
				.getString(R.string.closingActivity))
		.setMessage(
				getResources()
						.getString(
								R.string.areYouSureYouWantToCloseTheActivity))
		.setPositiveButton(R.string.yesText,

		new DialogInterface.OnClickListener() {

			public void onClick(
					DialogInterface dialog,
					int which) {

				finish();
			}
		})
		.setNegativeButton(R.string.noText, null);

		// Stored in the shared field so that onStop can dismiss it.
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back always goes to SendCode, whichever screen opened this one.
		Intent intent = new Intent(this, SendCode.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();	
	}
	
	/* Used to properly check if the application is visible or not
	 * with the custom application class MyApplicationState
	 */
	@Override
	public void onStart() {
		super.onStart();
		// MyApplicationState keeps track of this as the last screen opened; onStop clears it when
		// the app is no longer visible.
		MyApplicationState.setLastActivityOpen(SettingsActivity.class);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onPause and onResume report to MyApplicationState, and onStop asks it whether any
		// activity is still visible.
		MyApplicationState.activityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered again on every resume, and the flag is reset so that onStop
		// or the receiver knows there is a registration to remove.
		registerReceiver(mybroadcast,new IntentFilter("android.intent.action.SCREEN_ON"));
		unregistered = false;
		MyApplicationState.activityResumed();
	    
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
	    isInFocus = hasFocus;
	}
		
	@Override
	public void onStop() {
	    super.onStop();
	    // Nothing here runs if the window still had focus when the activity stopped.
	    if (!isInFocus){
			boolean stateOfApplication = MyApplicationState.isActivityVisible();
		 	// When no activity of the app is visible, the last-open record is cleared and the
		 	// service is stopped if its stored state is "OFF".
		 	if (!stateOfApplication ){
		 		MyApplicationState.setLastActivityOpen (null);
		    	db = new DBAdapter(this);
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
				// serviceRunning is set only when ServiceToggle has a row, so the comparison needs
				// that row to exist.
				if (serviceRunning.equals("OFF")) {
					Intent backgroundIntent = new Intent (getApplicationContext(), BackgroundActivity.class);
			        getApplicationContext().stopService(backgroundIntent);
				}
			}
			// Skips unregisterReceiver when the receiver has already removed itself after a
			// screen-on event.
			if (!unregistered){
				unregisterReceiver(mybroadcast);
				unregistered = true;
			}
			// Dismissing before finish keeps an open dialog window from outliving the finishing
			// activity.
			if(alertDialog != null){
				if (alertDialog.isShowing()){
					alertDialog.dismiss();
				}
			}
				
		 	// The screen finishes whenever it stops without focus, so it does not stay in the back
		 	// stack.
		 	finish(); 	
	    }
	}	
	
    /**
     * Handles the screen turning on while registered: it sets the flag and unregisters itself
     * first, so onStop does not unregister it again, then stops the service if the stored state is
     * "OFF" and finishes this screen.
     */
    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        //When Event is published, onReceive method is called
        @Override
        public void onReceive(Context c, Intent i) { 
            if (i.getAction().equals("android.intent.action.SCREEN_ON")) {
            Log.i("", "SCREEN ON");
            unregistered = true;
            unregisterReceiver(mybroadcast);
            // This local adapter hides the field, so the shared instance used by the listeners is
            // left untouched.
            DBAdapter db = new DBAdapter(getApplicationContext());
			String serviceRunning = null;
			db.open();
			Cursor c1 = db.getService();
			if (c1.moveToFirst()) {
				do {	
					serviceRunning = c1.getString(c1.getColumnIndex("ServiceToggle")); 			
				} while (c1.moveToNext());
			}
			c1.close();
			db.close();
			// As in onStop, the service is stopped only for a stored "OFF"; any other value leaves
			// it running.
			if (serviceRunning.equals("OFF")) {
				Intent backgroundIntent = new Intent (getApplicationContext(), BackgroundActivity.class);
		        getApplicationContext().stopService(backgroundIntent);
			}
			finish(); 
            }
        }
    };

}
