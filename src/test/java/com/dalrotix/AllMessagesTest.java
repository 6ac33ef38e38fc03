/*
 * Robolectric tests of the messages screen, which lists either received messages or delivery
 * confirmations for the location chosen in its spinner. The main test seeds two locations and runs
 * the service so incoming SMS are stored. It sends 21 messages to the first location and one to
 * the second, then confirms one delivery. It then checks the 20-row limit, newest-first order,
 * live refresh, switching between the two lists, and deleting with and without rows.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllMessagesTest {
	static final String NUMBER = SendCodeTest.NUMBER;

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lvMessages);
	}

	static String content(Activity screen, int row) {
		return ((SearchResults) list(screen).getAdapter().getItem(row)).getMessageContent();
	}

	/**
	 * Sends a command from SendCode, then fires the delivery intent that SMS carries with
	 * RESULT_OK, as the radio would; idle lets the app's receiver run before the test reads the
	 * list.
	 */
	static void confirmDelivery(Activity sendCode, int button) throws Exception {
		SendCodeTest.send(sendCode, button);
		lastSms().getDeliveryIntent().send(Activity.RESULT_OK);
		idle();
	}

	@Test
	public void showsTheLast20MessagesOrConfirmationsOfALocationRefreshesAndDeletes() throws Exception {
		firstRun();
		addLocation("Home", NUMBER, "1234");
		addLocation("Shop", "6900000002", "5678");
		// Created before the messages arrive, so it is running when the 21 messages below come in.
		Robolectric.buildService(BackgroundActivity.class).create();
		for (int i = 1; i <= 21; i++) {
			Radio.receive(NUMBER, "STATUS " + i);
		}
		Radio.receive("6900000002", "SHOP");
		Activity sendCode = start(SendCode.class);
		confirmDelivery(sendCode, R.id.armButton);

		AllMessages screen = start(AllMessages.class);
		// 21 messages went in but only 20 rows show, newest first: row 0 is STATUS 21 and row 19
		// is STATUS 2, so STATUS 1 is left out.
		assertEquals(20, list(screen).getAdapter().getCount());
		assertEquals("STATUS 21", content(screen, 0));
		assertEquals("STATUS 2", content(screen, 19));
		// getView checks that the adapter also binds the content into the row layout, not just
		// that it holds the item.
		View row = list(screen).getAdapter().getView(0, null, list(screen));
		assertEquals("STATUS 21", ((TextView) row.findViewById(R.id.tvMessageContent)).getText().toString());

		// A message that arrives while the screen is open appears at the top without restarting
		// the screen.
		Radio.receive("+306900000001", "STATUS 22");
		assertEquals("STATUS 22", content(screen, 0));

		// The confirmations list holds only the Arm confirmation from the one confirmed command,
		// shown by its English content.
		screen.findViewById(R.id.rbDeliveryConfirmations).performClick();
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("Arm", content(screen, 0));
		// A second confirmation while this list is shown adds a row at once.
		confirmDelivery(sendCode, R.id.statusButton);
		assertEquals(2, list(screen).getAdapter().getCount());

		// Confirming the dialog clears every confirmation; pressing delete again on the empty list
		// gives the noMessageToDelete toast.
		screen.findViewById(R.id.btnDeleteMessages).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(screen).getAdapter().getCount());
		screen.findViewById(R.id.btnDeleteMessages).performClick();
		assertEquals(string(R.string.noMessageToDelete), toast());

		// Deleting is per list: the received messages survived the earlier delete, and confirming
		// here clears them as well.
		screen.findViewById(R.id.rbReceivedMessages).performClick();
		screen.findViewById(R.id.btnDeleteMessages).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list(screen).getAdapter().getCount());

		// Position 1 of the location spinner is Shop, whose single message replaces Home's now
		// empty list.
		ButtonsAndOutputsTest.choose(screen, R.id.messageAlarmSpinner, 1);
		assertEquals("SHOP", content(screen, 0));
	}

	@Test
	public void withoutALocationDeleteGivesAToast() {
		firstRun();
		AllMessages screen = start(AllMessages.class);

		// firstRun stores no location, so delete stops at a toast.
		screen.findViewById(R.id.btnDeleteMessages).performClick();
		assertEquals(string(R.string.noAlarmFoundPleaseAddAnAlarm), toast());
	}
}
