/*
 * Starts BackgroundActivity after the device finishes booting, but only when the last
 * ServiceToggle row in the database reads ON.
 */
package com.dalrotix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class BootCompleted extends BroadcastReceiver {

	private DBAdapter db;
	private String serviceRunning;

	@Override
	public void onReceive(Context context, Intent intent) {
		db = new DBAdapter(context);
		// The action is compared ignoring case, and any other action does nothing.
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)){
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
				Intent backgroundIntent = new Intent(context, BackgroundActivity.class);
				context.startService(backgroundIntent);
			}
		}
	}

}
