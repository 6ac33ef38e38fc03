/*
 * Lets the user pick a stored alarm location, send it SMS commands and see the latest message
 * received from it, with the alarm, fault and armed buttons highlighted. Choosing a location
 * copies its number and codes from DBAdapter into fields that every button handler and the
 * delivery receiver read later. Each send takes one of two paths, chosen by the service toggle
 * read in onCreate: "ON" hands the text to the background component through sendSmsBroadcast,
 * anything else sends it directly with SmsManager. Receivers are registered in onResume and
 * released in onPause, except the screen-on receiver, which lasts until onStop or its own first
 * delivery.
 */
package com.dalrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Holds all state for the send screen in fields. Some callbacks fill these fields and others read
 * them, so a send depends on a location having been selected first.
 */
public class SendCode extends Activity {
	
	/**
	 * Filled by updateSpinner with location names. Its selected text is the key passed to
	 * DBAdapter when looking up a location's details and outputs.
	 */
	private Spinner							locationsSpinner;
	/**
	 * dataAdapter holds the location names. The two section adapters are built once in onCreate
	 * and reused by every sector dialog. The two output adapters are rebuilt each time their
	 * dialog opens.
	 */
	private ArrayAdapter<String> 			dataAdapter, dataAdapterClearOutput, dataAdapterSetOutput, dataAdapterSectionArm, dataAdapterSectionDisarm;
	/**
	 * listSetOutput and listClearOutput are replaced with new lists on each output dialog.
	 * listSectionArm and listSectionDisarm are filled once, in a fixed order that the sector
	 * switches depend on.
	 */
	private ArrayList<String> 				locationsList, listClearOutput, listSetOutput, listSectionDisarm, listSectionArm;
	/**
	 * Rows returned by LoadMessages for the selected number. Only element 0 is ever displayed or
	 * scanned for keywords.
	 */
	private ArrayList<SearchResults> 		messageList;
	private DBAdapter 						db;
	/**
	 * The per-location values are copied from the database on each spinner selection. They stay
	 * null until a selection finds a row, and they keep the previous location's values when a
	 * selection finds none. serviceRunning holds the toggle read once in onCreate.
	 * contentDeliveredEn and contentDeliveredGr are the English and Greek labels of the last
	 * command, which the delivery receiver writes to the database.
	 */
	private String							creditProviderNum, creditContent, alarmNumber, alarmCode, panicCode, sAlarmCode, serviceRunning,
											contentDeliveredEn, contentDeliveredGr, arm_a, arm_b, arm_c, arm_abc, disarm_a, disarm_b, disarm_c, disarm_abc;
	/**
	 * Code points of the first message's characters, indexed exactly like the string, for the
	 * letter-by-letter Greek checks in LoadMessages.
	 */
	private ArrayList<Integer> 				unicodesList;
	/**
	 * btnAlarm, btnFault and btnArm only show status through their background drawable and have no
	 * click listener here. The remaining buttons each open a confirmation or input dialog before
	 * sending.
	 */
	private Button 							btnAlarm, btnFault, btnArm, disarmButton, armButton, statusButton, fourDigitButton,
											setOutputButton, creditButton, panicButton, silentPanicButton, sectorArm, sectorDisarm,
											clearOutputButton;
	/**
	 * Shows the date and text of the first message row, or "-" when there is none.
	 */
	private TextView 						lastMessage;
	/**
	 * Points at this activity. The anonymous listeners use it as the Context for dialogs, toasts
	 * and pending intents.
	 */
	Context 								contextUpdate = this;
	/**
	 * Always holds the most recently created dialog, so onStop can dismiss whichever one is still
	 * open before finishing.
	 */
	private AlertDialog 					alertDialog;
	/**
	 * A single intent reused for every background send. sendSmsBroadcast overwrites its four
	 * extras on each call, so nothing from an earlier command remains.
	 */
	private Intent 							sendSmsIntent;
	/**
	 * Action string of sendSmsIntent. The receiving side must filter on this exact value.
	 */
	public static final String 				BROADCAST_BUFFER_BACKGROUND_ACTIVITY = "com.dalrotix.BackgroundActivity";
	/**
	 * Created anew on every onResume and unregistered in onPause, so each resume needs fresh
	 * instances.
	 */
	private BroadcastReceiver 				smsSentReceiver, smsDeliveredReceiver;
	/**
	 * isInFocus follows onWindowFocusChanged and decides whether onStop tears the activity down.
	 * unregistered is true while mybroadcast is not registered, so it is never unregistered twice.
	 */
	private boolean 						isInFocus = false, unregistered = false;
	
	/**
	 * Binds the views, reads the service toggle, loads the location and section lists, and
	 * attaches one listener to each command button. Nothing is sent here; every send waits for a
	 * user confirmation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_code);
		
		// All lookups below depend on the IDs in activity_send_code; a view missing from that
		// layout would make the later calls on it fail.
		locationsSpinner = (Spinner) findViewById(R.id.chooseAlarmSpinner);
		btnAlarm = (Button) findViewById(R.id.btnAlarm);
		btnFault = (Button) findViewById(R.id.btnFault);
		btnArm = (Button) findViewById(R.id.btnArm);
		disarmButton = (Button) findViewById(R.id.disarmButton);
		armButton = (Button) findViewById(R.id.armButton);
		statusButton = (Button) findViewById(R.id.statusButton);
		fourDigitButton = (Button) findViewById(R.id.fourDigitCodeButton);
		setOutputButton = (Button) findViewById(R.id.btnExitArm);
		clearOutputButton = (Button) findViewById(R.id.btnExitDisarm);
		creditButton = (Button) findViewById(R.id.creditButton);
		sectorDisarm = (Button) findViewById(R.id.btnSectorDisarm);
		sectorArm = (Button) findViewById(R.id.btnSectorArm);
		panicButton = (Button) findViewById(R.id.panicButton);
		silentPanicButton = (Button) findViewById(R.id.silentPanicButton);
		lastMessage = (TextView) findViewById(R.id.etSelectAlarm);
		listSectionArm = new ArrayList<String>();
		listSectionDisarm = new ArrayList<String>();
		// Built once so that each background send only has to replace its extras.
		sendSmsIntent = new Intent(BROADCAST_BUFFER_BACKGROUND_ACTIVITY);
		// Setting the package limits delivery of this broadcast to receivers inside this
		// application's package.
		sendSmsIntent.setPackage(getPackageName());
		
		setTitle(R.string.title_activity_send_code);
		
		/* INITIALIZE DATABASE VIEW */
		db = new DBAdapter(this);
		
		/* Get service status */
		db.open();
		// The loop keeps the ServiceToggle value of the last row, so if there are several rows the
		// final one wins. With no rows, serviceRunning stays null.
		Cursor c2 = db.getService();
		if (c2.moveToFirst()) {
			do {
				serviceRunning = c2.getString(c2.getColumnIndex("ServiceToggle"));
			} while (c2.moveToNext());
		}
		c2.close();
		// The database is closed before updateSpinner is called, because updateSpinner opens and
		// closes it again itself.
		db.close();
		
		/* Update Spinner */
		updateSpinner();
    	
		/* Load lists for arm and disarm section*/
		listSectionArm.add(getResources().getString(R.string.armAText));
		// The order A, B, C, ABC must match the case indices in the sector arm switch: position 0
		// sends arm_a, position 3 sends arm_abc.
		listSectionArm.add(getResources().getString(R.string.armBText));
		listSectionArm.add(getResources().getString(R.string.armCText));
		listSectionArm.add(getResources().getString(R.string.armABCText));
		// Same fixed order for disarm: position 2 of the sector disarm spinner maps to disarm_c.
		listSectionDisarm.add(getResources().getString(R.string.disarmAText));
		listSectionDisarm.add(getResources().getString(R.string.disarmBText));
		listSectionDisarm.add(getResources().getString(R.string.disarmCText));
		listSectionDisarm.add(getResources().getString(R.string.disarmABCText));

		// These adapters wrap the lists filled above and are shared by every sector dialog. The
		// lists are never changed afterwards, so each dialog shows the same four choices.
		dataAdapterSectionArm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listSectionArm);
		dataAdapterSectionDisarm = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listSectionDisarm);
		
		/* ACTIONS FOR LOCATION SPINNER */
		locationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Runs on each selection, including the first one after updateSpinner sets the
			// adapter. It reloads every per-location field by column name and then refreshes the
			// message panel and status buttons for the new number.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
				
				db.open();
				// The lookup is by display name. If several rows match, the do-while loop leaves
				// the fields holding the last row's values.
				Cursor c = db.getAllLocationDetails(locationsSpinner.getSelectedItem().toString());
				if (c.moveToFirst()) {
					do {
						/* Assign full location details to objects */
						 alarmNumber = c.getString(c.getColumnIndex("LocationNumber"));
						 alarmCode = c.getString(c.getColumnIndex("LocationCode"));
						 creditContent = c.getString(c.getColumnIndex("LocationCreditContent"));
						 creditProviderNum = c.getString(c.getColumnIndex("LocationCreditProviderNum"));
						 panicCode = c.getString(c.getColumnIndex("ButtonPanic"));
						 sAlarmCode = c.getString(c.getColumnIndex("ButtonSilentAlarm"));
						 arm_a = c.getString(c.getColumnIndex("ButtonArmA"));
						 arm_b = c.getString(c.getColumnIndex("ButtonArmB"));
						 arm_c = c.getString(c.getColumnIndex("ButtonArmC"));
						 arm_abc = c.getString(c.getColumnIndex("ButtonArmABC"));
						 disarm_a = c.getString(c.getColumnIndex("ButtonDisarmA"));
						 disarm_b = c.getString(c.getColumnIndex("ButtonDisarmB"));
						 disarm_c = c.getString(c.getColumnIndex("ButtonDisarmC"));
						 disarm_abc = c.getString(c.getColumnIndex("ButtonDisarmABC"));
					}while (c.moveToNext());
					
					// This listener already runs on the UI thread, so runOnUiThread runs
					// LoadMessages immediately. Because the call sits inside the moveToFirst
					// branch, a location with no detail row leaves the panel showing the previous
					// location's message.
					runOnUiThread(new Runnable() {
					    @Override
					    public void run() {	
							/* Load last SMS */
							LoadMessages(alarmNumber);
					    }
					});	
					
				}
				c.close();
				db.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Nothing is cleared here, so the fields keep the values of the last selected
				// location.
				Log.v("routes", "nothing selected");
			}

		});
		
		/* ACTION FOR DISARM BUTTON */
		disarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// getSelectedItemPosition returns -1 when nothing is selected. Together with the
				// count check, this stops every command from being built when the location list is
				// empty.
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					// The confirmation repeats the selected location name in quotes, so the user
					// sees which alarm will receive the command.
					alertDialogBuilder.setMessage((getResources().getString(R.string.confirmDisarmAlarm))+" '"+locationsSpinner.getSelectedItem().toString()+"' ");
					
					alertDialogBuilder.setTitle(R.string.sendDisarmCode);
					
					// The labels are set before either send path so the delivery receiver can log
					// which command arrived. Example: alarmCode "1234" sends the text "1234 OFF".
					alertDialogBuilder.setPositiveButton(R.string.yesText,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// IF BACKGROUND ON
							contentDeliveredEn = "Disarm";
							contentDeliveredGr = "Αφοπλισμός";
							// serviceRunning was read only in onCreate, so a toggle change saved
							// elsewhere takes effect only when the activity is created again.
							if (serviceRunning.equals("ON")) {
								sendSmsBroadcast(alarmNumber, alarmCode+" OFF", contentDeliveredEn, contentDeliveredGr);
							} else {
								
								SmsManager smsManager = SmsManager.getDefault();
								
								// Both pending intents use request code 0 and the bare actions
								// SMS_SENT and SMS_DELIVERED, which the receivers registered in
								// onResume listen for. Results that arrive while the activity is
								// paused reach no receiver.
								PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
							    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
								
								smsManager.sendTextMessage(alarmNumber, null, alarmCode + " OFF", piSent, piDelivered);
							}
						}
					});
					
					alertDialogBuilder.setNegativeButton(R.string.noText,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling only closes the dialog; no field is changed.
							dialog.cancel();
						}
						
					});
					
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		/* ACTION FOR ARM BUTTON */
		armButton.setOnClickListener(new View.OnClickListener() {
			// Same flow as the disarm handler, but appends " ON", so code "1234" is sent as "1234
			// ON" to the selected number.
			@Override
			public void onClick(View view) {

				Integer alarmPosition = locationsSpinner
						.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					alertDialogBuilder.setMessage((getResources().getString(R.string.confirmArmAlarm))+" '"+locationsSpinner.getSelectedItem().toString()+"' ");
					
					alertDialogBuilder.setTitle(R.string.sendArmCode);
					
					alertDialogBuilder.setPositiveButton(R.string.yesText,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// IF BACKGROUND ON
							contentDeliveredEn = "Arm";
							contentDeliveredGr = "Οπλισμός";
							// "ON" routes through the background component; any other value,
							// including "OFF", uses SmsManager directly.
							if (serviceRunning.equals("ON")) {
								sendSmsBroadcast(alarmNumber, alarmCode+" ON", contentDeliveredEn, contentDeliveredGr);
							} else {
								
								SmsManager smsManager = SmsManager.getDefault();
								
								PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
							    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
								
								smsManager.sendTextMessage(alarmNumber, null, alarmCode + " ON", piSent, piDelivered);
							}
							
						}
					});
					
					alertDialogBuilder.setNegativeButton(R.string.noText,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
						
					});
					
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}	
			}
		});
		
		/* ACTION FOR STATUS BUTTON */
		statusButton.setOnClickListener(new View.OnClickListener() {
			// Sends the bare alarm code with no suffix, so code "1234" is sent as "1234".
			@Override
			public void onClick(View view) {

				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					alertDialogBuilder.setMessage((getResources().getString(R.string.confirmStatusAlarm))+" '"+locationsSpinner.getSelectedItem().toString()+"' ");
					
					alertDialogBuilder.setTitle(R.string.sendStatusCode);
					
					alertDialogBuilder.setPositiveButton(R.string.yesText,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							// IF BACKGROUND ON
							contentDeliveredEn = "Status";
							contentDeliveredGr = "Κατάσταση";
							// The same two-path choice as the other commands, with the status
							// label stored for the delivery log.
							if (serviceRunning.equals("ON")) {
								sendSmsBroadcast(alarmNumber, alarmCode, contentDeliveredEn, contentDeliveredGr);
							} else {
								
								SmsManager smsManager = SmsManager.getDefault();
								
								PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
							    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
								
								smsManager.sendTextMessage(alarmNumber, null, alarmCode, piSent, piDelivered);
							}
						}
					});
					
					alertDialogBuilder.setNegativeButton(R.string.noText,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
						
					});
					
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		/* ACTION FOR 4DIGIT CODE BUTTON */
		fourDigitButton.setOnClickListener(new View.OnClickListener() {
			// Unlike most commands, this one does not use alarmCode. The text typed in the dialog
			// is sent followed by " CODE", so typing "5678" sends "5678 CODE".
			@Override
			public void onClick(View view) {
				
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {

					/* DISPLAY DIALOG */
					View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.dialogfourdigitcode, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					alertDialogBuilder.setTitle(R.string.sendFourDigitCode);
					alertDialogBuilder.setView(promptView);
	
					// GET DIALOG OBJECTS
					final EditText etFourDigitCode = (EditText) promptView.findViewById(R.id.etFourDigitCode);
	
					// SET YES/NO BUTTONS
					alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The check only counts characters, so exactly four are
									// required. An AlertDialog button click dismisses the dialog,
									// so after this toast the user must open it again.
									if (etFourDigitCode.length() != 4) {
										Toast.makeText(contextUpdate, getResources().getString(R.string.codeMustHave4Digits), Toast.LENGTH_LONG).show();
									} else {
										// IF BACKGROUND ON
										contentDeliveredEn = "Send code";
										contentDeliveredGr = "Αποστολή κωδικού";
										if (serviceRunning.equals("ON")) {
											// The typed text is read again here at send time,
											// after the length check has passed.
											sendSmsBroadcast(alarmNumber, (etFourDigitCode.getText().toString()+" CODE"), contentDeliveredEn, contentDeliveredGr);
										} else {
											
											SmsManager smsManager = SmsManager.getDefault();
											
											PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
										    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
											
											smsManager.sendTextMessage(alarmNumber, null, (etFourDigitCode.getText().toString()+" CODE"), piSent, piDelivered);
											
										}
									}
								}
							}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
	
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});
		
    	/* ACTION FOR SET OUTPUT BUTTON */
    	setOutputButton.setOnClickListener(new View.OnClickListener() {
    		// Reads the four output labels of the selected location and shows them in a dialog
    		// spinner. The chosen index, not the label text, decides which keyword is sent.
    		@Override
    		public void onClick(View view) {
    			
    			Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
    			
    			if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
    			
    				/* DISPLAY DIALOG */
    				View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.dialogexitarm, null);
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
    				alertDialogBuilder.setTitle(R.string.sendExitArmCode);
    				alertDialogBuilder.setView(promptView);
    	
    				final Spinner spinnerSetOutput = (Spinner) promptView.findViewById(R.id.sExitArm);
    				
    				/* GET OUTPUTS OF LOCATION FROM DATABASE */
    				db.open();
    				// Each row adds four entries in the fixed order P1, P2, P3, relay, so indices
    				// 0 to 3 line up with the switch below. Entries from a second row would take
    				// indices 4 to 7, which no case matches.
    				Cursor c = db.getLocationOutputs(locationsSpinner.getSelectedItem().toString());
     				listSetOutput = new ArrayList<String>();
    				 
     				if (c.moveToFirst()) {
     					do {
     						listSetOutput.add(c.getString(c.getColumnIndex("LocationP1")));
    						listSetOutput.add(c.getString(c.getColumnIndex("LocationP2")));
    						listSetOutput.add(c.getString(c.getColumnIndex("LocationP3")));
    						listSetOutput.add(c.getString(c.getColumnIndex("LocationRelat")));
     					} while (c.moveToNext());
     				
     				}
    				c.close();
    				db.close();
    					
    				/* SET OUTPUTS ARRAYLIST IN SPINNER */
    				dataAdapterSetOutput = new ArrayAdapter<String>(contextUpdate, android.R.layout.simple_spinner_item, listSetOutput);
    				dataAdapterSetOutput.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				spinnerSetOutput.setAdapter(dataAdapterSetOutput);
    				// Preselects the first output so the dialog never opens without a choice when
    				// the list has entries.
    				spinnerSetOutput.setSelection(0);
    				
    	    		/* SET YES/NO BUTTONS */
    	    		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog, int id) {
    	    			
    	    				// Starts empty, so an index with no matching case leaves no keyword in
    	    				// the text. Example: index 2 gives "P3", and code "1234" sends "1234
    	    				// P3 ON".
    	    				String position = "";
    	    				
    	    				/* Get selected item */
    	    				switch (spinnerSetOutput.getSelectedItemPosition()) {
    	    					case  0:
    	    						position = "P1";
    	    						break;
    	    					case 1:
    	    						position = "P2";
    	    						break;
    	    					case 2:
    	    						position = "P3";
    	    						break;
    	    					case 3:
    	    						position = "RELAY";
    	    						break;
    	    				}
    	    						
    	    				// IF BACKGROUND ON
    						contentDeliveredEn = "Set output";
    						contentDeliveredGr = "Ενεργοποίηση εξόδου";
    						// The keyword is placed between the alarm code and " ON". Both paths
    						// send the same text.
    						if (serviceRunning.equals("ON")) {
    							sendSmsBroadcast(alarmNumber, (alarmCode+" "+position.toString()+" ON"), contentDeliveredEn, contentDeliveredGr);
    						} else {
    							
    							SmsManager smsManager = SmsManager.getDefault();
    							
    							PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
    						    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
    							
    							smsManager.sendTextMessage(alarmNumber, null, (alarmCode+" "+position.toString()+" ON"), piSent, piDelivered);
    						}
    							
    	    			}
    				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.dismiss();
    					}
    				});
    				
    				alertDialog = alertDialogBuilder.create();
    				alertDialog.show();
    			} else {
    				// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
    		}
    	});

    	/* ACTION FOR CLEAR OUTPUT BUTTON */
    	clearOutputButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			
    			// Mirrors the set-output handler, but the text ends in " OFF" and the labels
    			// record a clear-output command.
    			Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
    			
    			if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
    			
    				/* DISPLAY DIALOG */
    				View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.dialogexitdisarm, null);
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
    				alertDialogBuilder.setTitle(R.string.sendExitDisarmCode);
    				alertDialogBuilder.setView(promptView);
    	
    				final Spinner spinnerClearOutput = (Spinner) promptView.findViewById(R.id.sExitDisarm);
    				
    				/* GET OUTPUTS OF LOCATION FROM DATABASE */
    				db.open();
    				// Uses the same output query and column order as the set-output dialog, so the
    				// same index names the same output in both dialogs.
    				Cursor c = db.getLocationOutputs(locationsSpinner.getSelectedItem().toString());
     				listClearOutput = new ArrayList<String>();

     				if (c.moveToFirst()) {
     					do {
     						listClearOutput.add(c.getString(c.getColumnIndex("LocationP1")));
    						listClearOutput.add(c.getString(c.getColumnIndex("LocationP2")));
    						listClearOutput.add(c.getString(c.getColumnIndex("LocationP3")));
    						listClearOutput.add(c.getString(c.getColumnIndex("LocationRelat")));
     					} while (c.moveToNext());
     				
     				}
    				c.close();
    				db.close();
    				
    				/* SET OUTPUTS ARRAYLIST IN SPINNER */
    				dataAdapterClearOutput = new ArrayAdapter<String>(contextUpdate, android.R.layout.simple_spinner_item, listClearOutput);
    				dataAdapterClearOutput.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				spinnerClearOutput.setAdapter(dataAdapterClearOutput);
    				spinnerClearOutput.setSelection(0);
    				
    	    		/* SET YES/NO BUTTONS */
    	    		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog, int id) {
    	    			
    	    				// Example: index 3 gives "RELAY", so code "1234" sends "1234 RELAY
    	    				// OFF".
    	    				String sentDisarmCode = null;
    	    				
    	    				/* Get selected item */
    	    				switch (spinnerClearOutput.getSelectedItemPosition()) {
    	    					case  0:
    	    						sentDisarmCode = "P1";
    	    						break;
    	    					case 1:
    	    						sentDisarmCode = "P2";
    	    						break;
    	    					case 2:
    	    						sentDisarmCode = "P3";
    	    						break;
    	    					case 3:
    	    						sentDisarmCode = "RELAY";
    	    						break;
    	    				}
    	    						
    	    				// IF BACKGROUND ON
    						contentDeliveredEn = "Clear output";
    						contentDeliveredGr = "Απενεργοποίηση εξόδου";
    						// Both paths receive the identical text built from alarmCode, the
    						// keyword and " OFF".
    						if (serviceRunning.equals("ON")) {
    							sendSmsBroadcast(alarmNumber, (alarmCode+" "+sentDisarmCode+" OFF"), contentDeliveredEn, contentDeliveredGr);
    						} else {
    							
    							SmsManager smsManager = SmsManager.getDefault();
    							
    	    					PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
    	    				    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
    							
    							smsManager.sendTextMessage(alarmNumber, null, (alarmCode+" "+sentDisarmCode+" OFF"), piSent, piDelivered);
    						}
    							
    	    			}
    				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.dismiss();
    					}
    				});
    				
    				alertDialog = alertDialogBuilder.create();
    				alertDialog.show();
    			} else {
    				// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
    		}
    	});
		
		/* ACTION FOR CREDIT BUTTON */
		creditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Sends the alarm code, the word CREDIT, then the stored content and provider
				// number joined by "#". Content "X" and number "Y" with code "1234" give "1234
				// CREDIT X#Y".
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					alertDialogBuilder.setMessage((getResources().getString(R.string.confirmCreditAlarm)+" '"+locationsSpinner.getSelectedItem().toString()+"' "));
					
					alertDialogBuilder.setTitle(R.string.sendCodesForAvailableBalance);
	
					// SET YES/NO BUTTONS
					alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Both credit fields must be non-null and non-empty. null is
									// tested before length(), so length() is never called on a
									// null value.
									if (creditProviderNum == null || creditContent == null || creditContent.length() == 0 || creditProviderNum.length() == 0) {
										Toast.makeText(contextUpdate, getResources().getString(R.string.noCreditCodeFoundPleaseAddCreditCode), Toast.LENGTH_LONG).show();
									} else {
										// IF BACKGROUND ON
										contentDeliveredEn = "Credit";
										contentDeliveredGr = "Ενημέρωση υπολοίπου";
										if (serviceRunning.equals("ON")) {
											sendSmsBroadcast(alarmNumber, (alarmCode+" CREDIT "+creditContent+"#"+creditProviderNum), contentDeliveredEn, contentDeliveredGr);
										} else {
											
											SmsManager smsManager = SmsManager.getDefault();
											
											PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
										    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
											
											smsManager.sendTextMessage(alarmNumber, null, (alarmCode+" CREDIT "+creditContent+"#"+creditProviderNum), piSent, piDelivered);
										}
									}
								}
							}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
	
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		/* ACTION FOR PANIC BUTTON */
		panicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Sends the location's own panic code instead of alarmCode, followed by " CODE".
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					alertDialogBuilder.setMessage(getResources().getString(R.string.confirmSendPanicCode));
					
					alertDialogBuilder.setTitle(R.string.panicCodeDialogTitle);
					
					alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.yesText,new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id) {

							// Only a null code is rejected here; any non-null value, whatever its
							// length, is sent.
							if (panicCode == null) {
								Toast.makeText(contextUpdate, getResources().getString(R.string.codeLengthIsSmallerThanFour), Toast.LENGTH_LONG).show();
							} else {
								
								// IF BACKGROUND ON
								contentDeliveredEn = "Panic";
								contentDeliveredGr = "Πανικός";
								if (serviceRunning.equals("ON")) {
									sendSmsBroadcast(alarmNumber, (panicCode+" CODE"), contentDeliveredEn, contentDeliveredGr);
								} else {
									
									SmsManager smsManager = SmsManager.getDefault();
									
									PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
								    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
									
									smsManager.sendTextMessage(alarmNumber, null, (panicCode+" CODE"), piSent, piDelivered);

								}
							}
						}
					}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});

		/* ACTION FOR SILENT PANIC BUTTON */
		silentPanicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same flow as the panic button, but uses sAlarmCode and records a silent-alarm
				// label.
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();
				
				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					
					alertDialogBuilder.setMessage(getResources().getString(R.string.confirmSendSilentPanicCode));
					
					alertDialogBuilder.setTitle(R.string.silentPanicCodeDialogTitle);
					
					alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.yesText,new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id) {

							// A location without a stored silent-alarm code shows the toast and
							// sends nothing.
							if (sAlarmCode == null) {
								Toast.makeText(contextUpdate, getResources().getString(R.string.codeLengthIsSmallerThanFour), Toast.LENGTH_LONG).show();
							} else {
								
								// IF BACKGROUND ON
								contentDeliveredEn = "Silent alarm";
								contentDeliveredGr = "Σιωπηλός συναγερμός";
								if (serviceRunning.equals("ON")) {
									sendSmsBroadcast(alarmNumber, (sAlarmCode+" CODE"), contentDeliveredEn, contentDeliveredGr);
								} else {
									
									SmsManager smsManager = SmsManager.getDefault();
									
									PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
								    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
									
									smsManager.sendTextMessage(alarmNumber, null, (sAlarmCode+" CODE"), piSent, piDelivered);
									
								}
							}
						}
					}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});
		
		/* ACTION FOR SECTOR ARM BUTTON */
		sectorArm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Shows the shared section-arm adapter in a dialog spinner and maps the chosen
				// index to the arm code loaded for the current location.
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();

				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
					
					/* DISPLAY DIALOG */
					View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.dialogarmsector, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					alertDialogBuilder.setTitle(R.string.sendSectorArm);
					alertDialogBuilder.setView(promptView);

					// This spinner comes from the dialogarmsector layout, and its index drives the
					// arm switch below.
					final Spinner sSectorDisarm = (Spinner) promptView.findViewById(R.id.sSectorArm);
					
					/* SET SECTIONS ARRAYLIST IN SPINNER */
					dataAdapterSectionArm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sSectorDisarm.setAdapter(dataAdapterSectionArm);
					sSectorDisarm.setSelection(0);
					
		    		/* SET YES/NO BUTTONS */
		    		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		    			@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id) {
		    			
		    				// Example: index 1 picks arm_b. If that column was null for this
		    				// location, the toast below fires and nothing is sent.
		    				String sentSectorArmCode = null;
		    				
		    				/* Get selected item */
		    				switch (sSectorDisarm.getSelectedItemPosition()) {
		    					case  0:
		    						sentSectorArmCode = arm_a;
		    						break;
		    					case 1:
		    						sentSectorArmCode = arm_b;
		    						break;
		    					case 2:
		    						sentSectorArmCode = arm_c;
		    						break;
		    					case 3:
		    						sentSectorArmCode = arm_abc;
		    						break;
		    				}
		    
		    				if (sentSectorArmCode == null) {
								Toast.makeText(contextUpdate, getResources().getString(R.string.codeLengthIsSmallerThanFour), Toast.LENGTH_LONG).show();
							} else {
								
								// IF BACKGROUND ON
								contentDeliveredEn = "Section arm";
								contentDeliveredGr = "Οπλισμός τομέα";
								if (serviceRunning.equals("ON")) {
									// Each section code is sent with " CODE" appended, for example
									// code "42" becomes "42 CODE".
									sendSmsBroadcast(alarmNumber, (sentSectorArmCode+" CODE"), contentDeliveredEn, contentDeliveredGr);
								} else {
									
									SmsManager smsManager = SmsManager.getDefault();
									
									PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
								    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
									
									smsManager.sendTextMessage(alarmNumber, null, (sentSectorArmCode+" CODE"), piSent, piDelivered);
									
								}
							} 
		    			}
		    		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
		    		
		    		alertDialog = alertDialogBuilder.create();
		    		alertDialog.show();

				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});

		/* ACTION FOR SECTOR DISARM BUTTON */
		sectorDisarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Mirrors the sector arm handler, using the disarm adapter and the disarm_a to
				// disarm_abc codes.
				Integer alarmPosition = locationsSpinner.getSelectedItemPosition();

				if (alarmPosition!=-1 && locationsSpinner.getCount()>0) {
					
					/* DISPLAY DIALOG */
					View promptView = LayoutInflater.from(contextUpdate).inflate(R.layout.dialogdisarmsector, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextUpdate);
					alertDialogBuilder.setTitle(R.string.sendSectorDisarm);
					alertDialogBuilder.setView(promptView);
					
					final Spinner sSectorDisarm = (Spinner) promptView.findViewById(R.id.sSectorDisarm);
					
					/* SET SECTIONS ARRAYLIST IN SPINNER */
					dataAdapterSectionDisarm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sSectorDisarm.setAdapter(dataAdapterSectionDisarm);
					sSectorDisarm.setSelection(0);
					
		    		/* SET YES/NO BUTTONS */
		    		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		    			@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int id) {
		    			
		    				// Index 3 picks disarm_abc. An unset code stays null and leads to the
		    				// toast instead of a send.
		    				String sentSectorDisarmCode = null;
		    				
		    				/* Get selected item */
		    				switch (sSectorDisarm.getSelectedItemPosition()) {
		    					case  0:
		    						sentSectorDisarmCode = disarm_a;
		    						break;
		    					case 1:
		    						sentSectorDisarmCode = disarm_b;
		    						break;
		    					case 2:
		    						sentSectorDisarmCode = disarm_c;
		    						break;
		    					case 3:
		    						sentSectorDisarmCode = disarm_abc;
		    						break;
		    				}
		    
		    				if (sentSectorDisarmCode == null) {
								Toast.makeText(contextUpdate, getResources().getString(R.string.codeLengthIsSmallerThanFour), Toast.LENGTH_LONG).show();
							} else {
								
								// IF BACKGROUND ON
								contentDeliveredEn = "Section disarm";
								contentDeliveredGr = "Αφοπλισμός τομέα";
								if (serviceRunning.equals("ON")) {
									// The same two-path send as the other commands, labelled as a
									// section disarm for the delivery log.
									sendSmsBroadcast(alarmNumber, (sentSectorDisarmCode+" CODE"), contentDeliveredEn, contentDeliveredGr);
								} else {
									
									SmsManager smsManager = SmsManager.getDefault();
									
									PendingIntent piSent = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_SENT"), 0);
								    PendingIntent piDelivered = PendingIntent.getBroadcast(contextUpdate, 0, new Intent("SMS_DELIVERED"), 0);
									
									smsManager.sendTextMessage(alarmNumber, null, (sentSectorDisarmCode+" CODE"), piSent, piDelivered);
								}
							}
		    			}
		    		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
		    		
		    		alertDialog = alertDialogBuilder.create();
		    		alertDialog.show();
		    		
				} else {
					// If there are no items in the spinner
					Toast.makeText(contextUpdate, getResources().getString(R.string.noAlarmFoundPleaseAddAnAlarm), Toast.LENGTH_SHORT).show();
				}
			}

		});

	}
	
	/* LOAD SMS FOR SPECIFIC LOCATION (NUMBER) */
	private void LoadMessages(String alarmNum) {
		
		// Fetches the stored messages for the given number but uses only the first row. Its
		// characters fill unicodesList, its words and code points decide the highlight of the
		// alarm, fault and armed buttons, and its date and text fill lastMessage. With no rows,
		// all three buttons are reset and the panel shows "-".
		db.open();
		// Numbers are looked up without the plus sign, so "+123456" is queried as "123456".
		String receivedMessageNumber = alarmNum.replace("+", "");
		// Element 0 of the result is the row shown as the latest message, so the query's ordering
		// decides which message counts.
		Cursor c = db.getMessages(receivedMessageNumber, 1);
		messageList = new ArrayList<SearchResults>();
		if (c.moveToFirst()) {
			do {
				messageList.add(new SearchResults(c.getString(c.getColumnIndex("MessageDate")), c.getString(c.getColumnIndex("MessageContent")), c.getString(c.getColumnIndex("MessageId"))));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		// Rebuilt on every call so that indices always match the current first message.
		unicodesList = new ArrayList<Integer>();
		
		if (messageList.size() != 0) {
			/* ADD THE UNICODE VALUE OF ALL THE CHARACTERS OF THE MESSAGE IN A LIST */
			for (int k = 0; k <= messageList.get(0).getMessageContent().length() - 1; k++) {
				int unicodeLetter = messageList.get(0).getMessageContent().charAt(k);
				unicodesList.add(unicodeLetter);
			}
		}

		
		if (messageList.size() > 0) {
		
			/* CHECK FOR ALARMS */
			String[] smsMessage = messageList.get(0).getMessageContent().split("[^a-zA-Z]+");
			List<String> wordList = Arrays.asList(smsMessage);
			// The word test always sets the alarm button, to either style. The Greek loop after it
			// can only highlight, so a match in either script wins.
			if (wordList.contains("ALARM")) {
				btnAlarm.setBackgroundResource(R.drawable.buttonstyles_highlight);
			} else {
				btnAlarm.setBackgroundResource(R.drawable.plainbuttonstyles);
			}
			for (int i = 0; i <= messageList.get(0).getMessageContent().length() - 1; i++) {
				/* ΣΥΝΑΓΕΡΜΟΣ in Greek letters, or mixed with Latin look-alike letters */
				if (unicodesList.get(i) == 931 && messageList.get(0).getMessageContent().length() - i >= 10
						&& ((unicodesList.get(i) == 931 && unicodesList.get(i + 1) == 933 && unicodesList.get(i + 2) == 925 && unicodesList.get(i + 3) == 913 && unicodesList.get(i + 4) == 915 && unicodesList.get(i + 5) == 917 && unicodesList.get(i + 6) == 929 && unicodesList.get(i + 7) == 924 && unicodesList.get(i + 8) == 927 && unicodesList.get(i + 9) == 931)  
						|| (unicodesList.get(i) == 931 && unicodesList.get(i + 1) == 89 && unicodesList.get(i + 2) == 78 && unicodesList.get(i + 3) == 65 && unicodesList.get(i + 4) == 915 && unicodesList.get(i + 5) == 69 && unicodesList.get(i + 6) == 80 && unicodesList.get(i + 7) == 77 && unicodesList.get(i + 8) == 79 && unicodesList.get(i + 9) == 931))) {		
						btnAlarm.setBackgroundResource(R.drawable.buttonstyles_highlight);
					// Stops at the first match, because one highlight is enough.
					break;
				}
			}
			
			// Same pattern for faults: the Latin word test sets the style first, then the Greek
			// loop may only highlight.
			if (wordList.contains("FAULT")) {
				btnFault.setBackgroundResource(R.drawable.buttonstyles_highlight);
			} else {
				btnFault.setBackgroundResource(R.drawable.plainbuttonstyles);
			}
			for (int i = 0; i <= messageList.get(0).getMessageContent().length() - 1; i++) {
				/* ΣΦΑΛΜΑ in Greek letters, or mixed with Latin look-alike letters */
				if (unicodesList.get(i) == 931 && messageList.get(0).getMessageContent().length() - i >= 6
						&& ((unicodesList.get(i) == 931 && unicodesList.get(i + 1) == 934 && unicodesList.get(i + 2) == 913 && unicodesList.get(i + 3) == 923 && unicodesList.get(i + 4) == 924 && unicodesList.get(i + 5) == 913) 
						|| (unicodesList.get(i) == 931 && unicodesList.get(i + 1) == 934 && unicodesList.get(i + 2) == 65 && unicodesList.get(i + 3) == 923 && unicodesList.get(i + 4) == 77 && unicodesList.get(i + 5) == 65))) {		
						btnFault.setBackgroundResource(R.drawable.buttonstyles_highlight);
					break;
				}
			}
			
			// Matches the whole word ARMED only, so the split above keeps DISARMED from
			// highlighting.
			if (wordList.contains("ARMED")) {
				btnArm.setBackgroundResource(R.drawable.buttonstyles_highlight);
			} else {
				btnArm.setBackgroundResource(R.drawable.plainbuttonstyles);
			}
			for (int i = 0; i <= messageList.get(0).getMessageContent().length() - 1; i++) {
				/* ΟΠΛΙΣΜΕΝΟΣ in Greek letters, or mixed with Latin look-alike letters */
				if ((unicodesList.get(i) == 927 || unicodesList.get(i) == 79) && messageList.get(0).getMessageContent().length() - i >= 10) {
					// A ten-character message can only match at i = 0, so the whole text must be
					// the word itself.
					if (messageList.get(0).getMessageContent().length() == 10) {
						if ((unicodesList.get(i) == 927 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 921 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 924 && unicodesList.get(i + 6) == 917 && unicodesList.get(i + 7) == 925 && unicodesList.get(i + 8) == 927 && unicodesList.get(i + 9) == 931)
								|| (unicodesList.get(i) == 79 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 73 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 77 && unicodesList.get(i + 6) == 69 && unicodesList.get(i + 7) == 78 && unicodesList.get(i + 8) == 79 && unicodesList.get(i + 9) == 931)) {
							btnArm.setBackgroundResource(R.drawable.buttonstyles_highlight);
							break;
						}
					} else if (messageList.get(0).getMessageContent().length() >= 11) {
						// These debug lines under the tag "test" only trace which branch ran for
						// index i.
						Log.d("test", "2 : i="+i);
						if (i >= 2) {
							Log.d("test", "3 : i="+i);
							// Proceeds unless position i-2 holds one of the two listed values and
							// position i-1 holds the listed value.
							if ((unicodesList.get(i-2) != 913 && unicodesList.get(i-2) != 65) || unicodesList.get(i-1) != 934) {
								Log.d("test", "4 : i="+i);
								if ((unicodesList.get(i) == 927 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 921 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 924 && unicodesList.get(i + 6) == 917 && unicodesList.get(i + 7) == 925 && unicodesList.get(i + 8) == 927 && unicodesList.get(i + 9) == 931)
										|| (unicodesList.get(i) == 79 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 73 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 77 && unicodesList.get(i + 6) == 69 && unicodesList.get(i + 7) == 78 && unicodesList.get(i + 8) == 79 && unicodesList.get(i + 9) == 931)) {
									btnArm.setBackgroundResource(R.drawable.buttonstyles_highlight);
									break;
								}
							}
						} else {
							Log.d("test", "5 : i="+i);
							if ((unicodesList.get(i) == 927 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 921 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 924 && unicodesList.get(i + 6) == 917 && unicodesList.get(i + 7) == 925 && unicodesList.get(i + 8) == 927 && unicodesList.get(i + 9) == 931)
									|| (unicodesList.get(i) == 79 && unicodesList.get(i + 1) == 928 && unicodesList.get(i + 2) == 923 && unicodesList.get(i + 3) == 73 && unicodesList.get(i + 4) == 931 && unicodesList.get(i + 5) == 77 && unicodesList.get(i + 6) == 69 && unicodesList.get(i + 7) == 78 && unicodesList.get(i + 8) == 79 && unicodesList.get(i + 9) == 931)) {
								btnArm.setBackgroundResource(R.drawable.buttonstyles_highlight);
								break;
							}
						}
					}
					
					
				}
			}
			
	
			/* SET LATEST SMS OF THE SPECIFIC LOCATION */
			lastMessage.setText(messageList.get(0).getMessageDate()+" - "+messageList.get(0).getMessageContent());
		} else {
			// With no messages, the panel and all three status buttons are reset, so nothing from
			// the previous location remains highlighted.
			lastMessage.setText("-");
			btnAlarm.setBackgroundResource(R.drawable.plainbuttonstyles);
			btnFault.setBackgroundResource(R.drawable.plainbuttonstyles);
			btnArm.setBackgroundResource(R.drawable.plainbuttonstyles);
		}
	}
	
	/* LOAD ITEMS IN THE SPINNER */
	public void updateSpinner() {
		
		/* OPEN DATABASE TO GET LOCATION/ALARM NAMES */
		db.open();
		// Rebuilds the name list from scratch on each call, in the order the query returns the
		// rows.
		Cursor c = db.getAllLocations();
		locationsList = new ArrayList<String>();
		if (c.moveToFirst()) {
			do {
				locationsList.add(c.getString(c.getColumnIndex("LocationName")));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		// API level 10 and below get an older item layout. Both branches use the same drop-down
		// layout.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			dataAdapter = new ArrayAdapter<String>(this, R.drawable.spinner_item_old_version, locationsList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			dataAdapter = new ArrayAdapter<String>(this, R.drawable.spinner_item, locationsList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}	
		// Replacing the adapter and selecting position 0 hands the first location to the listener
		// attached in onCreate, which then loads its details. With an empty list the position
		// stays -1.
		locationsSpinner.setAdapter(dataAdapter);
		locationsSpinner.setSelection(0);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item IDs are the indices into R.array.items, so the cases in onOptionsItemSelected
		// depend on that array's order.
		String[] menuItems = getResources().getStringArray(R.array.items);
		for (int i = 0; i <= menuItems.length - 1; i++) {
			menu.add(0, i, 0, menuItems[i]);
		}
		return true;
	}

	/* MENU ITEMS */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Index 0 returns false and leaves this screen as it is. Every other known index opens
		// another screen or asks to close.
		switch (item.getItemId()) {

		case 0:
			return false;
		/* BUTTONS ACTIVITY */
		case 2:
			
			Intent sendIntent = new Intent(SendCode.this, ButtonsActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP together with finish() replaces this screen instead of
			// leaving it on the back stack. The same pattern repeats in each case below.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(sendIntent);
            this.finish();  
			
			return true;
		/* NUMBERS ACTIVITY */
		case 3:
			
			Intent numbersActivityIntent = new Intent(SendCode.this, NumbersActivity.class);
			numbersActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(numbersActivityIntent);
            this.finish(); 
            
			return true;
		/* OUTPUT ACTIVITY */
		case 1:

			Intent outputIntent = new Intent(SendCode.this, OutputActivity.class);
			outputIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(outputIntent);
            this.finish(); 
			
			return true;
		/* ALL MESSAGES ACTIVITY */
		case 4:
			
			Intent allMessagesIntent = new Intent(SendCode.this, AllMessages.class);
			allMessagesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(allMessagesIntent);
            this.finish(); 
			
			return true;

		/* SETTINGS ACTIVITY */
		case 5:
			
			Intent settingsIntent = new Intent(SendCode.this, SettingsActivity.class);
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(settingsIntent);
            this.finish(); 
			
			return true;
		/* ABOUT ACTIVITY */
		case 6:
			
			Intent aboutIntent = new Intent(SendCode.this, AboutActivity.class);
			aboutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(aboutIntent);
            this.finish();
			
			return true;
		/* HELP ACTIVITY */
		case 7:
			
			Intent helpIntent = new Intent(SendCode.this, Help.class);
			helpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(helpIntent);
            this.finish();
			
			return true;
		// Index 8 asks for confirmation through closeApp instead of finishing right away.
		case 8:
			// BUTTON CLOSE IS CLICKED
			closeApp();
			
			return true;
		default:
			// IDs outside the array range fall back to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}
		
	}
	
	/* PRESSED BACK KEY SO ASK IF USER WANTS TO CLOSE THE APP */
	@Override
	public void onBackPressed() {
		
		// Back does not finish directly; the user has to confirm in the closeApp dialog.
		closeApp();
	}
	
	/* CLOSE APPLICATION */
	public void closeApp () {
		// Yes finishes this activity. No has no listener, so it only closes the dialog. The dialog
		// is stored in alertDialog so onStop can dismiss it if it is still showing.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.closingActivity)).setMessage(getResources().getString(R.string.areYouSureYouWantToCloseTheActivity))
		.setPositiveButton(R.string.yesText,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			finish();
			}
		}).setNegativeButton(R.string.noText, null);
		
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Registers four receivers each time the activity comes to the front. mybroadcast stays until
	 * onStop or the first screen-on, while the other three are released in onPause, so every
	 * resume must create and register them again.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onResume() {
		super.onResume();
		
		/* MAKE A BROADCAST FOR SCREEN ON (WHEN SCREEN IS OFF) */
		registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
		unregistered = false;
		/* MAKE A BROADCAST SIGNAL TO CHECK THE RECEIVED MESSAGES OF THIS ACTIVITY */
		registerReceiver(broadcastBufferReceiver, new IntentFilter(BackgroundActivity.BROADCAST_BUFFER_SEND_CODE));
		
		/* INITIALIZE SMS SENT RECEIVER AND SHOW MESSAGE (ONLY IF BACKGROUND IS OFF) */
		smsSentReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		    	// Toasts only when the toggle is "OFF", the direct-send path. Result codes not
		    	// listed fall through with no message.
		    	if (serviceRunning.equals("OFF")) {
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
			        }
		    	}
		    }
		};
		
		/* INITIALIZE SMS DELIVERED RECEIVER AND SHOW MESSAGE (ONLY IF BACKGROUND IS OFF) */
		smsDeliveredReceiver = new BroadcastReceiver() {
			
		    @Override
		    public void onReceive(Context arg0, Intent arg1) {
		    	// On success, logs the date, the number and the labels from the fields set when
		    	// the command was sent, so they describe the most recent command at delivery time.
		    	// A cancelled result only shows a toast.
		    	if (serviceRunning.equals("OFF")) {
			        switch (getResultCode()) {
			        case Activity.RESULT_OK:
			            Toast.makeText(contextUpdate, R.string.smsDelivered, Toast.LENGTH_SHORT).show();
			            /* INSERT THE SMS DELIVERED TO OUTBOX LOCATION */
						db.open();
						Calendar c = Calendar.getInstance();
						// The pattern gives day/month/four-digit year, then 24-hour time with
						// seconds, separated by " - ".
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
						String strDate = sdf.format(c.getTime());
						/* INSERT DELIVERED MESSAGE IN DATABASE (DATE, NUMBER, DESCRIPTION) */
						db.insertMessageDelivered(strDate, alarmNumber, contentDeliveredEn, contentDeliveredGr);
						db.close();
			            break;
			        case Activity.RESULT_CANCELED:
			        	Toast.makeText(contextUpdate, "SMS not delivered", Toast.LENGTH_SHORT).show();
			            break;
			        }
		    	}
		    }
		};
		
		/* REGISTER RECEIVER FOR BOTH CASES (SEND AND DELIVERED MESSAGES) */
		registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
		// Both actions match the bare intents wrapped in the pending intents built by the button
		// handlers.
		registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));
		
		// Paired with activityPaused in onPause. onStop asks MyApplicationState.isActivityVisible
		// before deciding to stop the service.
		MyApplicationState.activityResumed();
	}
	
	/* SEND MESSAGE TO BACKGROUND SERVICE TO DELIVER THE MESSAGE */
	private void sendSmsBroadcast(String locationNumber, String smsContent, String deliveredEn, String deliveredGr) {
	
		// Writes four extras under fixed keys that the receiver must read by the same names. The
		// broadcast then goes out with BackgroundActivity.SEND_COMMAND_PERMISSION, so only
		// receivers holding that permission get it.
		sendSmsIntent.putExtra("LocationNumber", locationNumber);
		sendSmsIntent.putExtra("SMSContent", smsContent);
		sendSmsIntent.putExtra("DeliveredEn", deliveredEn);
		sendSmsIntent.putExtra("DeliveredGr", deliveredGr);
		
		sendBroadcast(sendSmsIntent, BackgroundActivity.SEND_COMMAND_PERMISSION);
				
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Records this class as the last open activity. onStop clears the record when no activity
		// of the app is visible.
		MyApplicationState.setLastActivityOpen(SendCode.class);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Releases only the three receivers registered in onResume. mybroadcast is left
		// registered, so a screen-on can still reach it after the activity leaves the foreground.
		unregisterReceiver(smsSentReceiver);
		unregisterReceiver(smsDeliveredReceiver);
		unregisterReceiver(broadcastBufferReceiver);
		MyApplicationState.activityPaused();
	}
	
	/* CHECK FOR WINDOW FOCUS */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	   super.onWindowFocusChanged(hasFocus);
	   // onStop reads this flag to decide whether to tear the activity down.
	   isInFocus = hasFocus;
	}
	
	/**
	 * Acts only when the window has lost focus. If no activity of the app is visible, it clears
	 * the last-activity record, re-reads the toggle and stops the background service when it is
	 * "OFF". In every such case it releases mybroadcast once, dismisses any open dialog and
	 * finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		/* ONLY STOP SERVICE IF ALL ACTIVITIES ARE CLOSED */
		if (!isInFocus) {
 	    	boolean stateOfApplication = MyApplicationState.isActivityVisible();
 	    	if (!stateOfApplication) {
 	    		MyApplicationState.setLastActivityOpen(null);
 	    		
 	    		/* GET SERVICE STATUS */
				db = new DBAdapter(this);
				db.open();
				Cursor c = db.getService();
				String serviceRunning = null;
				if (c.moveToFirst()) {
					do {
						serviceRunning = c.getString(c.getColumnIndex("ServiceToggle"));
							
					} while (c.moveToNext());
				}
				c.close();
				db.close();
				
				if (serviceRunning.equals("OFF")) {
					Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundActivity.class);
					getApplicationContext().stopService(backgroundIntent);
				}
 	    	}
		   	
 	    	// mybroadcast may already have removed itself on a screen-on, so the flag keeps it
 	    	// from being unregistered a second time.
 	    	if (!unregistered) {
 	        	unregisterReceiver(mybroadcast);	
 	        	unregistered = true;
 	        }
		   	
 	    	/* DISMISS DIALOG */
 	    	if (alertDialog != null) {
 	    		// A dialog still showing when the activity finishes is dismissed first.
 	    		if (alertDialog.isShowing()) {
 	    			alertDialog.dismiss();
 	    		}
 	    	}
 	    	
 	    	finish();
 	    }
		
	}
	
	/* MAKE A BROADCAST FOR SCREEN ON (WHEN SCREEN IS OFF) */
	BroadcastReceiver mybroadcast = new BroadcastReceiver() {
	    // On the first screen-on after registration, it removes itself and sets the flag so onStop
	    // skips it. It then stops the background service when the stored toggle is "OFF" and
	    // finishes the activity.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	         // Registered only for ACTION_SCREEN_ON in onResume; the check also guards against any
	         // other action reaching it.
	         if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	        	 String serviceRunning2 = null;
	        	 
	        	 unregistered = true;
	        	 unregisterReceiver(mybroadcast);
	        	 
		     	// A local DBAdapter on the application context is used here rather than the db
		     	// field.
		     	DBAdapter db = new DBAdapter(getApplicationContext());
		     	db.open();
				Cursor c = db.getService();
				if (c.moveToFirst()) {
					do {
						serviceRunning2 = c.getString(c.getColumnIndex("ServiceToggle"));
							
					} while (c.moveToNext());
				}
				c.close();
				db.close();
				
				// Reads the current stored toggle, so the decision reflects any change made after
				// onCreate.
				if (serviceRunning2.equals("OFF")) {
		        	 
					Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundActivity.class);
					getApplicationContext().stopService(backgroundIntent);
				}
					
				finish();
	         }
	    }
	};
	
	/* MAKE A BROADCAST SIGNAL TO CHECK THE RECEIVED MESSAGES OF THIS ACTIVITY */
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
		// Receives BackgroundActivity.BROADCAST_BUFFER_SEND_CODE while the activity is resumed and
		// recomputes the panel and status buttons from the database for the currently selected
		// number.
		@Override
		public void onReceive(Context context, Intent bufferIntent) {
			/* LOAD MESSAGES FROM DATABASE */
			LoadMessages(alarmNumber);
		}
	};
	
}
