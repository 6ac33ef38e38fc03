/*
 * Robolectric tests run against every screen in MENU after a first run with one stored location.
 * The menu test opens each screen once per menu item and builds its options menu into a RoboMenu.
 * It selects the item, then checks whether another screen was started and whether the current one
 * finished. The other tests press Back on each screen, and leave each screen either by stopping it
 * or by a screen-on broadcast. They check that the service is stopped according to the stored
 * toggle.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** What every screen shares: the options menu, Back, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** The screens in the order of R.array.items; its ninth entry is Exit. */
	static final Class<?>[] MENU = {SendCode.class, OutputActivity.class, ButtonsActivity.class, NumbersActivity.class,
			AllMessages.class, SettingsActivity.class, AboutActivity.class, Help.class};

	@Before
	public void installed() {
		firstRun();
		addLocation("Home", "6900000001", "1234");
	}

	static Activity open(Class<?> screen) {
		return start(screen.asSubclass(Activity.class));
	}

	@Test
	public void everyMenuOpensEachOtherScreenAndExitAsksFirst() {
		// The titles must match MENU's order exactly, because the loop below uses a title's index
		// as the index into MENU.
		String[] items = app().getResources().getStringArray(R.array.items);
		assertArrayEquals(new String[] {"Send code", "Outputs", "Buttons", "Locations", "Messages", "Settings", "About",
				"Help", "Exit"}, items);
		for (Class<?> screen : MENU) {
			// Runs up to MENU.length inclusive, so the extra last index is Exit.
			for (int item = 0; item <= MENU.length; item++) {
				Activity activity = open(screen);
				RoboMenu menu = new RoboMenu(activity);
				activity.onCreateOptionsMenu(menu);
				assertEquals(items[item], menu.getItem(item).getTitle().toString());
				activity.onOptionsItemSelected(menu.getItem(item));
				idle();
				String where = screen.getSimpleName() + " item " + item;
				if (item == MENU.length) {
					// Exit finishes the screen only after its dialog is confirmed, and starts no
					// other screen.
					assertFalse(where, activity.isFinishing());
					click(dialog(), AlertDialog.BUTTON_POSITIVE);
					assertTrue(where, activity.isFinishing());
					assertNull(where, nextStarted());
				} else if (MENU[item] == screen) {
					assertFalse(where, activity.isFinishing());
					assertNull(where, nextStarted());
				} else {
					// Any other item starts that screen and finishes this one.
					assertStarted(MENU[item]);
					assertTrue(where, activity.isFinishing());
				}
			}
		}
	}

	@Test
	public void backGoesToSendCodeWhichAsksBeforeClosing() {
		for (Class<?> screen : MENU) {
			Activity activity = open(screen);
			activity.onBackPressed();
			idle();
			// Every other screen goes to SendCode on Back; SendCode asks first, stays open when
			// the question is declined, and finishes once it is confirmed.
			if (screen == SendCode.class) {
				assertNull(nextStarted());
				click(dialog(), AlertDialog.BUTTON_NEGATIVE);
				assertFalse(activity.isFinishing());
				activity.onBackPressed();
				click(dialog(), AlertDialog.BUTTON_POSITIVE);
			} else {
				assertStarted(SendCode.class);
			}
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}

	@Test
	public void leavingTheAppFinishesTheScreenAndStopsTheServiceWhenItsToggleIsOff() {
		// Both toggle values run through every screen: with ON no stop is recorded, and with OFF
		// the service is stopped each time a screen is left.
		for (String toggle : new String[] {"ON", "OFF"}) {
			store(db -> db.updateServiceToggle(toggle));
			for (Class<?> screen : MENU) {
				String where = screen.getSimpleName() + " service " + toggle;
				ActivityController<? extends Activity> left = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
				// Focus loss, then pause and stop, stand for the user leaving the app; the screen
				// must finish itself.
				left.windowFocusChanged(false).pause().stop();
				assertTrue(where, left.get().isFinishing());
				assertStopped(where, toggle);

				Activity screenOn = open(screen);
				// A screen-on broadcast also finishes the open screen and follows the same toggle
				// rule for the service.
				app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
				idle();
				assertTrue(where, screenOn.isFinishing());
				assertStopped(where, toggle);
			}
		}
	}

	static void assertStopped(String where, String toggle) {
		// getNextStoppedService consumes the recorded stop, so each call sees only the stops since
		// the previous check.
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(where, toggle.equals("OFF") ? BackgroundActivity.class.getName() : null,
				stopped == null ? null : stopped.getComponent().getClassName());
	}
}
