/*
 * Robolectric tests for Splash as the entry point. On a first run it creates the password through
 * a dialog. On later runs it asks for that password unless the login requirement is OFF. It also
 * opens a database left by schema version 5. Every path ends either by starting SendCode or by
 * finishing without starting anything.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void firstRunStartsServiceWritesDefaultsAndStoresThePassword() {
		// No firstRun here, so Splash sees an empty install.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		// The service is started before the password dialog is answered.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(BackgroundActivity.class.getName(), service.getComponent().getClassName());
		AlertDialog dialog = dialog();
		type(dialog, R.id.passwordText, "secret");
		type(dialog, R.id.confirmPasswordText, "secret");
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertStarted(SendCode.class);
		assertTrue(splash.isFinishing());
		// The chosen password is not kept as plain text.
		assertFalse(stored(DBAdapter::getPassword).contains("secret"));
		// The first run writes these defaults: English, service ON and login required.
		assertEquals("en", stored(DBAdapter::getLanguage));
		assertEquals("ON", stored(DBAdapter::getService));
		assertEquals("ON", stored(DBAdapter::getRequiredLoginPasswordState));
	}

	@Test
	public void firstRunAsksAgainOnMismatchOrShortPasswordAndCancelCloses() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog first = dialog();
		type(first, R.id.passwordText, "secret");
		type(first, R.id.confirmPasswordText, "secreT");
		// "secreT" differs only in case, which is still a mismatch.
		click(first, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Passwords do not match! Please try again.", toast());

		AlertDialog second = dialog();
		// Each failure shows a new dialog rather than reusing the one already filled.
		assertNotSame(first, second);
		type(second, R.id.passwordText, "abc");
		type(second, R.id.confirmPasswordText, "abc");
		click(second, AlertDialog.BUTTON_POSITIVE);
		// Three characters fall below the minimum of four.
		assertEquals("Short password! Please enter a password with 4 or more characters.", toast());

		AlertDialog third = dialog();
		assertNotSame(second, third);
		// Cancelling finishes Splash and starts nothing.
		click(third, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertEquals(null, nextStarted());
	}

	@Test
	public void loginAsksForThePasswordAndAppliesTheStoredLanguage() {
		firstRun();
		// The language is stored before Splash is created, so its strings already resolve in
		// Greek.
		store(db -> db.updateLanguage("gr"));

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("Αποστολή εντολής", splash.getString(R.string.title_activity_send_code));
		AlertDialog login = dialog();
		type(login, R.id.loginPasswordText, "wrong");
		click(login, AlertDialog.BUTTON_POSITIVE);
		assertEquals(splash.getString(R.string.wrongPasswordPleaseTryAgain), toast());
		// A wrong password starts nothing and shows a fresh login dialog.
		assertEquals(null, nextStarted());

		AlertDialog again = dialog();
		assertNotSame(login, again);
		type(again, R.id.loginPasswordText, PASSWORD);
		click(again, AlertDialog.BUTTON_POSITIVE);
		assertStarted(SendCode.class);
	}

	@Test
	public void withoutRequiredPasswordGoesStraightToSendCode() {
		firstRun();
		store(db -> db.updateRequiredLoginPassword("OFF"));

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertStarted(SendCode.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void anUpdateFromVersion5KeepsTheSettingsAndThePassword() {
		// Writes an old-format database at the path DBAdapter opens, so the app finds it as
		// existing data.
		File file = app().getDatabasePath(DBAdapter.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The old settings table has no vibration column, yet vibration is expected to read ON
		// after the upgrade.
		old.execSQL("CREATE TABLE MySettingsTable (NotificationSoundToggle TEXT NOT NULL, ServiceToggle TEXT NOT NULL)");
		old.execSQL("INSERT INTO MySettingsTable VALUES ('OFF', 'OFF')");
		old.execSQL("CREATE TABLE MyUser (UserPass TEXT NOT NULL)");
		old.execSQL("INSERT INTO MyUser VALUES ('secret')");
		old.execSQL("CREATE TABLE MyLanguageTable (MyLanguage TEXT)");
		// Version 5 makes the next open upgrade from that version.
		old.setVersion(5);
		old.close();
		// With this preference set, a login dialog is expected below rather than the first-run
		// password dialog.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("firstTime", true).commit();

		Robolectric.buildActivity(Splash.class).setup();
		AlertDialog login = dialog();
		type(login, R.id.loginPasswordText, "secret");
		click(login, AlertDialog.BUTTON_POSITIVE);
		assertStarted(SendCode.class);
		assertEquals("OFF", stored(DBAdapter::getNotificationSoundState));
		assertEquals("OFF", stored(DBAdapter::getService));
		assertEquals("ON", stored(DBAdapter::getVibrationState));
		// The plain "secret" still logs in, yet the stored value no longer contains it, so the
		// upgrade converts the old password.
		assertFalse(stored(DBAdapter::getPassword).contains("secret"));
	}
}
