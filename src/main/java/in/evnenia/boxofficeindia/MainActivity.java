/*
 * Hosts the app's sections. The action bar shows SECTIONS as a drop-down list, and each pick
 * replaces the fragment in content_frame with a new one built by newSection. Saved items live in
 * the SynchronizedSavedList singleton. onCreate fills that list from the saved_list cache, and
 * onStop writes a copy back, so saves outlast the process. onStart and onStop also report the
 * screen to EasyTracker.
 */
package in.evnenia.boxofficeindia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.categories.Collections;
import in.evnenia.boxofficeindia.categories.Events;
import in.evnenia.boxofficeindia.categories.Features;
import in.evnenia.boxofficeindia.categories.Home;
import in.evnenia.boxofficeindia.categories.Interviews;
import in.evnenia.boxofficeindia.categories.Latest;
import in.evnenia.boxofficeindia.categories.Magazines;
import in.evnenia.boxofficeindia.categories.News;
import in.evnenia.boxofficeindia.categories.NextAttraction;
import in.evnenia.boxofficeindia.categories.Reviews;
import in.evnenia.boxofficeindia.categories.Saved;
import in.evnenia.boxofficeindia.categories.Trac;
import in.evnenia.boxofficeindia.categories.Videos;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

/**
 * The main screen: the action bar's list navigation picks a section, whose fragment fills the
 * content frame. Home is shown first.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {

	/** True when the app starts: Home then fetches the weekly collections once. */
	public static boolean isUpdateHomeCollections = true;

	/** Index i here is paired with branch i in newSection. */
	public static final String[] SECTIONS = new String[] {
			"Home", "Latest", "News", "Reviews", "Interviews", "Features", "Events",
			"Collections", "Trade Trac", "Next Attraction", "Videos", "Magazines", "Saved",
	};

	/** The cache name of the saved list. */
	private static final String SAVED_LIST = "saved_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Read back only into an empty list, so a recreated screen adds nothing twice.
		ArrayList<RSSItem> saved = Util.ReadSettings(this, SAVED_LIST);
		if (saved != null && SynchronizedSavedList.getInstance().size() == 0) {
			SynchronizedSavedList.getInstance().addAll(saved);
		}

		ActionBar actionBar = getSupportActionBar();
		// The adapter is built on the action bar's themed context, so the spinner rows take the
		// bar's theme rather than the activity's.
		ArrayAdapter<String> sections = new ArrayAdapter<String>(actionBar.getThemedContext(),
				R.layout.sherlock_spinner_item, SECTIONS);
		sections.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// After the callbacks are set, the bar reports its first selection, position 0, through
		// onNavigationItemSelected; that call places the first fragment, and no transaction is
		// made in onCreate.
		actionBar.setListNavigationCallbacks(sections, this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Each pick builds a fresh fragment, so choosing a section again reloads it. The
		// transaction is not added to the back stack, so Back leaves the activity rather than
		// returning to the previous section.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, newSection(itemPosition)).commit();
		// Returning true tells the bar the selection was handled.
		return true;
	}

	private Fragment newSection(int position) {
		Fragment fragment;
		// Any position not matched by a case falls to default and opens Saved; position 12, the
		// last entry of SECTIONS, is handled that way.
		switch (position) {
		case 0: fragment = new Home(); break;
		case 1: fragment = new Latest(); break;
		case 2: fragment = new News(); break;
		case 3: fragment = new Reviews(); break;
		case 4: fragment = new Interviews(); break;
		case 5: fragment = new Features(); break;
		case 6: fragment = new Events(); break;
		case 7: fragment = new Collections(); break;
		// Positions 8 and up return at once, so only the fragments built for positions 0 to 7
		// reach setHasOptionsMenu below.
		case 8: return new Trac();
		case 9: return new NextAttraction();
		case 10: return new Videos();
		case 11: return new Magazines();
		default: return new Saved();
		}
		// Home and the tab hosts have menus.
		fragment.setHasOptionsMenu(true);
		return fragment;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is copied into a plain ArrayList before writing, and WriteSettings receives
		// that snapshot. This runs on every stop, so the cache follows each save or removal made
		// while the screen was shown.
		Util.WriteSettings(this, new ArrayList<RSSItem>(SynchronizedSavedList.getInstance()), SAVED_LIST);
		EasyTracker.getInstance().activityStop(this);
	}
}
