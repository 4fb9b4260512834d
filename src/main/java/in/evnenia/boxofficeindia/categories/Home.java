/*
 * Builds the home screen from three sources: a pager of up to ten main stories that advances by
 * itself, a gallery of latest items, and a list of weekly collections loaded in the background.
 * The story and latest-item data come from static lists on SplashActivity. Tapping a slide or a
 * gallery item sets the static DetailActivity.CATEGORY and then starts DetailActivity with that
 * list and the tapped position. The slide timer is a Runnable that reposts itself on this
 * fragment's Handler; onResume starts it, and onPause or any touch on the pager removes it.
 * fetchCollections either parses collections from a URL string resource or reads a saved copy,
 * shows a non-cancelable progress dialog meanwhile, and fills the list only if the fragment is
 * still added.
 */
package in.evnenia.boxofficeindia.categories;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import in.evnenia.boxofficeindia.MainActivity;
import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.SplashActivity;
import in.evnenia.boxofficeindia.adapter.HomeCollectionsListAdapter;
import in.evnenia.boxofficeindia.adapter.ReviewsListAdapter;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.entity.CollectionItem;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.HTMLParser;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class Home extends SherlockFragment {

	HomeCollectionsListAdapter collectionsListAdapter;
	ReviewsListAdapter reviewsListAdapter;
	ListView lvCollections;
	Gallery glReviews;
	ProgressDialog progress;
	PageIndicator mIndicator;
	/**
	 * Index of the slide shown by the timer, kept between runs of the runnable and seeded from the
	 * pager in onCreateView.
	 */
	int position;	
	/**
	 * Milliseconds between automatic slide changes.
	 */
	public static int SLIDE_DELAY = 3000;
	private TextView tvCollectionsTitle;
	private ViewPager mPager;
	Runnable runnable;	
	private String URL_WEEKLY_COLLECTIONS;
	DisplayImageOptions options;

	/**
	 * Reassigned as a whole by fetchCollections, so updateUI checks for null and empty before
	 * using it.
	 */
	private ArrayList<CollectionItem> collectionList = new ArrayList<CollectionItem>();
	private Handler handler = new Handler();
	ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		URL_WEEKLY_COLLECTIONS = getResources().getString(R.string.collections_boxoffice);
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);	

		// The same default image stands in while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_slider)
		.showImageForEmptyUri(R.drawable.default_slider)
		.showImageOnFail(R.drawable.default_slider)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		lvCollections = (ListView)v.findViewById(R.id.lvCollections);
		glReviews = (Gallery)v.findViewById(R.id.glReviews);
		tvCollectionsTitle = (TextView)v.findViewById(R.id.tvCollectionsTitle);

		MyPagerAdapter adapter = new MyPagerAdapter();
		mPager = (ViewPager)v.findViewById(R.id.viewPager);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);

		mIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The fetch runs while the rest of the view is set up; its result is applied later on the
		// UI thread.
		new fetchCollections().execute();

		// The gallery gets an adapter only when the latest feed has items; otherwise it is left
		// empty.
		if(SplashActivity._feedLatest != null && SplashActivity._feedLatest.size() > 0){
			setReviews();
		}
		position = mPager.getCurrentItem();
		// Moves one page forward every SLIDE_DELAY ms (3000) and wraps from the last page to 0. It
		// reposts itself, so it keeps running until the callback is removed.
		runnable = new Runnable() {

			@Override
			public void run() {
				// With ten slides, position 9 wraps to 0 and any other position moves up by one.
				if (position == mPager.getAdapter().getCount() - 1) {
					position = 0;
				} else {
					position++;
				}

				mPager.setCurrentItem(position, true);
				handler.postDelayed(runnable, SLIDE_DELAY);

			}
		};

		mPager.setOnTouchListener(new View.OnTouchListener() {
			// oldX and newX hold the touch-down and touch-up x coordinates; sens is the largest
			// movement in pixels still counted as a tap.
			float oldX = 0, newX = 0, sens = 5;



			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch stops the automatic sliding; only the next onResume posts the runnable
				// again.
				if(handler!=null) {
					handler.removeCallbacks(runnable);
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newX = event.getX();

					// A tap without noticeable horizontal movement opens the story
					if (Math.abs(oldX - newX) < sens) {
						showMainStoryDesc(mPager.getCurrentItem());
						// Returning true consumes the up event; returning false below lets the
						// ViewPager handle swipes itself.
						return true;
					}
					oldX = 0;
					newX = 0;
					break;
				}

				return false;
			}
		});

		glReviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {					
				showMoiveReviewsDesc(position);				
			}
		});
		return v;
	}

	private void showMoiveReviewsDesc(int position) {
		// CATEGORY is static and set before the activity starts, so DetailActivity can read the
		// label for this launch.
		DetailActivity.CATEGORY = "Latest";
		Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
		detailIntent.putExtra("ListItemPos", position);
		// The whole latest feed goes along with the index, so DetailActivity gets both the list
		// and the tapped position.
		detailIntent.putParcelableArrayListExtra("Feed", SplashActivity._feedLatest);
		startActivity(detailIntent);
	}

	private void showMainStoryDesc(int pos) {		
		DetailActivity.CATEGORY = "Main Story";
		Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
		detailIntent.putExtra("ListItemPos", pos);
		detailIntent.putParcelableArrayListExtra("Feed", SplashActivity._feedMainStory);
		startActivity(detailIntent);		
	}
	public void setReviews() {
		reviewsListAdapter = new ReviewsListAdapter(getActivity(),R.id.glReviews, SplashActivity._feedLatest);
		glReviews.setAdapter(reviewsListAdapter);
		// Selects the middle item so the gallery starts centred; with 9 items, index 4 is
		// selected.
		glReviews.setSelection(SplashActivity._feedLatest.size() / 2, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(handler!=null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first slide change comes SLIDE_DELAY ms after resuming, and every later one after
		// that again.
		handler.postDelayed(runnable, SLIDE_DELAY);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = true;
		switch(item.getItemId()) {

		case R.id.action_websearch:
			// The search action only shows a toast.
			Toast.makeText(getActivity(), R.string.app_not_available, Toast.LENGTH_LONG).show();
			break;

		default:
			_return = super.onOptionsItemSelected(item);
			break;
		}
		return _return;
	}

	private void updateUI() {
		if(collectionList != null && collectionList.size() > 0){
			// The title comes from the Date field of the first collection item.
			tvCollectionsTitle.setText(collectionList.get(0).Date);
			collectionsListAdapter = new HomeCollectionsListAdapter(getActivity(),R.id.lvCollections, collectionList);
		}
		// If the list is null or empty, whatever adapter an earlier call left, or null on the
		// first call, is set.
		lvCollections.setAdapter(collectionsListAdapter);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int i=0;
			if(SplashActivity._feedMainStory!=null) {
				
					// Caps the slides at ten: 14 stories give 10 pages, 6 give 6.
					i= SplashActivity._feedMainStory.size() < 10 ? SplashActivity._feedMainStory.size() : 10;
			}
			
			return i;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.images_gallery_item, null);

			RSSItem item = SplashActivity._feedMainStory.get(position);


			TextView tv = (TextView) view.findViewById(R.id.title);
			tv.setText(item.getTitle());
			final ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			imageLoader.displayImage(item.getImage(),iv, options);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);


			((ViewPager) collection).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// Returns null, so no adapter state is saved.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}

	class fetchCollections extends  AsyncTask<Void, Void, Void>{
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();


		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A static flag on MainActivity: the first fetch parses from the network and clears
			// it, so later fetches read the saved copy instead.
			if(MainActivity.isUpdateHomeCollections){
				collectionList = new HTMLParser().parseXml(URL_WEEKLY_COLLECTIONS);
				MainActivity.isUpdateHomeCollections = false;
			}
			else{
				collectionList = Util.ReadSettingsCollections(activity);
			}
			// Only a non-empty result is saved, so an empty or failed parse leaves the earlier
			// saved list in place.
			if(collectionList!=null && collectionList.size()>0) {
				Util.WriteSettingsCollections(activity, collectionList);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Without a network the saved list replaces whatever the background step produced.
			if(!Util.isNetworkAvailable(activity)) {
				collectionList = Util.ReadSettingsCollections(activity);
			}
			// The dialog cannot be cancelled, so it stays up until this point, or until the view
			// is destroyed. A detached fragment has no list to fill.
			progress.dismiss();
			if(isAdded()) {
				updateUI();
			}
			super.onPostExecute(result);
		}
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

	@Override
	public void onDestroyView() {
		// A fetch that outlives the view must not leave its dialog on the screen.
		progress.dismiss();
		super.onDestroyView();
	}
}
