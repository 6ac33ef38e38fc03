/*
 * Shows the app's version name and acts as one stop in a menu-driven set of screens: each handled
 * options-menu choice starts another screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this one,
 * and Back always returns to SendCode. Lifecycle callbacks report start, pause and resume to
 * MyApplicationState, and a screen-on receiver is registered in onResume and removed in onStop or
 * on its own first delivery. When the screen stops without window focus and
 * MyApplicationState.isActivityVisible() returns false, or when the screen turns on, the stored
 * ServiceToggle value is read and the BackgroundActivity service is stopped if it is "OFF", then
 * the screen closes itself.
 */
package com.dalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends Activity {
	
	/**
	 * Opened and closed around each query in onStop, which assigns a fresh adapter before using
	 * it.
	 */
	private DBAdapter db;
	private TextView tvVersion;
	private String app_ver;
	/**
	 * isInFocus mirrors the last onWindowFocusChanged value; unregistered records whether
	 * mybroadcast is already removed, since unregistering a receiver twice throws
	 * IllegalArgumentException.
	 */
	private boolean isInFocus = false, unregistered = false;
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.title_activity_about);
		
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		
		db = new DBAdapter(this);
		
		try {
			// If the lookup throws, app_ver stays null and the concatenation below shows "vnull".
			app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvVersion.setText("v" + app_ver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Each string in R.array.items becomes a menu item whose id is its array index, so the
		// entry order must match the switch cases in onOptionsItemSelected (ids 0 to 8); any extra
		// entries fall through to the default.
		String[] menuItems = getResources().getStringArray(R.array.items);
		for (int i = 0; i <= menuItems.length - 1; i++)
		{
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		}
	    return true;
	}
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) 
	  {
		// Id 6 is the entry that AllMessages maps to AboutActivity, so here it returns false and
		// nothing happens.
		switch (item.getItemId()) 
		{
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
				i = new Intent(this, AllMessages.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case 5:
				i = new Intent(this, SettingsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case 6:
				return false;
			case 7:
				i = new Intent(this, Help.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case 8:
				// Id 8 only asks for confirmation; the activity finishes only if the yes button is
				// tapped.
				closeApp();
				break;
			default:
			  return super.onOptionsItemSelected(item);
		}
      return true;
	  }
	  
	  	@Override
		public void onBackPressed() 
	  	{
	  		// Back does not pop to the previous screen; it always goes to SendCode, clearing
	  		// anything above an existing SendCode instance.
	  		Intent i = new Intent(this, SendCode.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	  	
		/**
		 * The dialog is kept in alertDialog so onStop can dismiss it before finishing; the
		 * negative button has no listener, so tapping it just closes the dialog.
		 */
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
    public void onStart()
    {
        super.onStart();
        // Recorded on every start; onStop resets it to null when no activity is reported visible.
        MyApplicationState.setLastActivityOpen(AboutActivity.class);
    }
	
	@Override
	public void onPause()
	{
		 super.onPause();

	     // Tell the state we're paused
	     MyApplicationState.activityPaused();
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
        // Resetting the flag after each registration lets onStop unregister the receiver again on
        // the next stop.
        registerReceiver(mybroadcast,new IntentFilter(Intent.ACTION_SCREEN_ON));
        unregistered = false;
        
        // Tell the state we're resumed
        MyApplicationState.activityResumed();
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
				 // Every row is read and the last ServiceToggle value wins; e.g. rows "ON" then
				 // "OFF" leave "OFF". Any value other than exactly "OFF" leaves the service
				 // running.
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
		     
		     // unregister the screen-on receiver if still registered
			 if (!unregistered)
			 {
				unregisterReceiver(mybroadcast);
				unregistered = true;
			 }

	         // Dismissing an open confirm dialog first keeps its window from staying attached to
	         // the finishing activity.
	         if (alertDialog != null && alertDialog.isShowing())
	         {
	        	 alertDialog.dismiss();
	         }
	         // Runs whenever focus was lost, even if the app is still visible, so any stop without
	         // focus ends this screen.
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
    			
    			// The flag is set before unregistering so the later onStop does not unregister a
    			// second time; the receiver then repeats onStop's service-toggle check and
    			// finishes.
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
}
