/*
 * Robolectric tests of the locations screen: adding, editing and deleting locations through its
 * dialogs, and the checks it makes on input. Each test starts from a fresh first run, with the
 * screen open and no location stored. Helpers write messages straight through DBAdapter and count
 * them per number. This shows that editing a location's number moves its messages and that
 * deleting a location removes them.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumbersActivityTest {
	NumbersActivity screen;

	@Before
	public void locationsScreen() {
		firstRun();
		screen = start(NumbersActivity.class);
	}

	Spinner spinner() {
		return (Spinner) screen.findViewById(R.id.editAlarmSpinner);
	}

	/**
	 * One received message and one delivery confirmation (English and Greek) under the number, so
	 * both tables have a row to move or delete.
	 */
	static void storeMessages(String number) {
		DBAdapter db = new DBAdapter(app()).open();
		db.insertMessage("15/12/2026 - 10:00:00", number, "ARMED");
		db.insertMessageDelivered("15/12/2026 - 10:00:01", number, "Arm", "Οπλισμός");
		db.close();
	}

	/**
	 * Index 0 counts received messages and index 1 delivery confirmations, each capped at 20 by
	 * the query limit.
	 */
	static int[] messageCounts(String number) {
		DBAdapter db = new DBAdapter(app()).open();
		Cursor received = db.getMessages(number, 20);
		Cursor confirmed = db.getDeliveryConfirmationsEn(number, 20);
		int[] counts = {received.getCount(), confirmed.getCount()};
		received.close();
		confirmed.close();
		db.close();
		return counts;
	}

	@Test
	public void addEditAndDeleteALocationWithItsMessages() {
		addLocation(screen, "Home", "6900000001", "1234");
		assertEquals(string(R.string.newAlarmAdded), toast());
		addLocation(screen, "Shop", "6900000002", "5678");
		assertEquals(2, spinner().getCount());
		storeMessages("6900000001");

		// The edit dialog opens on the selected location, Home, filled with its stored name and
		// code.
		screen.findViewById(R.id.updateNumberButton).performClick();
		AlertDialog edit = dialog();
		assertEquals("Home", ((EditText) edit.findViewById(R.id.editTextAlarmName)).getText().toString());
		assertEquals("1234", ((EditText) edit.findViewById(R.id.editTextCode)).getText().toString());
		type(edit, R.id.editTextAlarmName, "House");
		type(edit, R.id.editTextNumber, "6900000009");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.updateSuccessful), toast());
		assertEquals("House", spinner().getSelectedItem());
		// Changing the number moved Home's message and confirmation to the new number and left
		// none under the old one.
		assertEquals(1, messageCounts("6900000009")[0]);
		assertEquals(1, messageCounts("6900000009")[1]);
		assertEquals(0, messageCounts("6900000001")[0]);

		// Deleting the selected location also deletes the messages stored under its number, and
		// the spinner moves on to the remaining Shop.
		screen.findViewById(R.id.deleteButton).performClick();
		AlertDialog delete = dialog();
		click(delete, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.locationDeletedSuccessfully), toast());
		assertEquals(1, spinner().getCount());
		assertEquals("Shop", spinner().getSelectedItem());
		assertEquals(0, messageCounts("6900000009")[0]);
		assertEquals(0, messageCounts("6900000009")[1]);
	}

	@Test
	public void aDeleteThatRemovesNothingSaysSo() {
		addLocation(screen, "Home", "6900000001", "1234");
		screen.findViewById(R.id.deleteButton).performClick();
		AlertDialog delete = dialog();
		// The location is deleted straight from the database after the dialog opens, so confirming
		// finds nothing to delete and the toast names the location.
		store(db -> db.deleteLocation("Home"));

		click(delete, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.problemDeleting) + " Home", toast());
	}

	@Test
	public void emptyFieldsShortCodesAndStoredNumbersAreRefused() {
		// An empty field is refused first, then a 3-digit code; a second location with an already
		// stored number is refused too, leaving one location.
		addLocation(screen, "Home", "", "1234");
		assertEquals(string(R.string.pleaseFillAllFields), toast());
		addLocation(screen, "Home", "6900000001", "123");
		assertEquals(string(R.string.codeNeedsToBe4Digits), toast());
		addLocation(screen, "Home", "6900000001", "1234");
		addLocation(screen, "Other", "6900000001", "4321");
		assertEquals(string(R.string.numberAlreadyExists), toast());
		assertEquals(1, spinner().getCount());
	}

	@Test
	public void editingToANameAlreadyUsedFails() {
		addLocation(screen, "Home", "6900000001", "1234");
		addLocation(screen, "Shop", "6900000002", "5678");

		screen.findViewById(R.id.updateNumberButton).performClick();
		AlertDialog edit = dialog();
		// Renaming to a name another location already has fails, and the toast joins updateFailed,
		// the name and alarmNameAlreadyExists.
		type(edit, R.id.editTextAlarmName, "Shop");
		click(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.updateFailed) + "Shop " + string(R.string.alarmNameAlreadyExists), toast());
		assertEquals(2, spinner().getAdapter().getCount());
	}

	@Test
	public void withoutLocationsEditAndDeleteGiveAToast() {
		// With no location stored, both buttons stop at a toast.
		screen.findViewById(R.id.updateNumberButton).performClick();
		assertEquals(string(R.string.noAlarmToEdit), toast());
		screen.findViewById(R.id.deleteButton).performClick();
		assertEquals(string(R.string.noAlarmToDelete), toast());
	}
}
