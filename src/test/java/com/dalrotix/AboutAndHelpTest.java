/*
 * Robolectric tests of the About and Help screens, each run after a first-run password setup. The
 * About test reads the version name from the package manager, then checks both its expected value
 * and the text the screen shows. The Help test walks every section by name. It finds each
 * section's title view, title string and body through reflection on the generated R classes. It
 * then clicks each title twice to check the plus or minus prefix, the body's visibility, and the
 * starting vertical scale of the animation attached to the body.
 */
package com.dalrotix;

import static com.dalrotix.Phone.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutAndHelpTest {
	/**
	 * Each name builds resource names: "help" + name + "Title" for the title view and its string,
	 * and "help" + name for the body view, so every section here needs all three resources.
	 */
	static final String[] SECTIONS = {"GeneralInfo", "LoginCode", "Philosophy", "Navigation", "ChangeLanguage",
			"ModifyLocations", "NewSMS", "SoundAlarm", "Vibration", "LoginPassword", "MenuLocations", "SendOrders",
			"FourDigitCode", "SettingsForArmDisarm", "BalanceLeft", "OutputNames", "BackgroundService", "MenuAboutMe",
			"MenuHelp", "MenuExit"};

	@Test
	public void aboutShowsTheManifestsVersionName() throws Exception {
		firstRun();
		AboutActivity about = start(AboutActivity.class);

		String versionName = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		assertEquals("v1.0", "v" + versionName);
		assertEquals("v" + versionName, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
	}

	@Test
	public void tappingATitleOpensAndClosesItsTextWithASlide() throws Exception {
		firstRun();
		Help help = start(Help.class);
		for (String section : SECTIONS) {
			// getField throws NoSuchFieldException when a name built from SECTIONS has no
			// resource, which fails the test; getInt(null) works because the generated ids are
			// static fields.
			int titleId = R.id.class.getField("help" + section + "Title").getInt(null);
			String title = app().getString(R.string.class.getField("help" + section + "Title").getInt(null));
			TextView titleView = (TextView) help.findViewById(titleId);
			View body = help.findViewById(R.id.class.getField("help" + section).getInt(null));
			assertEquals("+ " + title, titleView.getText().toString());
			assertEquals(View.GONE, body.getVisibility());

			titleView.performClick();
			assertEquals("- " + title, titleView.getText().toString());
			assertEquals(View.VISIBLE, body.getVisibility());
			// The body's animation is the one this click just started; a starting scale of 0 means
			// it grows from nothing, as a slide down does.
			assertEquals(0f, startScaleY(body.getAnimation()), 0f);

			titleView.performClick();
			assertEquals("+ " + title, titleView.getText().toString());
			assertEquals(View.GONE, body.getVisibility());
			// Closing starts the other animation, which begins at full height (scale 1), and the
			// body is already GONE.
			assertEquals(1f, startScaleY(body.getAnimation()), 0f);
		}
	}

	/** How tall the animated text starts: 0 for a slide down, 1 for a slide up. */
	static float startScaleY(Animation slide) {
		// initialize must run before getTransformation; the sizes are arbitrary because only the
		// scale factor is read.
		slide.initialize(100, 100, 100, 100);
		slide.setStartTime(0);
		Transformation start = new Transformation();
		// With the start time and the current time both 0, the transformation is the animation's
		// first frame.
		slide.getTransformation(0, start);
		float[] values = new float[9];
		// The 3x3 matrix flattens into nine values, and MSCALE_Y picks out the vertical scale.
		start.getMatrix().getValues(values);
		return values[Matrix.MSCALE_Y];
	}
}
