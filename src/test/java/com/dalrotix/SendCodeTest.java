/*
 * Robolectric tests of the SendCode screen's commands and the SMS each sends for the stored
 * location Home. The send helper taps a button and lets a Fill lambda fill the dialog that opens.
 * It confirms the dialog and reads back what SmsManager recorded, returning null when no SMS went
 * out. Tests cover sending through the running service, and from the screen itself when the
 * service toggle is off. They also cover refusals with toasts, and delivery reports stored in
 * English and Greek.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendCodeTest {
	/**
	 * Written with the + prefix, so every sent SMS must carry this exact destination;
	 * ButtonsAndOutputsTest and AllMessagesTest reuse it.
	 */
	static final String NUMBER = "+306900000001";

	@Before
	public void homeWithItsButtonCodes() {
		firstRun();
		addLocation("Home", NUMBER, "1234");
	}

	/**
	 * Stores code "90" + b + "0" for positions 0 to 9 (position 2 gives 9020) and Home's credit
	 * settings, straight through DBAdapter.
	 */
	static void storeButtonCodes() {
		DBAdapter db = new DBAdapter(app()).open();
		for (int button = 0; button < 10; button++) {
			db.updateLocationButton("Home", String.valueOf(button), "90" + button + "0");
		}
		db.updateCreditCodes("Home", "*111#", "1500");
		db.close();
	}

	/** Taps a command button, lets the test fill its dialog, confirms, and returns the SMS sent. */
	static String send(Activity screen, int button, Fill fill) {
		// Clearing first means a null lastSms below can only mean this tap sent nothing.
		clearSms();
		screen.findViewById(button).performClick();
		AlertDialog dialog = dialog();
		fill.in(dialog);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Gives results such as "+306900000001: 1234 ON".
		return lastSms() == null ? null : lastSms().getDestinationAddress() + ": " + lastSms().getText();
	}

	static String send(Activity screen, int button) {
		return send(screen, button, d -> { });
	}

	/**
	 * A Fill that picks an item in the dialog's spinner before the dialog is confirmed.
	 */
	static Fill select(int spinner, int position) {
		return d -> ((Spinner) d.findViewById(spinner)).setSelection(position);
	}

	interface Fill {
		void in(AlertDialog dialog);
	}

	@Test
	public void withTheServiceOnEveryCommandGoesThroughTheService() {
		storeButtonCodes();
		SendCode screen = start(SendCode.class);
		// Before the service exists, with the toggle still on, the screen sends nothing.
		assertNull("no service, no SMS", send(screen, R.id.armButton));

		Robolectric.buildService(BackgroundActivity.class).create();
		// Arm, disarm and status send the location code with ON, OFF or nothing; the four-digit
		// button sends the typed code with CODE instead of the location code.
		assertEquals(NUMBER + ": 1234 ON", send(screen, R.id.armButton));
		assertEquals(NUMBER + ": 1234 OFF", send(screen, R.id.disarmButton));
		assertEquals(NUMBER + ": 1234", send(screen, R.id.statusButton));
		assertEquals(NUMBER + ": 4321 CODE", send(screen, R.id.fourDigitCodeButton, d -> type(d, R.id.etFourDigitCode, "4321")));
		// Outputs send the fixed name at the chosen position, with ON from the arm dialog and OFF
		// from the disarm dialog: position 1 is P2 and position 3 is RELAY.
		assertEquals(NUMBER + ": 1234 P2 ON", send(screen, R.id.btnExitArm, select(R.id.sExitArm, 1)));
		assertEquals(NUMBER + ": 1234 RELAY OFF", send(screen, R.id.btnExitDisarm, select(R.id.sExitDisarm, 3)));
		assertEquals(NUMBER + ": 1234 CREDIT *111##1500", send(screen, R.id.creditButton));
		assertEquals(NUMBER + ": 9000 CODE", send(screen, R.id.panicButton));
		assertEquals(NUMBER + ": 9010 CODE", send(screen, R.id.silentPanicButton));
		// Sector arm positions 0 to 3 use button codes 2 to 5, and sector disarm position 3 uses
		// button 9.
		List<String> sectors = Arrays.asList("9020", "9030", "9040", "9050");
		for (int i = 0; i < 4; i++) {
			assertEquals(NUMBER + ": " + sectors.get(i) + " CODE", send(screen, R.id.btnSectorArm, select(R.id.sSectorArm, i)));
		}
		assertEquals(NUMBER + ": 9090 CODE", send(screen, R.id.btnSectorDisarm, select(R.id.sSectorDisarm, 3)));
	}

	@Test
	public void withTheServiceOffSendCodeSendsItself() {
		// With the toggle OFF the screen sends the SMS itself, with no service built.
		store(db -> db.updateServiceToggle("OFF"));
		SendCode screen = start(SendCode.class);

		assertEquals(NUMBER + ": 1234 ON", send(screen, R.id.armButton));
	}

	@Test
	public void missingOrWrongCodesGiveAToastAndSendNothing() {
		Robolectric.buildService(BackgroundActivity.class).create();
		SendCode screen = start(SendCode.class);

		// A 3-digit code is refused before any SMS goes out.
		assertNull(send(screen, R.id.fourDigitCodeButton, d -> type(d, R.id.etFourDigitCode, "123")));
		assertEquals(string(R.string.codeMustHave4Digits), toast());
		// Without credit settings the credit button is refused; after they are inserted, a newly
		// started SendCode sends with them.
		assertNull(send(screen, R.id.creditButton));
		assertEquals(string(R.string.noCreditCodeFoundPleaseAddCreditCode), toast());
		store(db -> assertTrue(db.insertCreditCodes("Home", "*111#", "1500")));
		assertEquals(NUMBER + ": 1234 CREDIT *111##1500", send(start(SendCode.class), R.id.creditButton));
		// Without stored button codes these buttons all give the same toast; resetting toasts each
		// time shows that each button raised its own.
		for (int button : new int[] {R.id.panicButton, R.id.silentPanicButton, R.id.btnSectorArm, R.id.btnSectorDisarm}) {
			ShadowToast.reset();
			assertNull(send(screen, button));
			assertEquals(string(R.string.codeLengthIsSmallerThanFour), toast());
		}
	}

	@Test
	public void withoutALocationEveryCommandGivesAToast() {
		// With Home deleted, a command only gives a toast.
		store(db -> db.deleteLocation("Home"));
		SendCode screen = start(SendCode.class);

		screen.findViewById(R.id.armButton).performClick();
		idle();
		assertEquals(string(R.string.noAlarmFoundPleaseAddAnAlarm), toast());
	}

	@Test
	public void deliveryThroughTheServiceIsConfirmedAndStored() throws Exception {
		Robolectric.buildService(BackgroundActivity.class).create();
		SendCode screen = start(SendCode.class);
		send(screen, R.id.armButton);

		// A delivery of a command sent through the service is stored as Arm with its Greek name.
		assertDelivery("Arm", "Οπλισμός");
	}

	@Test
	public void deliveryWithTheServiceOffIsConfirmedAndStoredBySendCode() throws Exception {
		store(db -> db.updateServiceToggle("OFF"));
		SendCode screen = start(SendCode.class);
		send(screen, R.id.statusButton);

		// With the service off, SendCode itself stores the Status confirmation.
		assertDelivery("Status", "Κατάσταση");
	}

	/** The radio reports the last SMS delivered, then not delivered. */
	static void assertDelivery(String en, String gr) throws Exception {
		// The delivery PendingIntent is sent with RESULT_OK as the radio would; idle lets the
		// app's receiver show the toast and store the row.
		lastSms().getDeliveryIntent().send(Activity.RESULT_OK);
		idle();
		assertEquals(string(R.string.smsDelivered), toast());
		DBAdapter db = new DBAdapter(app()).open();
		// Exactly one row is stored, under the number as sent, with a dd/MM/yyyy - HH:mm:ss date;
		// getString is called without moveToFirst, so the cursor must already be on its row.
		Cursor c = db.getDeliveryConfirmationsEn(NUMBER, 20);
		assertEquals(1, c.getCount());
		assertEquals(en, c.getString(c.getColumnIndex("MessageDeliveredContentEn")));
		assertTrue(c.getString(c.getColumnIndex("MessageDeliveredDate")).matches("\\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d:\\d\\d"));
		c.close();
		c = db.getDeliveryConfirmationsGr(NUMBER, 20);
		assertEquals(gr, c.getString(c.getColumnIndex("MessageDeliveredContentGr")));
		c.close();
		db.close();

		// A canceled result only gives a toast, compared here to a fixed English text rather than
		// a resource.
		lastSms().getDeliveryIntent().send(Activity.RESULT_CANCELED);
		idle();
		assertEquals("SMS not delivered", toast());
	}
}
