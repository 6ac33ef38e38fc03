/*
 * Acts as the launch gate for the app. On creation it starts the BackgroundActivity service and
 * applies the stored language to the app resources. It then runs first-time password setup, asks
 * for the login password, or goes straight to SendCode. First-time state lives in the default
 * SharedPreferences flag "firstTime", while the password toggle, language and stored password come
 * from DBAdapter, which each step opens and closes around its own queries. The dialogs built by
 * addPass and login call goToMain on success and show themselves again on failure, and onStop
 * tears the screen down and may stop the service.
 */
package com.dalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

public class Splash extends Activity{

	private DBAdapter db;
	/**
	 * Holds the most recently shown dialog so onStop can dismiss it; each addPass or login call
	 * overwrites it.
	 */
	private AlertDialog alertDialog;
	private EditText password,confirmPassword;
	/**
	 * Refers to this activity and is used as the context for inflating and building the dialogs.
	 */
	private final Context contextUpdate = this; //for alert dialog
	private SharedPreferences prefs;
	/**
	 * Updated by onWindowFocusChanged; onStop only tears down when the window has lost focus.
	 */
	private boolean isInFocus = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MyApplicationState.setLastActivityOpen(Splash.class);                                                   //register class name of last activity run

		Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundActivity.class);
		getApplicationContext().startService(backgroundIntent);                                                 //start background service

		String requiredLoginPasswordState = null;
		db = new DBAdapter(this);                                                                               //create Datbase object
		db.open();                                                                                              //open Database
		// The loop keeps the last row's value, so if several rows exist, the final one decides the
		// toggle.
		Cursor c = db.getRequiredLoginPasswordState();                                                          //get toggle state for  required login password setting
		if (c.moveToFirst()) {
			do {
				requiredLoginPasswordState = c.getString(c.getColumnIndex("PasswordToggle"));
			} while (c.moveToNext());
		}
		c.close();
		Cursor c1 = db.getLanguage();                                                                           //get language selected
		if (c1.moveToFirst()) {
			String language;
			do {
				language = c1.getString(c1.getColumnIndex("MyLanguage"));
			} while (c1.moveToNext());
			// The locale is only changed when a language row exists; otherwise the device default
			// stays in effect.
			Locale myLocale = new Locale(language);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();

			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;                                                                             //set language according to language selected
			res.updateConfiguration(conf, dm);
		}
		c1.close();
		// The database is closed here, so the first-time branch below must reopen it before
		// inserting.
		db.close();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The flag defaults to false when absent, so a fresh install writes default language and
		// settings rows before showing the password dialog.
		if (!prefs.getBoolean("firstTime", false)) {                                                            //if first time running app, create new password
			db.open();
			db.insertLanguage();
			db.insertSettings();
			db.close();
			addPass();
		} else if (requiredLoginPasswordState.equals("ON")) {                                                    //required password setting is ON
			login();                                                                                            //ask for password to log into app
		} else {
			finish();
			goToMain();                                                                                         //if password required is OFF, then go to main screen
		}
	}

	public void addPass(){//opens alertdialog to insert new password
		// Builds a non-cancelable dialog with two password fields; the OK handler validates them
		// and either stores the password or shows a new dialog.
		View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.usercodedialog, null);          //inflate dialog view

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
		alertDialogBuilder.setView(promptView);
		final EditText password = (EditText) promptView.findViewById(R.id.passwordText);//find password fields
		this.password=password;                                                         //pass referrence to other methods
		final EditText confirmPassword = (EditText) promptView.findViewById(R.id.confirmPasswordText);
		this.confirmPassword=confirmPassword;

		// setup a dialog window
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton(R.string.okText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The match check comes first, then the length test needs at least
								// 4 characters: "abcd" typed twice passes, while "abc" typed twice
								// is refused.
								if (password.getText().toString().equals(confirmPassword.getText().toString())) {//passwords must match
									if (password.getText().length()>3) { // must satisfy character length requirement
										// The preference flag is written before the database
										// insert, so the next launch skips setup.
										SharedPreferences.Editor editor = prefs.edit();//set first time running	app to true
										editor.putBoolean("firstTime", true);
										editor.commit();
										db.open();//open Database
										db.insertPass(password.getText().toString());//insert password into	database
										db.insertFirstTime();//first time running	app = true, this appears	in the	database
										db.close();

										finish();
										goToMain();
									}else{
										Toast.makeText(Splash.this,"Short password! Please enter a password with 4 or more characters.",Toast.LENGTH_LONG).show();
										// Clicking a dialog button dismisses that dialog, so a
										// fresh one is built and shown for the retry.
										addPass();//recursive call to the addPass method
									}
								} else {
									SharedPreferences.Editor editor = prefs.edit();
									// Resets the flag so setup runs again if the app is left at
									// this point.
									editor.putBoolean("firstTime", false);	//set first time running	app to false
									editor.commit();
									Toast.makeText(Splash.this,"Passwords do not match! Please try again.",Toast.LENGTH_LONG).show();
									addPass(); //recursive call to the addPass method
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel leaves without storing a password, and firstTime is still
								// not true, so setup repeats on the next launch.
								finish();																									//exit the app
							}
						});

		alertDialog = alertDialogBuilder.create();                                                              //create an alert dialog from the builder
		alertDialog.show();                                                                                     //show the alert dialog
	}

	public void login(){                                                                                        //method to ask for password at login
		// Shows a non-cancelable single-field dialog and checks the entry against the stored
		// password when OK is pressed.
		View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.checkpasswordlayout, null);      //inflate dialog view
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
		alertDialogBuilder.setView(promptView);
		final EditText checkPassword = (EditText) promptView.findViewById(R.id.loginPasswordText);

		// setup a dialog window
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton(R.string.okText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								db.open();                                                                      //open Database
								String getPassFromDB = "";
								Cursor c = db.getPassword();                                                    //get password from database
								if (c.moveToFirst()) {
									do {
										// Keeps the last row's value; with no rows it stays the
										// empty string.
										getPassFromDB = c.getString(c.getColumnIndex("UserPass"));
									} while (c.moveToNext());
								}
								c.close();
								db.close();
								// The stored value is passed to hashPass along with the entry, and
								// the result must equal that stored value exactly for login to
								// succeed.
								if (DBAdapter.hashPass(checkPassword.getText().toString(), getPassFromDB).equals(getPassFromDB)) {                 //check entered password's hash against database password hash
									finish();
									goToMain();                                                                 //if correct, go to main screen

								}else{
									// A new dialog is shown before the toast, because the old one
									// was already dismissed by the button click.
									login();                                                                    //if wrong password, ask for password again
									Toast.makeText(Splash.this,R.string.wrongPasswordPleaseTryAgain, Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});

		alertDialog = alertDialogBuilder.create();                                                              //create dialog from builder
		alertDialog.show();                                                                                     //show dialog
	}

	public void goToMain(){//go to main screen
		Intent intent = new Intent(Splash.this, SendCode.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing SendCode in this task to the top instead of
		// stacking another, and finish removes this screen from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		isInFocus = hasFocus;
	}

	@Override
	public void onPause(){
		super.onPause();
		// Reports the pause to MyApplicationState so its visibility check in onStop reflects this
		// screen leaving.
		MyApplicationState.activityPaused();
	}

	@Override
	public void onStop(){
		super.onStop();

		// Teardown runs only when the window had already lost focus before the stop.
		if(!isInFocus){

			boolean stateOfApplication = MyApplicationState.isActivityVisible();

			// When MyApplicationState reports no visible activity, the service toggle is read to
			// decide whether the background service keeps running.
			if(!stateOfApplication){
				String serviceRunning = null;
				db = new DBAdapter(this);
				db.open();
				Cursor c = db.getService();
				if (c.moveToFirst()) {
					do {
						serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
					} while (c.moveToNext());
				}
				c.close();
				db.close();
				// Only a stored "OFF" stops the service; any other value leaves it running after
				// the app is hidden.
				if(serviceRunning.equals("OFF")){
					Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundActivity.class);

					getApplicationContext().stopService(backgroundIntent);
				}
			}

			// Dismissing before finish keeps the dialog from outliving the window of this
			// finishing activity.
			if (alertDialog!=null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			// Finishing here keeps this screen from staying on the back stack once it is hidden.
			finish();
		}

	}

}
