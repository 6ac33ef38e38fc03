/*
 * Robolectric tests of what the background service does with an incoming SMS. Each test first
 * stores Home, makes every media source playable, records each MediaPlayer created, and runs the
 * service's onCreate. Messages are injected through Radio. The tests then check the stored rows,
 * SendCode's text and highlighted buttons, the alarm notification, and the vibration and sound
 * that follow it later on the main looper. A last test checks that the boot broadcast starts the
 * service according to the stored toggle.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
	/**
	 * The only notification id the helpers below look up or cancel, so the service's alarm must be
	 * posted under it.
	 */
	static final int ALARM_NOTIFICATION = 135792468;
	/**
	 * Shadows of every MediaPlayer created during a test, filled by the create listener in the
	 * setup, so tests can count the players the service starts and read their state.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void serviceWithAStoredLocation() {
		firstRun();
		addLocation("Home", "6900000001", "1234");
		// Every media source reports a 500 ms duration and no preparation delay, so the shadow
		// players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Only onCreate runs; that is enough for incoming SMS in these tests to be stored and to
		// raise the alarm.
		Robolectric.buildService(BackgroundActivity.class).create();
	}

	@Test
	public void anAlarmFromAStoredNumberIsStoredShownAndRaisesNotificationThenVibrationAndSound() {
		SendCode screen = start(SendCode.class);
		// The +30 form of the stored 6900000001 still counts as Home's number, as the stored row
		// below shows.
		Radio.receive("+306900000001", "ALARM ZONE 2");

		// Radio stamps every PDU with SENT_AT, so the expected date is that instant formatted with
		// the default locale and time zone.
		String date = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault()).format(Radio.SENT_AT);
		DBAdapter db = new DBAdapter(app()).open();
		// Read without moveToFirst, so the returned cursor must already sit on its first row;
		// column 0 holds the date and column 1 the body.
		Cursor c = db.getMessages("6900000001", 20);
		assertEquals(date, c.getString(0));
		assertEquals("ALARM ZONE 2", c.getString(1));
		c.close();
		db.close();
		// SendCode, open while the SMS arrives, shows the date and body joined by " - " and
		// highlights the alarm button.
		assertEquals(date + " - ALARM ZONE 2", ((TextView) screen.findViewById(R.id.etSelectAlarm)).getText().toString());
		assertEquals(R.drawable.buttonstyles_highlight, background(screen, R.id.btnAlarm));

		Notification alarm = notification();
		assertNotNull(alarm);
		assertEquals(string(R.string.alarmOnText) + " Home", alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Right after the SMS only the notification is up; vibration and sound wait for delayed
		// tasks on the main looper.
		assertFalse(vibrator().isVibrating());
		assertTrue(players.isEmpty());

		// Running the main looper six seconds ahead releases them. The pattern gives no initial
		// wait, then three one-second pulses with half-second gaps, and exactly one player is
		// started.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertArrayEquals(new long[] {0, 1000, 500, 1000, 500, 1000}, vibrator().getPattern());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void greekAlarmAndPanicFormsRaiseTheNotificationOtherMessagesDoNot() {
		// A plain status report raises no notification.
		Radio.receive("6900000001", "STATUS OK");
		assertNull(notification());
		Radio.receive("6900000001", "ΣYNAΓEPMOΣ ZΩNH 1");
		assertNotNull(notification());
		// Cancelled between cases, so each assertNotNull sees only the notification the latest
		// message raised.
		cancelNotifications();
		Radio.receive("6900000001", "ΠANIKOΣ");
		assertNotNull(notification());
		cancelNotifications();
		Radio.receive("6900000001", "PANIC 3");
		assertNotNull(notification());
	}

	@Test
	public void anAlarmFromANumberTwoLocationsShareRaisesTheNotification() {
		addLocation("Shop", "6900000002", "5678");
		NumbersActivity numbers = start(NumbersActivity.class);
		// The edit dialog of the selected location sets its number to Shop's, which the screen
		// accepts, so two locations share 6900000002 when the alarm arrives.
		numbers.findViewById(R.id.updateNumberButton).performClick();
		AlertDialog edit = dialog();
		type(edit, R.id.editTextNumber, "6900000002");
		click(edit, AlertDialog.BUTTON_POSITIVE);

		Radio.receive("6900000002", "ALARM 1");
		assertNotNull(notification());
	}

	@Test
	public void messagesFromOtherNumbersAreIgnored() {
		// A number that matches no location leaves nothing stored and raises no notification.
		Radio.receive("+306900000002", "ALARM ZONE 1");

		DBAdapter db = new DBAdapter(app()).open();
		Cursor c = db.getMessages("", 20);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
		assertNull(notification());
	}

	@Test
	public void sendCodeLightsTheStatusTheLastMessageReports() {
		SendCode screen = start(SendCode.class);
		// Each pair is a body and the buttons it must leave highlighted; disarm reports must clear
		// all three. Each Greek word appears once in Greek letters and once with Latin look-alike
		// letters, and both forms must give the same result.
		String[][] cases = {
				{"ALARM 1", "alarm"}, {"FAULT ZONE 2", "fault"}, {"SYSTEM ARMED", "arm"}, {"DISARMED", ""},
				{"ΣΥΝΑΓΕΡΜΟΣ 1", "alarm"}, {"ΣYNAΓEPMOΣ 1", "alarm"}, {"ΣΦΑΛΜΑ 2", "fault"}, {"ΣΦAΛMA 2", "fault"},
				{"ΟΠΛΙΣΜΕΝΟΣ", "arm"}, {"OΠΛIΣMENOΣ", "arm"}, {"ΑΦΟΠΛΙΣΜΕΝΟΣ", ""}, {"AΦOΠΛIΣMENOΣ", ""}};
		for (String[] message : cases) {
			Radio.receive("6900000001", message[0]);
			// The highlighted buttons are joined into one string, so the check also fails when two
			// are lit, for example "alarmarm".
			String lit = (background(screen, R.id.btnAlarm) == R.drawable.buttonstyles_highlight ? "alarm" : "")
					+ (background(screen, R.id.btnFault) == R.drawable.buttonstyles_highlight ? "fault" : "")
					+ (background(screen, R.id.btnArm) == R.drawable.buttonstyles_highlight ? "arm" : "");
			assertEquals(message[0], message[1], lit);
		}
	}

	@Test
	public void bootStartsTheServiceOnlyWhenItsToggleIsOn() {
		// Cleared first so that only starts caused by the boot broadcast are seen.
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(BackgroundActivity.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// The first broadcast showed the toggle is on after firstRun; with it stored as OFF, the
		// same broadcast starts nothing.
		store(db -> db.updateServiceToggle("OFF"));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/**
	 * The drawable resource a button's background was inflated from, which tells the highlight
	 * style apart from the others.
	 */
	static int background(Activity screen, int button) {
		return shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId();
	}

	/**
	 * Null when no notification with ALARM_NOTIFICATION is showing.
	 */
	static Notification notification() {
		return shadowOf(notifications()).getNotification(ALARM_NOTIFICATION);
	}

	static void cancelNotifications() {
		notifications().cancel(ALARM_NOTIFICATION);
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
	}
}
