/*
 * Shows a tabbed pager of eight feature sub-categories, each page a FeaturesFragment that is told
 * which feed to load by a "URL" argument chosen from its position. onCreateView inflates the
 * layout, then setViewPager builds the adapter and binds the pager and the TabPageIndicator. The
 * page-change listener is attached only after that binding. When a page is selected, the listener
 * gets that page's fragment from the adapter, calls onShowedFragment on it if it implements
 * IShowedFragment, and moves the indicator to match. onPause resets the static isFirstItemUpdate
 * flag, and onStart and onStop report to EasyTracker.
 */
package in.evnenia.boxofficeindia.categories;

import android.app.Activity;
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
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.categories.sub.FeaturesFragment;
import in.evnenia.boxofficeindia.util.IShowedFragment;

public class Features extends SherlockFragment {

	/**
	 * Tab titles in page order; the array length is the page count, so each index here must line
	 * up with the URL branch of the same position in getItem.
	 */
	private static final String[] CONTENT = new String[] {
			"Features", "Exhibition Times",
			"Film Festivals", "Home Entertainment",
			"Location Hunt", "Mumbai Film Festival(MAMI)",
			"NFDC Film Bazaar", "Right News Right Now",
	};
	public static Activity mActivity;
	ViewPager pager;
	TabPageIndicator indicator;
	MainTabAdapter adapter;
	/**
	 * Static, so it is shared by every instance of this class; onPause sets it back to true.
	 */
	public static boolean isFirstItemUpdate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.subcategory_tabs, container, false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		setViewPager();
		// Pager and indicator both start on the first tab.
		pager.setCurrentItem(0);
		indicator.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// On a FragmentStatePagerAdapter this returns the fragment already held for pos,
				// or creates one through getItem, so the notification reaches the page that is
				// actually shown.
				Fragment fragment = (Fragment) adapter.instantiateItem(pager,
						pos);
				if (fragment instanceof IShowedFragment) {
					((IShowedFragment) fragment).onShowedFragment();
				}
				indicator.setCurrentItem(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.category, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = true;
		switch(item.getItemId()) {
		// No menu item is handled here, so every selection returns the superclass result.
		default:
			_return = super.onOptionsItemSelected(item);
			break;
		}
		
		return _return;
	}

	private void setViewPager() {
		// The pages are managed by the activity's FragmentManager, not by one owned by this
		// fragment.
		adapter = new MainTabAdapter(getActivity().getSupportFragmentManager());

		// Keeps up to three pages on each side of the current one alive, so at most seven of the
		// eight fragments exist at once; from tab 0, tabs 0 to 3 are kept.
		pager.setOffscreenPageLimit(3);	
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	/**
	 * Supplies one FeaturesFragment per tab, plus the titles that the TabPageIndicator draws.
	 */
	class MainTabAdapter extends FragmentStatePagerAdapter implements
	IconPagerAdapter {

		public MainTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getIconResId(int index) {
			// Returns 0 for every tab, so no tab is given an icon resource.
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment and sets its "URL" argument from the position;
			// position 3, for example, gets the home-entertainment feed, matching the fourth title
			// in CONTENT.
			Bundle bundle = new Bundle();
			FeaturesFragment frag = new FeaturesFragment();
			if(position == 0){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/feed");				
			}else if(position == 1){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/exhibition-times/feed");				
			}else if(position == 2){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/film-festivals/feed");				
			}else if(position == 3){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/home-entertainment/feed");				
			}else if(position == 4){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/location-hunt/feed");				
			}else if(position == 5){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/mami/feed");				
			}else if(position == 6){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/nfdc-film-bazaar/feed");				
			}else if(position == 7){
				bundle.putString("URL", "http://www.movie-trade.example/category/features/right-news-right-now-features/feed");				
			}
	
			frag.setArguments(bundle);
			return frag;
		}

		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged runs, so the pages are destroyed and built again.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array; for the eight real positions it changes
			// nothing, so position 5 gives "Mumbai Film Festival(MAMI)".
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}	
	}
	@Override
	public void onPause() {
		// Each pause sets the shared flag back to true.
		isFirstItemUpdate = true;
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
