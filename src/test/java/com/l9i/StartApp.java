package com.l9i;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * README's start command (not a test): starts the stand-in web server, points the proxy setting
 * at it, launches the app under Robolectric as the launcher intent does (the App application,
 * then MainActivity) and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static void main(String[] args) throws Exception {
		// StandInServer.start() returns the port it listens on; the server is started before the
		// Robolectric run so the app finds it as soon as MainActivity comes up.
		System.out.println("stand-in web server on 127.0.0.1:" + StandInServer.start());
		Result result = JUnitCore.runClasses(StartApp.class);
		// Only failure traces are printed; the exit code (0 when launch() passed, 1 otherwise) is
		// what a calling script sees.
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.l9i");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("screen: " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Buttons and EditTexts extend TextView, so they are listed too; a hidden TextView is
		// skipped, but the check is not applied to ViewGroups, so children of a hidden group are
		// still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			String type = view.getClass().getSimpleName();
			System.out.println(indent + type + ": \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The indent is passed on unchanged, so the output is a flat depth-first list
				// rather than a tree.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
