/*
 * Robolectric tests that drive the settings screen's toggles and dialogs, then check three things:
 * the toast shown, the value read back through DBAdapter, and the effect on other parts of the app
 * (alarm silence, the splash login, the background service, password rules and the language).
 * Every test starts from a screen created after firstRun. At that point the service toggle is
 * checked and English is the selected language.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Recreated before every test by settingsScreen, so no test sees another test's clicks.
	 */
	SettingsActivity screen;

	@Before
	public void settingsScreen() {
		// Must run before start so the stored settings exist when the screen builds its toggles.
		firstRun();
		screen = start(SettingsActivity.class);
	}

	/**
	 * Casts without checking, so an id that is not a ToggleButton fails with ClassCastException.
	 */
	ToggleButton toggle(int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	@Test
	public void soundAndVibrationOffSilenceTheAlarm() {
		toggle(R.id.toggleNotificationSound).performClick();
		assertEquals(string(R.string.notificationSoundTurnedOff), toast());
		toggle(R.id.toggleVibration).performClick();
		assertEquals(string(R.string.vibrationTurnedOff), toast());
		assertEquals("OFF", stored(DBAdapter::getNotificationSoundState));
		assertEquals("OFF", stored(DBAdapter::getVibrationState));
		// A one-element array lets the lambda below count, since a captured local must be
		// effectively final.
		int[] players = {0};
		// Counts every MediaPlayer created from here on; a count of zero at the end means no sound
		// was prepared for the alarm.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		// The number here matches the sender used by Radio.receive below, so the message comes
		// from a known location.
		addLocation("Home", "6900000001", "1234");
		Robolectric.buildService(BackgroundActivity.class).create();

		Radio.receive("6900000001", "ALARM 1");
		// Advances the main looper six seconds so any delayed sound or vibration would already
		// have begun before the checks.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(BackgroundActivityTest.vibrator().isVibrating());
		assertEquals(0, players[0]);
	}

	@Test
	public void passwordOffSkipsTheLogin() {
		// A single click turns the password requirement off, since it starts ON.
		toggle(R.id.toggleRequirePassword).performClick();
		assertEquals(string(R.string.loginPasswordTurnedOff), toast());

		// A fresh Splash now opens SendCode with no login dialog.
		Robolectric.buildActivity(Splash.class).setup();
		assertStarted(SendCode.class);
	}

	@Test
	public void serviceOffAsksFirstAndIsThenStoppedWhenTheAppIsLeft() {
		assertTrue(toggle(R.id.toggleServiceOnOff).isChecked());
		toggle(R.id.toggleServiceOnOff).performClick();
		// Cancelling the confirmation leaves both the toggle and the stored value at ON.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(toggle(R.id.toggleServiceOnOff).isChecked());
		assertEquals("ON", stored(DBAdapter::getService));

		toggle(R.id.toggleServiceOnOff).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.serviceTurnedOff), toast());
		assertEquals("OFF", stored(DBAdapter::getService));
		// A second instance shows the toggle unchecked, so its state comes from storage when the
		// screen is created.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertFalse(((ToggleButton) settings.get().findViewById(R.id.toggleServiceOnOff)).isChecked());
		// Leaving the app (focus lost, pause, stop) with the service OFF is what stops
		// BackgroundActivity.
		settings.windowFocusChanged(false).pause().stop();
		assertEquals(BackgroundActivity.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		// Empties the started-service queue so the next check sees only the start caused by
		// turning the service back on.
		shadowOf(app()).clearStartedServices();
		// Turning the service on asks nothing: it is stored as ON and started at once.
		toggle(R.id.toggleServiceOnOff).performClick();
		assertEquals("ON", stored(DBAdapter::getService));
		assertEquals(BackgroundActivity.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Opens the change-password dialog, fills the old, new and confirm fields in that order, and
	 * confirms.
	 */
	void changePassword(String old, String fresh, String confirm) {
		screen.findViewById(R.id.btnChangePassword).performClick();
		AlertDialog dialog = dialog();
		type(dialog, R.id.oldPasswordText, old);
		type(dialog, R.id.newPassText, fresh);
		type(dialog, R.id.newPassConfirmText, confirm);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void changePasswordNeedsTheOldOneAndAConfirmedNewOneOf4OrMore() {
		// A snapshot taken here proves that the three rejected attempts below leave the stored
		// password unchanged.
		String before = stored(DBAdapter::getPassword);
		changePassword("wrong", "abcd", "abcd");
		assertEquals(string(R.string.incorrectOldPassword), toast());
		// "abc" has 3 characters, one short of the minimum of 4.
		changePassword(PASSWORD, "abc", "abc");
		assertEquals(string(R.string.shortPassword), toast());
		changePassword(PASSWORD, "abcd", "abce");
		assertEquals(string(R.string.newPasswordsDoNotMatch), toast());
		assertEquals(before, stored(DBAdapter::getPassword));

		changePassword(PASSWORD, "abcd", "abcd");
		assertEquals(string(R.string.passwordChangedSuccessfully), toast());
		// The stored value never holds the new password as plain text.
		assertFalse(stored(DBAdapter::getPassword).contains("abcd"));
		// After the change the first-run PASSWORD is no longer accepted as the old one, but "abcd"
		// is.
		changePassword(PASSWORD, "wxyz", "wxyz");
		assertEquals(string(R.string.incorrectOldPassword), toast());
		changePassword("abcd", "wxyz", "wxyz");
		assertEquals(string(R.string.passwordChangedSuccessfully), toast());
	}

	@Test
	public void greekIsStoredAndReopensSettingsInGreekWithGreekConfirmations() throws Exception {
		// Creates a delivery confirmation while the language is still English. Later it is shown
		// in Greek, so its text is picked by the current language at display time.
		addLocation("Home", SendCodeTest.NUMBER, "1234");
		Robolectric.buildService(BackgroundActivity.class).create();
		AllMessagesTest.confirmDelivery(start(SendCode.class), R.id.disarmButton);

		screen.findViewById(R.id.btnChangeLanguage).performClick();
		AlertDialog dialog = dialog();
		// English is preselected from the stored language.
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbEnglish)).isChecked());
		((RadioButton) dialog.findViewById(R.id.rbGreek)).setChecked(true);
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("gr", stored(DBAdapter::getLanguage));
		// Choosing a language finishes the screen and starts a new SettingsActivity, which is the
		// intent that nextStarted returns.
		assertTrue(screen.isFinishing());
		assertEquals("Η γλώσσα άλλαξε.", toast());
		Intent reopen = nextStarted();
		assertEquals(SettingsActivity.class.getName(), reopen.getComponent().getClassName());
		// Built from the reopen intent so the new screen is created under the stored Greek
		// setting.
		Activity greek = Robolectric.buildActivity(SettingsActivity.class, reopen).setup().get();
		assertEquals("Ρυθμίσεις", greek.getTitle().toString());

		AllMessages messages = start(AllMessages.class);
		messages.findViewById(R.id.rbDeliveryConfirmations).performClick();
		assertEquals("Αφοπλισμός", AllMessagesTest.content(messages, 0));
	}
}
