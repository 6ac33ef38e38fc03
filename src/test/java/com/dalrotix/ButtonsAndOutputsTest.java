/*
 * Robolectric tests that settings saved on the buttons and outputs screens are what SendCode later
 * sends or lists. All of them start with two stored locations and a running service. They use
 * SendCodeTest's send helper, which reads the resulting SMS as "destination: text". Button codes
 * are edited by picking positions 0 to 9 in a spinner. Credit settings go through their own
 * dialog, and output names through a spinner per location.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static com.dalrotix.SendCodeTest.select;
import static com.dalrotix.SendCodeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonsAndOutputsTest {
	static final String NUMBER = SendCodeTest.NUMBER;

	@Before
	public void twoLocations() {
		firstRun();
		addLocation("Home", NUMBER, "1234");
		addLocation("Shop", "6900000002", "5678");
		Robolectric.buildService(BackgroundActivity.class).create();
	}

	/**
	 * idle lets anything the selection queued, such as the spinner's item-selected callback, run
	 * before the caller reads the screen or clicks.
	 */
	static void choose(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		idle();
	}

	/**
	 * Uses toString of each item, so a spinner's contents compare as one list string such as [P1,
	 * Garage, P3, RELAY].
	 */
	static List<String> items(Adapter adapter) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	@Test
	public void buttonCodesAndCreditSettingsSetHereAreTheOnesSendCodeSends() {
		ButtonsActivity buttons = start(ButtonsActivity.class);
		// Position b gets code "80" + b + "0" (position 3 gives 8030), so every code is distinct
		// and shows which position it came from.
		for (int button = 0; button < 10; button++) {
			choose(buttons, R.id.spinnerEditButtons, button);
			buttons.findViewById(R.id.btnEditSelectedButton).performClick();
			AlertDialog edit = dialog();
			type(edit, R.id.etButtonCode, "80" + button + "0");
			click(edit, AlertDialog.BUTTON_POSITIVE);
			assertEquals(string(R.string.updateSuccessful), toast());
		}
		// Reopening position 3 shows its saved code; the dialog is then cancelled, so nothing
		// changes.
		choose(buttons, R.id.spinnerEditButtons, 3);
		buttons.findViewById(R.id.btnEditSelectedButton).performClick();
		assertEquals("8030", ((EditText) dialog().findViewById(R.id.etButtonCode)).getText().toString());
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);

		// The credit dialog takes the content to send and the provider number; reopening it shows
		// the saved provider number.
		buttons.findViewById(R.id.btnEditCreditSMS).performClick();
		AlertDialog credit = dialog();
		type(credit, R.id.etCreditMessageContent, "*111#");
		type(credit, R.id.etProviderNumber, "1500");
		click(credit, AlertDialog.BUTTON_POSITIVE);
		buttons.findViewById(R.id.btnEditCreditSMS).performClick();
		assertEquals("1500", ((EditText) dialog().findViewById(R.id.etProviderNumber)).getText().toString());

		SendCode screen = start(SendCode.class);
		// Position 0 is panic and position 1 silent panic; each sends only the button code
		// followed by CODE, without the location code 1234.
		assertEquals(NUMBER + ": 8000 CODE", send(screen, R.id.panicButton));
		assertEquals(NUMBER + ": 8010 CODE", send(screen, R.id.silentPanicButton));
		for (int sector = 0; sector < 4; sector++) {
			// Sector arm s uses position 2 + s and sector disarm position 6 + s: sector 0 gives
			// 8020 and 8060, sector 3 gives 8050 and 8090.
			assertEquals(NUMBER + ": 80" + (2 + sector) + "0 CODE", send(screen, R.id.btnSectorArm, select(R.id.sSectorArm, sector)));
			assertEquals(NUMBER + ": 80" + (6 + sector) + "0 CODE", send(screen, R.id.btnSectorDisarm, select(R.id.sSectorDisarm, sector)));
		}
		// The credit SMS is the location code, CREDIT, the content, a # and the provider number:
		// "1234 CREDIT " + "*111#" + "#" + "1500".
		assertEquals(NUMBER + ": 1234 CREDIT *111##1500", send(screen, R.id.creditButton));
	}

	@Test
	public void emptyCodesAndCreditSettingsAreRefused() {
		ButtonsActivity buttons = start(ButtonsActivity.class);
		// With nothing typed, the edit dialog for the selected button is refused with a toast.
		buttons.findViewById(R.id.btnEditSelectedButton).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.pleaseFillAllFields), toast());

		// Content without a provider number is refused as well.
		buttons.findViewById(R.id.btnEditCreditSMS).performClick();
		AlertDialog credit = dialog();
		type(credit, R.id.etCreditMessageContent, "*111#");
		click(credit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.pleaseFillAllFields), toast());

		SendCode screen = start(SendCode.class);
		// Nothing was saved above, so panic and credit send no SMS and send returns null.
		assertNull(send(screen, R.id.panicButton));
		assertNull(send(screen, R.id.creditButton));
	}

	@Test
	public void anOutputRenamedHereIsTheNameSendCodesOutputDialogsList() {
		OutputActivity outputs = start(OutputActivity.class);
		// Location 0 and output position 1; the rename dialog opens with the output's current
		// name, P2.
		choose(outputs, R.id.spinnerLocationInOutput, 0);
		choose(outputs, R.id.spinnerOutput, 1);
		outputs.findViewById(R.id.btnEditOutputs).performClick();
		AlertDialog rename = dialog();
		assertEquals("P2", ((EditText) rename.findViewById(R.id.etOutput)).getText().toString());
		type(rename, R.id.etOutput, "Garage");
		click(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.updateSuccessful), toast());

		// Renaming position 3 to an empty name leaves RELAY in place, as the list below shows.
		choose(outputs, R.id.spinnerOutput, 3);
		outputs.findViewById(R.id.btnEditOutputs).performClick();
		AlertDialog empty = dialog();
		type(empty, R.id.etOutput, "");
		click(empty, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[P1, Garage, P3, RELAY]", items(((Spinner) outputs.findViewById(R.id.spinnerOutput)).getAdapter()).toString());

		SendCode screen = start(SendCode.class);
		// Both output dialogs on SendCode list the renamed output; each is cancelled, so nothing
		// is sent.
		for (int button : new int[] {R.id.btnExitArm, R.id.btnExitDisarm}) {
			screen.findViewById(button).performClick();
			AlertDialog dialog = dialog();
			Spinner list = (Spinner) dialog.findViewById(button == R.id.btnExitArm ? R.id.sExitArm : R.id.sExitDisarm);
			assertEquals("[P1, Garage, P3, RELAY]", items(list.getAdapter()).toString());
			click(dialog, AlertDialog.BUTTON_NEGATIVE);
		}
		// The SMS still uses the output's fixed name P2, not the name given to it here.
		assertEquals(NUMBER + ": 1234 P2 ON", send(screen, R.id.btnExitArm, select(R.id.sExitArm, 1)));
	}
}
