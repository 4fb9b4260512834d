/*
 * Launches the app with AppTestBase.startApp. It prints the name of the section the action bar has
 * selected, then walks the main content view depth first. Each visible, non-empty text is printed,
 * indented by two spaces.
 */
package in.evnenia.boxofficeindia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: runs the app as its users do, from SplashActivity to MainActivity,
 * with the web stand-in, and prints what the screen shows. Not part of the test run.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startApp();
		System.out.println("Section: " + MainActivity.SECTIONS[
				main.getSupportActionBar().getSelectedNavigationIndex()]);
		print(main.findViewById(R.id.content_frame));
	}

	private static void print(View view) {
		// Skipping a view that isn't visible also skips its whole subtree, so children of a hidden
		// parent are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
