/*
 * Static helpers shared by all the test classes, each driving the app through Robolectric on the
 * main looper. Most helpers end by idling the main looper, so posted work, dialogs and toasts are
 * in place before the next step reads them. firstRun is called first in every test's setup.
 * addLocation and start then build activities, dialog() fetches the newest dialog, and store and
 * stored reach the database directly.
 */
package com.dalrotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;
import java.util.function.Function;

/** What the tests do as the user and the phone would: start screens, answer dialogs, read what shows. */
final class Phone {
	/**
	 * Typed into both fields of the new-password dialog, so every first run sets this password.
	 */
	static final String PASSWORD = "1234";

	private Phone() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first start, through Splash's new-password dialog. */
	static void firstRun() {
		// setup takes the splash through create, start and resume, which shows the dialog;
		// clearStarted at the end drops what the splash started, so later assertStarted calls see
		// only what the test causes.
		Robolectric.buildActivity(Splash.class).setup();
		AlertDialog dialog = dialog();
		type(dialog, R.id.passwordText, PASSWORD);
		type(dialog, R.id.confirmPasswordText, PASSWORD);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		clearStarted();
	}

	/** Adds a location through the Locations screen's add dialog. */
	static void addLocation(String name, String number, String code) {
		ActivityController<NumbersActivity> numbers = Robolectric.buildActivity(NumbersActivity.class).setup();
		addLocation(numbers.get(), name, number, code);
		// The temporary screen is taken down and the activities it started are forgotten, so each
		// call leaves no open screen behind.
		numbers.pause().stop().destroy();
		clearStarted();
	}

	static void addLocation(NumbersActivity numbers, String name, String number, String code) {
		numbers.findViewById(R.id.addNumberButton).performClick();
		AlertDialog dialog = dialog();
		type(dialog, R.id.editTextAlarmName, name);
		type(dialog, R.id.editTextNumber, number);
		type(dialog, R.id.editTextCode, code);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup takes the activity to resumed; idle then runs the work it posted.
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	static AlertDialog dialog() {
		// Idling first lets a dialog shown from a posted task appear; if no new dialog opened, the
		// older latest one comes back.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void click(AlertDialog dialog, int which) {
		// getButton works only on a dialog that has been shown, which every dialog fetched through
		// dialog() has been.
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Null when no toast has been shown.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return app().getString(id);
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static void assertStarted(Class<?> screen) {
		Intent next = nextStarted();
		// A missing start compares as null, so the test fails with the expected class name instead
		// of a NullPointerException.
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
	}

	static void clearStarted() {
		shadowOf(app()).clearNextStartedActivities();
	}

	static ShadowSmsManager.TextSmsParams lastSms() {
		// Null when nothing has been sent since clearSms, which is how SendCodeTest.send reports
		// that no SMS went out.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	static void clearSms() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Changes the stored data through the app's own DBAdapter. */
	static void store(Consumer<DBAdapter> change) {
		DBAdapter db = new DBAdapter(app()).open();
		change.accept(db);
		db.close();
	}

	/** A stored setting, read as the app reads it. */
	static String stored(Function<DBAdapter, Cursor> setting) {
		DBAdapter db = new DBAdapter(app()).open();
		// last closes the cursor before the adapter itself is closed.
		String value = last(setting.apply(db));
		db.close();
		return value;
	}

	/** The last row's value of the first column, as the app reads its settings. */
	static String last(Cursor c) {
		String value = null;
		// Walks every row and keeps the last, so an empty cursor gives null.
		while (c.moveToNext()) {
			value = c.getString(0);
		}
		c.close();
		return value;
	}
}
