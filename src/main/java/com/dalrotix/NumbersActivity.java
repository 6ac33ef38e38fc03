/*
 * Manages the stored alarm locations: a spinner lists each row's LocationName, and three buttons
 * open dialogs that add a row, edit the selected row or delete it. Each database step opens
 * DBAdapter, reads or writes through it, then closes it. After a successful change, updateSpinner
 * reloads the names and rebuilds the adapter at selectedIndex. Selecting a spinner item caches
 * that row's LocationNumber in alarmNumber, and the delete path later uses it to remove the
 * related message rows. Menu items and the back key start other screens and finish this one. A
 * screen-on receiver registered in onResume, and onStop when focus is already gone, finish the
 * activity and stop BackgroundActivity when the stored ServiceToggle reads "OFF".
 */
package com.dalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

public class NumbersActivity extends Activity {
	/**
	 * Replaced by a new adapter on every updateSpinner call rather than updated in place.
	 */
	private ArrayAdapter<String> dataAdapter;
	/**
	 * Names in cursor order; positions here match spinner positions, so selectedIndex refers to
	 * this list.
	 */
	private ArrayList<String> alarmsList;
	/**
	 * Rebuilt each time the add dialog's OK is pressed, and only used for the duplicate-number
	 * check.
	 */
	private ArrayList<String> numbersList;
	private Spinner editAlarmSpinner;
	private Button deleteSelected, updateSelected, add;
	private AlertDialog alertDialog;
	private DBAdapter db;
	/**
	 * Position that updateSpinner restores. The add and delete paths reset it to 0, while the
	 * update path keeps the edited entry's position.
	 */
	private int selectedIndex = 0;
	/**
	 * prevAlarmName is the row name passed to updateLocation as the key. alarmNumber holds the
	 * LocationNumber of the spinner's current row, written by onItemSelected.
	 */
	private String prevAlarmName, alarmNumber;
	/**
	 * Name, number and code read for the row being edited, in that order.
	 */
	private ArrayList<String> allList;
	/**
	 * Refers to this activity once it is constructed, and serves as the context for the add and
	 * update dialogs.
	 */
	private Context contextUpdate = this;
	/**
	 * isInFocus is written by onWindowFocusChanged and read by onStop. unregistered records
	 * whether mybroadcast is currently unregistered, so onReceive and onStop do not both
	 * unregister the same registration.
	 */
	private boolean isInFocus = false, unregistered = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numbers);

		editAlarmSpinner = (Spinner) findViewById(R.id.editAlarmSpinner);
		deleteSelected = (Button) findViewById(R.id.deleteButton);
		updateSelected = (Button) findViewById(R.id.updateNumberButton);
		add = (Button) findViewById(R.id.addNumberButton);

		setTitle(R.string.title_activity_numbers);

		db = new DBAdapter(this);

		// db must already be set, because updateSpinner opens it; the spinner is filled before its
		// listener is attached.
		updateSpinner();

		/* Spinner Listeners */
		editAlarmSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {

						db.open();
						// When several rows match the name, the loop leaves the last row's number.
						// When none match, alarmNumber keeps its previous value.
						Cursor c = db.getAllLocationDetails(editAlarmSpinner
								.getSelectedItem().toString());
						if (c.moveToFirst()) {
							do {
								alarmNumber = c.getString(c
										.getColumnIndex("LocationNumber"));
							} while (c.moveToNext());
						}
						c.close();
						db.close();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.v("routes", "nothing selected");
					}
				});
		/* End Spinner Listeners */

		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// After an insert the refreshed spinner shows the first entry again.
				selectedIndex = 0;
				LayoutInflater liAdd = getLayoutInflater();
				View promptViewAdd = liAdd.inflate(
						R.layout.updatenumberdialog, null, false);

				Builder alertDialogBuilderAdd = new AlertDialog.Builder(
						contextUpdate);

				alertDialogBuilderAdd.setTitle(R.string.newAlarmDetails);

				alertDialogBuilderAdd.setView(promptViewAdd);

				final EditText alarmName = (EditText) promptViewAdd
						.findViewById(R.id.editTextAlarmName);
				final EditText alarmNumber = (EditText) promptViewAdd
						.findViewById(R.id.editTextNumber);
				final EditText alarmCode = (EditText) promptViewAdd
						.findViewById(R.id.editTextCode);

				// setup a dialog window
				alertDialogBuilderAdd

						.setCancelable(false)
						.setPositiveButton(
								R.string.okText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Checks run in a fixed order: all three fields must be
										// non-empty, and only then is the code's length tested.
										// Length is the only test on the code here, so any four
										// characters pass.
										if (alarmName.getText().length() > 0
												&& alarmNumber.getText()
														.length() > 0
												&& alarmCode.getText()
														.length() > 0) {
											if (alarmCode.getText().length() == 4) {

												db.open();
												Cursor c = db
														.getAllLocations();

												// Every stored number is loaded so a new row cannot
												// reuse one. The test is exact string equality, so
												// "0123" and "123" count as different numbers.
												numbersList = new ArrayList<String>();

												if (c.moveToFirst()) {
													do {
														numbersList
																.add(c.getString(c
																		.getColumnIndex("LocationNumber")));
													} while (c
															.moveToNext());
												}
												c.close();
												db.close();

												if (!numbersList
														.contains(alarmNumber
																.getText()
																.toString())) {

													// The boolean from insertLocation picks the toast;
													// the spinner is refreshed only on success.
													db.open();
													if (db.insertLocation(alarmName
															.getText()
															.toString(),
															alarmNumber
																	.getText()
																	.toString(),
															alarmCode
																	.getText()
																	.toString())) {
														updateSpinner();

														Toast toast = Toast
																.makeText(
																		getApplicationContext(),
																		R.string.newAlarmAdded,
																		Toast.LENGTH_LONG);
														toast.show();
													} else {
														Toast toast = Toast
																.makeText(
																		getApplicationContext(),
																		R.string.errorInsertingValues1,
																		Toast.LENGTH_LONG);
														toast.show();
													}
													db.close();
												} else {

													Toast toast = Toast
															.makeText(
																	getApplicationContext(),
																	R.string.numberAlreadyExists,
																	Toast.LENGTH_LONG);
													toast.show();
												}

											} else {
												Toast toast = Toast
														.makeText(
																getApplicationContext(),
																R.string.codeNeedsToBe4Digits,
																Toast.LENGTH_LONG);
												toast.show();
											}
										} else {

											Toast toast = Toast.makeText(
													getApplicationContext(),
													R.string.pleaseFillAllFields,
													Toast.LENGTH_LONG);
											toast.show();
										}

									}
								})
						.setNegativeButton(R.string.cancelText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});

				// create an alert dialog
				alertDialog = alertDialogBuilderAdd.create();
				// Kept in the field so onStop can dismiss it if the activity stops while it is
				// showing.
				alertDialog.show();

			}
		});

		deleteSelected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With an empty adapter getSelectedItem would return null, so the dialog is built
				// only when at least one entry exists.
				if (editAlarmSpinner.getAdapter().getCount() != 0) {

					// Reset to 0 because the deleted entry's position may not exist after the
					// refresh; with 3 entries and the last one deleted, index 2 would be out of
					// range.
					selectedIndex = 0;
					AlertDialog.Builder alertDialogBuilder = new Builder(
							NumbersActivity.this);

					alertDialogBuilder.setMessage(getResources().getString(
							R.string.confirmDeletionOf)
							+ " '"
							+ editAlarmSpinner.getSelectedItem().toString()
							+ "' ?");
					alertDialogBuilder.setTitle(R.string.delete);
					alertDialogBuilder.setPositiveButton(R.string.yesText,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									db.open();
									// The location row is deleted by the spinner's name, but the
									// received messages and sent confirmations are deleted by
									// alarmNumber. That number is the one onItemSelected cached
									// for the current selection.
									boolean worked = db
											.deleteLocation(editAlarmSpinner
													.getSelectedItem()
													.toString());
									if (worked) {

										db.deleteMessagesReceived(alarmNumber);
										db.deleteSentConfirmations(alarmNumber);
										Toast toast = Toast.makeText(
												getApplicationContext(),
												R.string.locationDeletedSuccessfully,
												Toast.LENGTH_LONG);
										toast.show();
										// updateSpinner opens and closes db itself before the
										// close that follows.
										updateSpinner();
									} else {
										Toast toast = Toast.makeText(
												getApplicationContext(),
												getResources().getString(R.string.problemDeleting) + " "
														+ editAlarmSpinner
																.getSelectedItem()
																.toString(),
												Toast.LENGTH_LONG);
										toast.show();
									}
									db.close();
								}
							});
					alertDialogBuilder.setNegativeButton(R.string.noText,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.noAlarmToDelete, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		updateSelected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (editAlarmSpinner.getAdapter().getCount() > 0) {
					// Keeps the current position so the refresh after an edit lands on the same
					// slot.
					selectedIndex = editAlarmSpinner.getSelectedItemPosition();

					Context context = NumbersActivity.this.contextUpdate;
					LayoutInflater li = LayoutInflater.from(context);
					View promptView = li.inflate(R.layout.updatenumberdialog,
							null);

					Builder alertDialogBuilder = new Builder(context);

					alertDialogBuilder.setTitle(R.string.updateAlarm);

					db.open();
					Cursor c = db.getAllLocationDetails(editAlarmSpinner
							.getSelectedItem().toString());
					allList = new ArrayList<String>();
					if (c.moveToFirst()) {
						do {
							// Each row adds three entries. The dialog reads indexes 0 to 2, which
							// are the first matching row.
							Collections.addAll(allList, new String[] {
									c.getString(c
											.getColumnIndex("LocationName")),
									c.getString(c
											.getColumnIndex("LocationNumber")),
									c.getString(c
											.getColumnIndex("LocationCode")) });

						} while (c.moveToNext());
					}
					c.close();
					db.close();

					// setup a dialog window

					alertDialogBuilder.setView(promptView);

					final EditText alarmName = (EditText) promptView
							.findViewById(R.id.editTextAlarmName);
					final EditText alarmNumber = (EditText) promptView
							.findViewById(R.id.editTextNumber);
					final EditText alarmCode = (EditText) promptView
							.findViewById(R.id.editTextCode);

					// Inside this dialog alarmName, alarmNumber and alarmCode are the local
					// EditTexts, which hide the alarmNumber field.
					alarmName.setText(allList.get(0));
					alarmNumber.setText(allList.get(1));
					alarmCode.setText(allList.get(2));

					// Captured before the user edits the field. It is final so the OK listener can
					// compare the old number with the new one.
					final String prevAlarmNumber = alarmNumber.getText()
							.toString();
					prevAlarmName = alarmName.getText().toString();

					// setup a dialog window
					alertDialogBuilder

							.setCancelable(false)
							.setPositiveButton(
									R.string.okText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											if (alarmName.getText().length() > 0
													&& alarmNumber.getText()
															.length() > 0
													&& alarmCode.getText()
															.length() > 0) {
												if (alarmCode.getText()
														.length() == 4) {

													db.open();

													// Update is keyed by the name shown when the dialog
													// opened. On success the old number is rewritten in
													// both message tables so existing records follow the
													// new number. On a false result the toast reports
													// that the name already exists.
													if (db.updateLocation(
															prevAlarmName,
															alarmName.getText()
																	.toString(),
															alarmNumber
																	.getText()
																	.toString(),
															alarmCode.getText()
																	.toString())) {

														db.updateMessagesNumber(
																prevAlarmNumber,
																alarmNumber
																		.getText()
																		.toString());
														db.updateDeliveredMessagesNumber(
																prevAlarmNumber,
																alarmNumber
																		.getText()
																		.toString());
														updateSpinner();

														Toast.makeText(
																getApplicationContext(),
																R.string.updateSuccessful,
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																getApplicationContext(),
																getResources().getString(R.string.updateFailed)
																		+ alarmName
																				.getText()
																				.toString()
																		+ " "
																		+ getResources().getString(R.string.alarmNameAlreadyExists),
																Toast.LENGTH_LONG)
																.show();
													}
													db.close();
												} else {
													Toast toast = Toast
															.makeText(
																	getApplicationContext(),
																	R.string.codeNeedsToBe4Digits,
																	Toast.LENGTH_LONG);
													toast.show();
												}
											} else {
												Toast toast = Toast
														.makeText(
																getApplicationContext(),
																R.string.pleaseFillAllFields,
																Toast.LENGTH_LONG);
												toast.show();
											}
										}
									})
							.setNegativeButton(R.string.cancelText,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											// Cancel also reloads the spinner, which resets its
											// adapter to selectedIndex.
											updateSpinner();
										}
									});

					// create an alert dialog
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.noAlarmToEdit, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	/**
	 * Reads every location name, builds a new ArrayAdapter over them and attaches it, then
	 * reselects selectedIndex. It opens and closes db itself, so it can be called from any
	 * handler.
	 */
	public void updateSpinner() {

		db.open();
		Cursor c = db.getAllLocations();
		alarmsList = new ArrayList<String>();

		if (c.moveToFirst()) {
			do {
				alarmsList.add(c.getString(c
						.getColumnIndex("LocationName")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		// API 10 and below use the older item layout; both branches use the platform drop-down
		// layout.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			dataAdapter = new ArrayAdapter<String>(this,
					R.drawable.spinner_item_old_version, alarmsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			dataAdapter = new ArrayAdapter<String>(this,
					R.drawable.spinner_item, alarmsList);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		editAlarmSpinner.setAdapter(dataAdapter);
		editAlarmSpinner.setSelection(selectedIndex);

	}

	/*
	 * Menu
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu item ids are the array positions 0 to n-1, and onOptionsItemSelected switches on
		// those ids, so the array order must match its cases.
		String[] menuItems = getResources().getStringArray(R.array.items);
		for (int i = 0; i <= menuItems.length - 1; i++) {
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every navigating case starts its target with FLAG_ACTIVITY_CLEAR_TOP and then finishes
		// this screen. Case 3 returns false because it names this screen.
		switch (item.getItemId()) {
		// SendCode, Output, Locations, EditLocations, Messages,
		// Settings, About, Help, Close App
		case 0:
			// SendCode
			Intent i0 = new Intent(NumbersActivity.this, SendCode.class);
			i0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i0);
			finish();
			return true;
		case 1:
			// Output
			Intent i1 = new Intent(NumbersActivity.this, OutputActivity.class);
			i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
			finish();
			return true;
		case 2:
			// Locations
			Intent i = new Intent(NumbersActivity.this, ButtonsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;
		case 3:
			// EditLocations
			return false;
		case 4:
			// Messages
			Intent i2 = new Intent(NumbersActivity.this, AllMessages.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			finish();
			return true;
		case 5:
			// Settings
			Intent i3 = new Intent(NumbersActivity.this, SettingsActivity.class);
			i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			finish();
			return true;
		case 6:
			// About
			Intent i4 = new Intent(NumbersActivity.this, AboutActivity.class);
			i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i4);
			finish();
			return true;
		case 7:
			// Help
			Intent i5 = new Intent(NumbersActivity.this, Help.class);
			i5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i5);
			finish();
			return true;
		case 8:
			// Close App
			closeApp();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * end Menu
	 */

	public void closeApp() {
		// Yes finishes only this activity. No has a null listener, so the dialog just closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NumbersActivity.this)
				.setTitle(
						getResources().getString(R.string.closingActivity))
				.setMessage(
						getResources().getString(
								R.string.areYouSureYouWantToCloseTheActivity))
				.setPositiveButton(R.string.yesText,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setNegativeButton(R.string.noText, null);
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {

		// Back always leads to SendCode instead of the previous screen in the stack.
		Intent i4 = new Intent(NumbersActivity.this, SendCode.class);
		i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i4);
		finish();
	}

	/* Intent used for broadcasting */
	BroadcastReceiver mybroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_SCREEN_ON is registered in onResume, so this branch handles every
			// delivery.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				// The flag is set before unregistering so that a later onStop skips its own
				// unregisterReceiver call.
				unregistered = true;
				unregisterReceiver(mybroadcast);

				// A local adapter on the application context, separate from the db field.
				DBAdapter db = new DBAdapter(
						getApplicationContext());
				String serviceRunning = null;
				db.open();
				Cursor c = db.getService();
				if (c.moveToFirst()) {
					do {

						// When several service rows exist, the last one read decides.
						serviceRunning = c.getString(c
								.getColumnIndex("ServiceToggle"));
					} while (c.moveToNext());
				}
				c.close();
				db.close();

				// The activity finishes whether or not the service is stopped.
				if (serviceRunning.equals("OFF")) {
					Intent backgound = new Intent(
							getApplicationContext(),
							BackgroundActivity.class);
					getApplicationContext().stopService(backgound);
				}
				finish();
			}
		}
	};

	/* Intent used for broadcasting */

	/**
	 * Lifecycle callbacks that keep track of whether the application is
	 * visible; when the activity loses focus and stops it finishes, and the
	 * background service is stopped if it is switched off.
	 * */

	@Override
	public void onStart() {
		super.onStart();
		// Records this class as the last screen opened; onStop clears it to null when the
		// application is no longer visible.
		MyApplicationState.setLastActivityOpen(NumbersActivity.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with activityResumed; isActivityVisible in onStop reads the resulting state.
		MyApplicationState.activityPaused();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// Registered on every resume and released either by onReceive or by onStop, with the flag
		// reset here to match.
		registerReceiver(mybroadcast, filter);
		unregistered = false;
		MyApplicationState.activityResumed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// onStop reads this to tell a stop that happens while the window still has focus from one
		// after focus is lost.
		this.isInFocus = hasFocus;
	}

	@Override
	public void onStop() {
		super.onStop();

		// All of this runs only if the window had lost focus before the stop.
		if (!isInFocus) {
			boolean stateOfApplication = MyApplicationState
					.isActivityVisible();

			// When no activity of the app is visible, the last-open record is cleared and the
			// service is stopped if ServiceToggle is "OFF".
			if (!stateOfApplication) {
				MyApplicationState.setLastActivityOpen(null);
				// Replaces the db field with a new adapter before reading the service state.
				db = new DBAdapter(this);
				String serviceRunning = null;
				db.open();
				Cursor c = db.getService();
				if (c.moveToFirst()) {
					do {
						serviceRunning = c.getString(c
								.getColumnIndex("ServiceToggle"));
					} while (c.moveToNext());
				}
				c.close();
				db.close();

				if (serviceRunning.equals("OFF")) {
					Intent backgound = new Intent(getApplicationContext(),
							BackgroundActivity.class);
					getApplicationContext().stopService(backgound);
				}
			}
			// Skips unregistering when onReceive has already done it.
			if (unregistered == false) {
				unregisterReceiver(mybroadcast);
				unregistered = true;
			}

			// Dismisses whichever dialog was shown last, since every dialog is stored in
			// alertDialog.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			// Finishes on every unfocused stop, even when the application is still visible.
			finish();
		}
	}
}
