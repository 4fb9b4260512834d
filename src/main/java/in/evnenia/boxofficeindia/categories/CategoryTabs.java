/*
 * Base for section tab hosts. onCreateView inflates subcategory_tabs, puts a MainTabAdapter in the
 * pager and ties the TabPageIndicator to it. The adapter gets its titles, count and pages from the
 * subclass through getTitles and newPage, which build pages with page(). When a tab is selected,
 * the page fragment is told through IShowedFragment.onShowedFragment. onPause calls
 * resetFirstItemUpdate, and onStart and onStop report to EasyTracker.
 */
package in.evnenia.boxofficeindia.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.util.IShowedFragment;

/**
 * Tab host of a section, in the manner of Features: a TabPageIndicator over a pager of the
 * section's sub-fragments. Each subclass gives the tab titles and builds the page of a position,
 * and keeps its own static isFirstItemUpdate flag, reset in onPause.
 */
public abstract class CategoryTabs extends SherlockFragment {

	ViewPager pager;
	TabPageIndicator indicator;
	MainTabAdapter adapter;

	/** The tab titles; their count is the page count. */
	protected abstract String[] getTitles();

	/** The page of a position, with its arguments set. */
	protected abstract Fragment newPage(int position);

	/** Sets the subclass's isFirstItemUpdate flag back to true. */
	protected abstract void resetFirstItemUpdate();

	/** A page of the given class whose arguments are the key/value pairs given. */
	protected static Fragment page(Fragment fragment, String... args) {
		Bundle bundle = new Bundle();
		// args must alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key. For example, ("URL", u, "FNAME", "Box Office") gives two string arguments.
		for (int i = 0; i < args.length; i += 2) {
			bundle.putString(args[i], args[i + 1]);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.subcategory_tabs, container, false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		adapter = new MainTabAdapter(getActivity().getSupportFragmentManager());
		// Up to three pages on each side of the current one stay alive, so a section with four
		// tabs or fewer never drops a page while switching.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Both the pager and the indicator start on the first tab.
		pager.setCurrentItem(0);
		indicator.setCurrentItem(0);
		// The indicator listens to the pager, so the page listener is given to the indicator.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// instantiateItem returns the fragment already made for pos, or creates one
				// through getItem, so the notice reaches the page that is actually shown.
				Fragment fragment = (Fragment) adapter.instantiateItem(pager, pos);
				if (fragment instanceof IShowedFragment) {
					((IShowedFragment) fragment).onShowedFragment();
				}
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.category, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Pager adapter that saves and drops page fragments as they leave the offscreen range, and
	 * asks the subclass for titles and pages.
	 */
	class MainTabAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

		public MainTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getIconResId(int index) {
			// 0 means no icon, so the indicator shows titles only.
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			return newPage(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitles()[position];
		}

		@Override
		public int getCount() {
			// The count and the titles come from the same array, so every position from 0 to
			// length − 1 has a title.
			return getTitles().length;
		}
	}

	@Override
	public void onPause() {
		// Reset before the host pauses, so the subclass's flag reads true again when the section
		// next resumes.
		resetFirstItemUpdate();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
}
