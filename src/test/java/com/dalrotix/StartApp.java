/*
 * Resolves the launcher activity from the package manager, starts it with the real Application,
 * and prints the visible texts of its window and any dialog it shows.
 */
package com.dalrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, kept out of the default test run: starts the manifest's launcher
 * activity as Android does, with the app's own Application, and prints what its first screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs posted work so a dialog shown after a post is already visible.
		shadowOf(activity.getMainLooper()).idle();

		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Screen: " + launcher.getSimpleName() + " - " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
		// Null when no dialog was ever shown; a dismissed one is skipped by the isShowing check.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	/**
	 * Skips an invisible view and its whole subtree. Empty text prints the hint in parentheses,
	 * and a view with no hint prints "(null)". Children keep the same indent, so the output is
	 * flat.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
