/*
 * Tests MainActivity under Robolectric: starting the app must fill SplashActivity's two static
 * feeds and show Home with its story pager and review gallery. Choosing a navigation position must
 * swap the fragment held in content_frame. The SynchronizedSavedList singleton's items must come
 * back after a stopped activity is rebuilt. The current helper gives every check the fragment now
 * in content_frame. The saved list and SplashActivity's feeds are static and outlive a test, so
 * the restart test clears the list before and after.
 */
package in.evnenia.boxofficeindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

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

/** The start through to Home, and the section navigation. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void startLoadsFeedsAndShowsHome() {
		MainActivity main = startApp();
		// startApp must leave both static feeds loaded with five items each before MainActivity's
		// views are checked.
		assertEquals(5, SplashActivity._feedMainStory.size());
		assertEquals(5, SplashActivity._feedLatest.size());
		assertTrue(current(main) instanceof Home);
		ViewPager stories = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(5, stories.getAdapter().getCount());
		// The pager's first child is the page for story 0, so its title must be the first main
		// story's title.
		TextView firstStory = (TextView) stories.getChildAt(0).findViewById(R.id.title);
		assertEquals(SplashActivity._feedMainStory.get(0).getTitle(), firstStory.getText().toString());
		assertEquals(5, ((android.widget.Gallery) main.findViewById(R.id.glReviews)).getAdapter().getCount());
	}

	@Test
	public void pickingASectionShowsItsFragment() {
		MainActivity main = startApp();
		Class<?>[] expected = { Home.class, Latest.class, News.class, Reviews.class, Interviews.class,
				Features.class, Events.class, Collections.class, Trac.class, NextAttraction.class,
				Videos.class, Magazines.class, Saved.class };
		// The loop starts at 1 because position 0, Home, is what startApp already shows.
		// expected[i] lines up with MainActivity.SECTIONS[i], which names the section in a failure
		// message.
		for (int i = 1; i < expected.length; i++) {
			// What the navigation list calls when the user picks section i.
			main.onNavigationItemSelected(i, i);
			// The fragment is read only after idle(), because a fragment commit need not take
			// effect at once.
			idle();
			assertEquals(MainActivity.SECTIONS[i], expected[i], current(main).getClass());
		}
	}

	@Test
	public void savedItemsSurviveARestart() {
		RSSItem item = new RSSItem();
		item.setTitle("Kept");
		// Clearing first keeps items left by earlier tests out of index 0.
		SynchronizedSavedList.getInstance().clear();
		SynchronizedSavedList.getInstance().add(item);
		// Between this activity's setup and stop, the item must be stored somewhere other than the
		// list. The list is cleared before the second build, so only that stored copy can put
		// "Kept" back.
		Robolectric.buildActivity(MainActivity.class).setup().stop();
		SynchronizedSavedList.getInstance().clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Kept", SynchronizedSavedList.getInstance().get(0).getTitle());
		// Cleared again so the singleton does not carry "Kept" into later tests.
		SynchronizedSavedList.getInstance().clear();
	}

	/**
	 * Sections are shown in content_frame, so the fragment found there is the current section.
	 */
	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
