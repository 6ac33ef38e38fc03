/*
 * Shows a help screen of collapsible topics. Each topic has a header TextView marked "+" while its
 * body is hidden; tapping the header shows or hides the body and swaps the mark to "-" and back.
 * The options menu is built from a string array whose indices are also the item ids, and it moves
 * to other screens or asks to close; the back key always returns to SendCode. onResume registers a
 * screen-on receiver and calls MyApplicationState, and onPause calls it again. When the window has
 * lost focus, onStop may stop the BackgroundActivity service depending on the stored ServiceToggle
 * value, then unregisters the receiver and finishes. The unregistered flag, shared by onStop and
 * the receiver, keeps the receiver from being unregistered twice for one registration.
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
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * One activity holds twenty header/body pairs of TextViews, and each pair has its own toggle
 * method, so adding a topic means a new field pair, two lookups, a GONE line, a header text line
 * and a toggle method.
 */
public class Help extends Activity {
	/**
	 * Header views: the text is the localized topic title with a "+ " prefix when the body is
	 * collapsed or "- " when expanded; every write rebuilds it from the same string resource.
	 */
	private TextView helpGeneralInfoTitle;
	/**
	 * Body views: each starts GONE in onCreate and changes visibility only in its own toggle
	 * method.
	 */
	private TextView helpGeneralInfo;
	private TextView helpLoginCodeTitle;
	private TextView helpLoginCode;
	private TextView helpPhilosophyTitle;
	private TextView helpPhilosophy;
	private TextView helpNavigationTitle;
	private TextView helpNavigation;
	private TextView helpChangeLanguageTitle;
	private TextView helpChangeLanguage;
	private TextView helpModifyLocationsTitle;
	private TextView helpModifyLocations;
	private TextView helpNewSMSTitle;
	private TextView helpNewSMS;
	private TextView helpSoundAlarmTitle;
	private TextView helpSoundAlarm;
	private TextView helpMenuLocationsTitle;
	private TextView helpMenuLocations;
	private TextView helpSendOrdersTitle;
	private TextView helpSendOrders;
	private TextView helpFourDigitCodeTitle;
	private TextView helpFourDigitCode;
	private TextView helpSettingsForArmDisarmTitle;
	private TextView helpSettingsForArmDisarm;
	private TextView helpBalanceLeftTitle;
	private TextView helpBalanceLeft;
	private TextView helpOutputNamesTitle;
	private TextView helpOutputNames;
	private TextView helpBackgroundServiceTitle;
	private TextView helpBackgroundService;
	private TextView helpMenuAboutMeTitle;
	private TextView helpMenuAboutMe;
	private TextView helpMenuHelpTitle;
	private TextView helpMenuHelp;
	private TextView helpMenuExitTitle;
	private TextView helpMenuExit;
	private TextView helpMenuVibrationTitle;
	private TextView helpMenuVibration;
	private TextView helpMenuLoginPasswordTitle;
	private TextView helpMenuLoginPassword;
	/**
	 * Database adapter; onStop builds a new one here, opens it, reads the service setting and
	 * closes it again.
	 */
	private DBAdapter db;
	/**
	 * Holds the exit confirmation built by closeApp so onStop can dismiss it if it is still
	 * showing; null until the close menu item is first chosen.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Mirrors the focus state reported by onWindowFocusChanged; onStop does its cleanup and
	 * finishes only while this is false.
	 */
	private boolean isInFocus = false;
	/**
	 * True once mybroadcast has been unregistered since the last onResume; the receiver and onStop
	 * set it and onStop checks it, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean unregistered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below; findViewById returns null for a
		// missing id, and the setVisibility or setText calls would then throw.
		setContentView(R.layout.activity_help);

        setTitle(R.string.title_activity_help);

		helpGeneralInfoTitle = (TextView) findViewById(R.id.helpGeneralInfoTitle);
		helpLoginCodeTitle = (TextView) findViewById(R.id.helpLoginCodeTitle);
		helpPhilosophyTitle = (TextView) findViewById(R.id.helpPhilosophyTitle);
		helpNavigationTitle = (TextView) findViewById(R.id.helpNavigationTitle);
		helpChangeLanguageTitle = (TextView) findViewById(R.id.helpChangeLanguageTitle);
		helpModifyLocationsTitle = (TextView) findViewById(R.id.helpModifyLocationsTitle);
		helpNewSMSTitle = (TextView) findViewById(R.id.helpNewSMSTitle);
		helpSoundAlarmTitle = (TextView) findViewById(R.id.helpSoundAlarmTitle);
		helpMenuLocationsTitle = (TextView) findViewById(R.id.helpMenuLocationsTitle);
		helpSendOrdersTitle = (TextView) findViewById(R.id.helpSendOrdersTitle);
		helpFourDigitCodeTitle = (TextView) findViewById(R.id.helpFourDigitCodeTitle);
		helpSettingsForArmDisarmTitle = (TextView) findViewById(R.id.helpSettingsForArmDisarmTitle);
		helpBalanceLeftTitle = (TextView) findViewById(R.id.helpBalanceLeftTitle);
		helpOutputNamesTitle = (TextView) findViewById(R.id.helpOutputNamesTitle);
		helpBackgroundServiceTitle = (TextView) findViewById(R.id.helpBackgroundServiceTitle);
		helpMenuAboutMeTitle = (TextView) findViewById(R.id.helpMenuAboutMeTitle);
		helpMenuHelpTitle = (TextView) findViewById(R.id.helpMenuHelpTitle);
		helpMenuExitTitle = (TextView) findViewById(R.id.helpMenuExitTitle);
		// The vibration and login-password pairs use ids and strings named without the Menu part
		// of their field names, so a rename must follow the resource names, not the fields.
		helpMenuVibrationTitle = (TextView) findViewById(R.id.helpVibrationTitle);
		helpMenuLoginPasswordTitle = (TextView) findViewById(R.id.helpLoginPasswordTitle);
		
		helpGeneralInfo = (TextView) findViewById(R.id.helpGeneralInfo);
		helpLoginCode = (TextView) findViewById(R.id.helpLoginCode);
		helpPhilosophy = (TextView) findViewById(R.id.helpPhilosophy);
		helpNavigation = (TextView) findViewById(R.id.helpNavigation);
		helpChangeLanguage = (TextView) findViewById(R.id.helpChangeLanguage);
		helpModifyLocations = (TextView) findViewById(R.id.helpModifyLocations);		
		helpNewSMS = (TextView) findViewById(R.id.helpNewSMS);	
		helpSoundAlarm = (TextView) findViewById(R.id.helpSoundAlarm);
		helpMenuLocations = (TextView) findViewById(R.id.helpMenuLocations);
		helpSendOrders = (TextView) findViewById(R.id.helpSendOrders);
		helpFourDigitCode = (TextView) findViewById(R.id.helpFourDigitCode);
		helpSettingsForArmDisarm = (TextView) findViewById(R.id.helpSettingsForArmDisarm);
		helpBalanceLeft = (TextView) findViewById(R.id.helpBalanceLeft);
		helpOutputNames = (TextView) findViewById(R.id.helpOutputNames);
		helpBackgroundService = (TextView) findViewById(R.id.helpBackgroundService);
		helpMenuAboutMe = (TextView) findViewById(R.id.helpMenuAboutMe);
		helpMenuHelp = (TextView) findViewById(R.id.helpMenuHelp);
		helpMenuExit = (TextView) findViewById(R.id.helpMenuExit);
		helpMenuVibration = (TextView) findViewById(R.id.helpVibration);
		helpMenuLoginPassword = (TextView) findViewById(R.id.helpLoginPassword);
		
		// All bodies start collapsed, which matches the "+ " prefix set on every header below; the
		// toggles decide from the body's visibility, not from the header text, so this pairing
		// must hold.
		helpGeneralInfo.setVisibility(View.GONE);
		helpLoginCode.setVisibility(View.GONE);
		helpPhilosophy.setVisibility(View.GONE);
		helpNavigation.setVisibility(View.GONE);
		helpChangeLanguage.setVisibility(View.GONE);
		helpModifyLocations.setVisibility(View.GONE);
		helpNewSMS.setVisibility(View.GONE);
		helpSoundAlarm.setVisibility(View.GONE);
		helpMenuLocations.setVisibility(View.GONE);
		helpSendOrders.setVisibility(View.GONE);
		helpFourDigitCode.setVisibility(View.GONE);
		helpSettingsForArmDisarm.setVisibility(View.GONE);
		helpBalanceLeft.setVisibility(View.GONE);
		helpOutputNames.setVisibility(View.GONE);
		helpBackgroundService.setVisibility(View.GONE);
		helpMenuAboutMe.setVisibility(View.GONE);
		helpMenuHelp.setVisibility(View.GONE);
		helpMenuExit.setVisibility(View.GONE);
		helpMenuVibration.setVisibility(View.GONE);
		helpMenuLoginPassword.setVisibility(View.GONE);
		
		db = new DBAdapter(this);
		// The prefix is added at runtime to the localized title, so the string resources hold only
		// the topic names.
		helpGeneralInfoTitle.setText("+ "+getResources().getString(R.string.helpGeneralInfoTitle));
		helpLoginCodeTitle.setText("+ "+getResources().getString(R.string.helpLoginCodeTitle));
		helpPhilosophyTitle.setText("+ "+getResources().getString(R.string.helpPhilosophyTitle));
		helpNavigationTitle.setText("+ "+getResources().getString(R.string.helpNavigationTitle));
		helpChangeLanguageTitle.setText("+ "+getResources().getString(R.string.helpChangeLanguageTitle));
		helpModifyLocationsTitle.setText("+ "+getResources().getString(R.string.helpModifyLocationsTitle));
		helpNewSMSTitle.setText("+ "+getResources().getString(R.string.helpNewSMSTitle));
		helpSoundAlarmTitle.setText("+ "+getResources().getString(R.string.helpSoundAlarmTitle));
		helpMenuLocationsTitle.setText("+ "+getResources().getString(R.string.helpMenuLocationsTitle));
		helpSendOrdersTitle.setText("+ "+getResources().getString(R.string.helpSendOrdersTitle));
		helpFourDigitCodeTitle.setText("+ "+getResources().getString(R.string.helpFourDigitCodeTitle));
		helpSettingsForArmDisarmTitle.setText("+ "+getResources().getString(R.string.helpSettingsForArmDisarmTitle));
		helpBalanceLeftTitle.setText("+ "+getResources().getString(R.string.helpBalanceLeftTitle));
		helpOutputNamesTitle.setText("+ "+getResources().getString(R.string.helpOutputNamesTitle));
		helpBackgroundServiceTitle.setText("+ "+getResources().getString(R.string.helpBackgroundServiceTitle));
		helpMenuAboutMeTitle.setText("+ "+getResources().getString(R.string.helpMenuAboutMeTitle));
		helpMenuHelpTitle.setText("+ "+getResources().getString(R.string.helpMenuHelpTitle));
		helpMenuExitTitle.setText("+ "+getResources().getString(R.string.helpMenuExitTitle));
		helpMenuVibrationTitle.setText("+ "+getResources().getString(R.string.helpVibrationTitle));
		helpMenuLoginPasswordTitle.setText("+ "+getResources().getString(R.string.helpLoginPasswordTitle));
	}
	
	/**
	 * Toggle handler for the general info topic. It is public, void and takes one View, the
	 * signature an android:onClick attribute needs; nothing in this class calls it and v is
	 * unused. isShown is true only when the body and all its ancestors are visible and attached,
	 * so an open body is closed: header back to "+ ", body GONE, then Fx.slide_up. Otherwise the
	 * header gets "- ", the body VISIBLE, then Fx.slide_down.
	 */
	public void helpGeneralInfoTitleToggle(View v) {
		if (helpGeneralInfo.isShown())
		{
			helpGeneralInfoTitle.setText("+ "+getResources().getString(R.string.helpGeneralInfoTitle));
			helpGeneralInfo.setVisibility(View.GONE);
			// Fx.slide_up is called after the view is already GONE, while Fx.slide_down in the
			// other branch comes after it is made VISIBLE.
			Fx.slide_up(this, helpGeneralInfo);	
		}
		else
		{
			helpGeneralInfoTitle.setText("- "+getResources().getString(R.string.helpGeneralInfoTitle));
			helpGeneralInfo.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpGeneralInfo);
		}
	}
	
	/**
	 * Same pattern as the general info toggle, for the login code pair.
	 */
	public void helpLoginCodeTitleToggle(View v) {
		if (helpLoginCode.isShown())
		{
			helpLoginCodeTitle.setText("+ "+getResources().getString(R.string.helpLoginCodeTitle));
			helpLoginCode.setVisibility(View.GONE);
			Fx.slide_up(this, helpLoginCode);	
		}
		else
		{
			helpLoginCodeTitle.setText("- "+getResources().getString(R.string.helpLoginCodeTitle));
			helpLoginCode.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpLoginCode);
		}
	}
	
	public void helpPhilosophyTitleToggle(View v) {
		if (helpPhilosophy.isShown())
		{
			helpPhilosophyTitle.setText("+ "+getResources().getString(R.string.helpPhilosophyTitle));
			helpPhilosophy.setVisibility(View.GONE);
			Fx.slide_up(this, helpPhilosophy);	
		}
		else
		{
			helpPhilosophyTitle.setText("- "+getResources().getString(R.string.helpPhilosophyTitle));
			helpPhilosophy.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpPhilosophy);
		}
	}
	
	public void helpNavigationTitleToggle(View v) {
		if (helpNavigation.isShown())
		{
			helpNavigationTitle.setText("+ "+getResources().getString(R.string.helpNavigationTitle));
			helpNavigation.setVisibility(View.GONE);
			Fx.slide_up(this, helpNavigation);	
		}
		else
		{
			helpNavigationTitle.setText("- "+getResources().getString(R.string.helpNavigationTitle));
			helpNavigation.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpNavigation);
		}
	}
	
	/**
	 * Same pattern for the change language pair.
	 */
	public void helpChangeLanguageTitleToggle(View v) {
		if (helpChangeLanguage.isShown())
		{
			helpChangeLanguageTitle.setText("+ "+getResources().getString(R.string.helpChangeLanguageTitle));
			helpChangeLanguage.setVisibility(View.GONE);
			Fx.slide_up(this, helpChangeLanguage);
		}
		else
		{
			helpChangeLanguageTitle.setText("- "+getResources().getString(R.string.helpChangeLanguageTitle));
			helpChangeLanguage.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpChangeLanguage);
		}

	}
	
	public void helpModifyLocationsTitleToggle(View v) {
		if (helpModifyLocations.isShown())
		{
			helpModifyLocationsTitle.setText("+ "+getResources().getString(R.string.helpModifyLocationsTitle));
			helpModifyLocations.setVisibility(View.GONE);
			Fx.slide_up(this, helpModifyLocations);
		}
		else
		{
			helpModifyLocationsTitle.setText("- "+getResources().getString(R.string.helpModifyLocationsTitle));
			helpModifyLocations.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpModifyLocations);
		}
	}
	
	/**
	 * Same pattern for the new SMS pair.
	 */
	public void helpNewSMSTitleToggle(View v) {
		if (helpNewSMS.isShown())
		{
			helpNewSMSTitle.setText("+ "+getResources().getString(R.string.helpNewSMSTitle));	
			helpNewSMS.setVisibility(View.GONE);
			Fx.slide_up(this, helpNewSMS);
		}
		else
		{
			helpNewSMSTitle.setText("- "+getResources().getString(R.string.helpNewSMSTitle));
			helpNewSMS.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpNewSMS);
		}
	}
	
	public void helpSoundAlarmTitleToggle(View v) {
		if (helpSoundAlarm.isShown())
		{
			helpSoundAlarmTitle.setText("+ "+getResources().getString(R.string.helpSoundAlarmTitle));
			helpSoundAlarm.setVisibility(View.GONE);
			Fx.slide_up(this, helpSoundAlarm);
		}
		else
		{
			helpSoundAlarmTitle.setText("- "+getResources().getString(R.string.helpSoundAlarmTitle));
			helpSoundAlarm.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpSoundAlarm);
		}
	}
	
	public void helpMenuLocationsTitleToggle(View v) {
		if (helpMenuLocations.isShown())
		{
			helpMenuLocationsTitle.setText("+ "+getResources().getString(R.string.helpMenuLocationsTitle));
			helpMenuLocations.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuLocations);
		}
		else
		{
			helpMenuLocationsTitle.setText("- "+getResources().getString(R.string.helpMenuLocationsTitle));
			helpMenuLocations.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuLocations);
		}
	}
	
	public void helpSendOrdersTitleToggle(View v) {
		if (helpSendOrders.isShown())
		{
			helpSendOrdersTitle.setText("+ "+getResources().getString(R.string.helpSendOrdersTitle));
			helpSendOrders.setVisibility(View.GONE);
			Fx.slide_up(this, helpSendOrders);
		}
		else
		{
			helpSendOrdersTitle.setText("- "+getResources().getString(R.string.helpSendOrdersTitle));
			helpSendOrders.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpSendOrders);
		}
	}
	
	/**
	 * Same pattern for the four-digit code pair.
	 */
	public void helpFourDigitCodeTitleToggle(View v) {
		if (helpFourDigitCode.isShown())
		{
			helpFourDigitCodeTitle.setText("+ "+getResources().getString(R.string.helpFourDigitCodeTitle));
			helpFourDigitCode.setVisibility(View.GONE);
			Fx.slide_up(this, helpFourDigitCode);
		}
		else
		{
			helpFourDigitCodeTitle.setText("- "+getResources().getString(R.string.helpFourDigitCodeTitle));
			helpFourDigitCode.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpFourDigitCode);
		}
	}
	
	public void helpSettingsForArmDisarmTitleToggle(View v) {
		if (helpSettingsForArmDisarm.isShown())
		{
			helpSettingsForArmDisarmTitle.setText("+ "+getResources().getString(R.string.helpSettingsForArmDisarmTitle));
			helpSettingsForArmDisarm.setVisibility(View.GONE);
			Fx.slide_up(this, helpSettingsForArmDisarm);
		}
		else
		{
			helpSettingsForArmDisarmTitle.setText("- "+getResources().getString(R.string.helpSettingsForArmDisarmTitle));
			helpSettingsForArmDisarm.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpSettingsForArmDisarm);
		}
	}
	
	/**
	 * Same pattern for the balance pair.
	 */
	public void helpBalanceLeftTitleToggle(View v) {
		if (helpBalanceLeft.isShown())
		{
			helpBalanceLeftTitle.setText("+ "+getResources().getString(R.string.helpBalanceLeftTitle));
			helpBalanceLeft.setVisibility(View.GONE);
			Fx.slide_up(this, helpBalanceLeft);
		}
		else
		{
			helpBalanceLeftTitle.setText("- "+getResources().getString(R.string.helpBalanceLeftTitle));
			helpBalanceLeft.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpBalanceLeft);
		}
	}
	
	public void helpOutputNamesTitleToggle(View v) {
		if (helpOutputNames.isShown())
		{
			helpOutputNamesTitle.setText("+ "+getResources().getString(R.string.helpOutputNamesTitle));
			helpOutputNames.setVisibility(View.GONE);
			Fx.slide_up(this, helpOutputNames);
		}
		else
		{
			helpOutputNamesTitle.setText("- "+getResources().getString(R.string.helpOutputNamesTitle));
			helpOutputNames.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpOutputNames);
		}
	}
	
	public void helpBackgroundServiceTitleToggle(View v) {
		if (helpBackgroundService.isShown())
		{
			helpBackgroundServiceTitle.setText("+ "+getResources().getString(R.string.helpBackgroundServiceTitle));
			helpBackgroundService.setVisibility(View.GONE);
			Fx.slide_up(this, helpBackgroundService);
		}
		else
		{
			helpBackgroundServiceTitle.setText("- "+getResources().getString(R.string.helpBackgroundServiceTitle));
			helpBackgroundService.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpBackgroundService);
		}
	}
	
	/**
	 * Same pattern for the about pair.
	 */
	public void helpMenuAboutMeTitleToggle(View v) {
		if (helpMenuAboutMe.isShown())
		{
			helpMenuAboutMeTitle.setText("+ "+getResources().getString(R.string.helpMenuAboutMeTitle));
			helpMenuAboutMe.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuAboutMe);
		}
		else
		{
			helpMenuAboutMeTitle.setText("- "+getResources().getString(R.string.helpMenuAboutMeTitle));
			helpMenuAboutMe.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuAboutMe);
		}
	}
	
	public void helpMenuHelpTitleToggle(View v) {
		if (helpMenuHelp.isShown())
		{
			helpMenuHelpTitle.setText("+ "+getResources().getString(R.string.helpMenuHelpTitle));
			helpMenuHelp.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuHelp);
		}
		else
		{
			helpMenuHelpTitle.setText("- "+getResources().getString(R.string.helpMenuHelpTitle));
			helpMenuHelp.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuHelp);
		}
	}
	
	public void helpMenuExitTitleToggle(View v) {
		if (helpMenuExit.isShown())
		{
			helpMenuExitTitle.setText("+ "+getResources().getString(R.string.helpMenuExitTitle));
			helpMenuExit.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuExit);
		}
		else
		{
			helpMenuExitTitle.setText("- "+getResources().getString(R.string.helpMenuExitTitle));
			helpMenuExit.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuExit);
		}
	}
	
	/**
	 * Reads R.string.helpVibrationTitle, the string onCreate used, so the header text differs only
	 * in its prefix between states.
	 */
	public void helpMenuVibrationTitleToggle(View v) {
		if (helpMenuVibration.isShown())
		{
			helpMenuVibrationTitle.setText("+ "+getResources().getString(R.string.helpVibrationTitle));
			helpMenuVibration.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuVibration);
		}
		else
		{
			helpMenuVibrationTitle.setText("- "+getResources().getString(R.string.helpVibrationTitle));
			helpMenuVibration.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuVibration);
		}
	}
	
	/**
	 * Reads R.string.helpLoginPasswordTitle, the same string onCreate set for this header.
	 */
	public void helpMenuLoginPasswordTitleToggle(View v) {
		if (helpMenuLoginPassword.isShown())
		{
			helpMenuLoginPasswordTitle.setText("+ "+getResources().getString(R.string.helpLoginPasswordTitle));
			helpMenuLoginPassword.setVisibility(View.GONE);
			Fx.slide_up(this, helpMenuLoginPassword);
		}
		else
		{
			helpMenuLoginPasswordTitle.setText("- "+getResources().getString(R.string.helpLoginPasswordTitle));
			helpMenuLoginPassword.setVisibility(View.VISIBLE);
			Fx.slide_down(this, helpMenuLoginPassword);
		}
	}


	/**
	 * Adds one item for each entry of R.array.items, with the array index as the item id. The
	 * order of that array therefore decides which case of onOptionsItemSelected each label
	 * reaches: the fifth entry, index 4, gets id 4 and opens AllMessages.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
		String menuItems[] = getResources().getStringArray(R.array.items);
		// Runs from 0 to length-1, which is the same as i < length; an empty array adds no items.
		for (int i=0;i<=menuItems.length-1;++i)
			menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true, meaning the selection is consumed; only id 7 and the default branch
		// change it.
		boolean retVal = true;
		
		switch (item.getItemId())
		{
		case 0:
			Intent sendOrders = new Intent(Help.this, SendCode.class);
			// With CLEAR_TOP, if SendCode already runs in this task, the activities above it are
			// closed and it receives the intent instead of a new copy being stacked; finish then
			// removes Help as well.
			sendOrders.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(sendOrders);
			finish();
			break;
		case 1:
			Intent out = new Intent(Help.this, OutputActivity.class);
			out.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(out);
			finish();
			break;
		case 2:
			Intent btns = new Intent(Help.this, ButtonsActivity.class);
			btns.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(btns);
			finish();
			break;
		case 3:
			Intent num = new Intent(Help.this, NumbersActivity.class);
			num.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(num);
			finish();
			break;
		case 4:
			Intent messages = new Intent(Help.this, AllMessages.class);
			messages.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messages);
			finish();
			break;	
		case 5:
			Intent set = new Intent(Help.this, SettingsActivity.class);
			set.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(set);
			finish();
			break;	
		case 6:
			Intent about = new Intent(Help.this, AboutActivity.class);
			about.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(about);
			finish();
			break;	
		case 7:
			// Id 7 starts nothing here and reports the item as not handled, so the framework goes
			// on with its normal menu processing.
			retVal = false;
			break;
		case 8:
			// Id 8 asks for confirmation before finishing.
			closeApp();
			break;
		default:
			// Ids 9 and up, present only if R.array.items has more than nine entries, get the
			// default handling.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Builds and shows a yes/no dialog. Yes finishes this activity only; no gets a null listener,
	 * which just dismisses the dialog. The dialog is kept in alertDialog so onStop can dismiss it
	 * before finishing.
	 */
	public void closeApp() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Help.this)
				.setTitle(getResources().getString(R.string.closingActivity))
				.setMessage(getResources().getString(R.string.areYouSureYouWantToCloseTheActivity))
				.setPositiveButton(R.string.yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// finish ends only Help; other activities already in the task are not
						// closed by this call.
						finish();
					}
				})
				.setNegativeButton(R.string.noText, null);

		alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		Intent sendOrders = new Intent(Help.this, SendCode.class);
		sendOrders.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sendOrders);
		finish();
	}
    
   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
       super.onWindowFocusChanged(hasFocus);
       // Stored for onStop, which reads it to tell whether the window still had focus when the
       // activity stopped.
       isInFocus  = hasFocus;
   }
   
	@Override
    public void onResume() {
        super.onResume();
        // Registered on every resume; unregistered goes back to false so the next onStop or
        // screen-on event unregisters this registration.
        registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
        unregistered = false;
        
		// Paired with activityPaused in onPause; onStop later asks
		// MyApplicationState.isActivityVisible.
		MyApplicationState.activityResumed();
    }
	
	@Override
	public void onStop(){
		super.onStop();
		// Everything below, finish included, runs only when the window had lost focus; if onStop
		// arrives while focused, the receiver stays registered and the activity is kept.
		if (!isInFocus)
		{
			//Clear activity name to be used in background
			boolean stateOfApplication = MyApplicationState.isActivityVisible();
			// The service check runs only when isActivityVisible returns false.
			if (!stateOfApplication)
			{
				String toggleService = null;
				// Clears the stored last activity before the service decision.
				MyApplicationState.setLastActivityOpen(null);
				db = new DBAdapter(this);
				db.open();
		    	Cursor c = db.getService();
		    	// Every row is visited and each one overwrites toggleService, so the last row
		    	// wins: rows ON then OFF give OFF.
		    	if (c.moveToFirst()) {
		            do {
		            	toggleService = c.getString(c.getColumnIndex("ServiceToggle"));
		            } while (c.moveToNext());
		        }
		    	// The cursor and adapter are closed before the compare, which needs only the
		    	// String already copied out.
		    	c.close();
		    	db.close();
		    	// Only the exact, case-sensitive text OFF stops the service; any other stored
		    	// value leaves it running.
		    	if (toggleService.equals("OFF"))
				{
		    		// The explicit intent names BackgroundActivity as the component; stopService
		    		// stops it if it is running and otherwise does nothing.
		    		Intent forgroundIntent = new Intent(getApplicationContext() , BackgroundActivity.class);		
		    		getApplicationContext().stopService(forgroundIntent);
				}
			}
			// Skips the call when the screen-on receiver has already unregistered itself since the
			// last onResume.
			if (!unregistered)
			{
				unregisterReceiver(mybroadcast);
				unregistered = true;
			}
			// Dismisses an open exit confirmation before the activity finishes.
			if ((alertDialog != null) && alertDialog.isShowing())
				alertDialog.dismiss();
			// Since Help finishes here, opening it again runs onCreate anew and every topic starts
			// collapsed.
			finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Runs before onStop, so the isActivityVisible check there comes after this pause has been
		// reported.
		MyApplicationState.activityPaused();
	}
	
    /**
     * Screen-on receiver registered in onResume. It first unregisters itself and sets unregistered
     * so onStop does not unregister again. It then reads ServiceToggle the same way onStop does,
     * stops BackgroundActivity when the value is OFF, and finishes Help.
     */
    BroadcastReceiver mybroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only ACTION_SCREEN_ON, so this check passes for every intent
            // delivered here.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("", "SCREEN ON");
                unregistered = true;
                unregisterReceiver(mybroadcast);
    	        Context mContext = getApplicationContext();
    	        String toggleService = null;
            	// A local adapter on the application context, separate from the db field.
            	DBAdapter db = new DBAdapter(mContext);
            	db.open();
            	Cursor c = db.getService();
            	if (c.moveToFirst()) {
                    do {
                    	// As in onStop, the last row's ServiceToggle value is the one kept.
                    	toggleService = c.getString(c.getColumnIndex("ServiceToggle"));
                    } while (c.moveToNext());
            	}
            	c.close();
            	db.close();
            	// Same OFF rule as in onStop, but applied without checking
            	// MyApplicationState.isActivityVisible and without clearing the last activity.
            	if (toggleService.equals("OFF"))
            	{
            		Intent forgroundIntent = new Intent(getApplicationContext() , BackgroundActivity.class);		
            		getApplicationContext().stopService(forgroundIntent);
            	}
            	// Help finishes on every screen-on event received, whether or not the service was
            	// stopped.
            	finish();
            }
        }
    };
}
