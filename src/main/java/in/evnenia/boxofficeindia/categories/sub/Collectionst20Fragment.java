/*
 * Shows RSS items in a photo grid and opens a detail screen for a tapped item, passing it the
 * whole list and the tapped position. refreshList first reads the list cached under the URL
 * argument on a background thread. When the cache is absent, or empty while online, fetchData
 * parses the feed from the URL, caches it and rebuilds the grid. Both paths build a new adapter
 * over rssFeed and add a one-time layout listener that sizes the columns from the grid width.
 * onCreateView must run before onShowedFragment, as it reads the URL and the thumbnail sizes and
 * builds the dialog that fetchData shows.
 */
package in.evnenia.boxofficeindia.categories.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.CollectionsGridAdapter;
import in.evnenia.boxofficeindia.detail.CollectionsT20DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class Collectionst20Fragment extends SherlockFragment implements IShowedFragment {

	/**
	 * Replaced as a whole by the cache read and by fetchData, both on background threads; the
	 * click listener sends whichever list is current when the tap happens.
	 */
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();

	CollectionsGridAdapter gridAdapter;
	
	GridView gridView;
	private int mImageThumbSize;
	private int mImageThumbSpacing;

	ProgressDialog progress;

	private String URL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grid_feed, container, false);

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.album_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.album_thumbnail_spacing);


		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

		// Sets a static field on the detail activity, so it holds this category for every instance
		// until something sets it again.
		CollectionsT20DetailActivity.CATEGORY  = "Collections";
		URL = getArguments().getString("URL");

		gridView = (GridView) v.findViewById(R.id.photoGrid);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent detailIntent = new Intent(getActivity(),
						CollectionsT20DetailActivity.class);
				// pos is the grid position, which indexes the rssFeed list sent alongside it.
				detailIntent.putExtra("ListItemPos", pos);
				detailIntent.putParcelableArrayListExtra("Feed", rssFeed);
				detailIntent.putExtra("isSavedList", false);
				startActivity(detailIntent);
			}
		});
		
		return v;
	}

	@Override
	public void onShowedFragment() {
		refreshList();
	}
	public void refreshList() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				rssFeed = Util.ReadSettings(getActivity(),
						URL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Null means nothing is cached: fetch when online, otherwise show the
				// no-connectivity alert and build no grid.
				if (rssFeed == null)
				{
					if(Util.isNetworkAvailable(getActivity()))
						new fetchData().execute();
					else if(rssFeed == null)
						Util.showAlertNoConnectivity(getActivity());
				}
				else {
			
					// With a cache present, an empty list is fetched again when online, while a
					// non-empty one is kept. The grid below is still built from the cached list,
					// so a fetch later replaces its adapter.
					if (Util.isNetworkAvailable(getActivity())) {
						if(rssFeed.size() == 0)
							new fetchData().execute();
					}
					
					// Offline, the cached list is shown and a toast says so.
					if(!Util.isNetworkAvailable(getActivity()))
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					
					
					gridAdapter = new CollectionsGridAdapter(getActivity(),
							rssFeed, false);
					gridView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Columns are computed only once, on the first layout that
									// yields any, and then the listener removes itself. A count of
									// 0 means not yet set. For example,
									// width 720 with thumb 100 and spacing 20 gives 720/120 = 6
									// columns, each 720/6 - 20 = 100 px tall.
									if (gridAdapter.getNumColumns() == 0) {
										// A grid narrower than one thumb plus spacing, such as
										// width 0 before layout, gives 0 columns, so nothing is
										// set and the listener waits for a later layout.
										final int numColumns = (int) Math.floor(gridView
												.getWidth()
												/ (mImageThumbSize + mImageThumbSpacing));
										if (numColumns > 0) {
											final int columnWidth = (gridView
													.getWidth() / numColumns)
													- mImageThumbSpacing;
											gridAdapter.setNumColumns(numColumns);
											gridAdapter.setItemHeight(columnWidth);
										}
									}
									if (gridAdapter.getNumColumns() != 0) {
										gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									}
								}
							});
					gridView.setAdapter(gridAdapter);

				}
			}
		}.execute();
	}
	class fetchData extends AsyncTask<Void, Void, Void> {
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Parses the feed and writes the result under the same key that refreshList reads. A
			// null result then becomes an empty list, so the adapter always gets a list.
			rssFeed = new DOMParser().parseXml(URL);
			
			Util.WriteSettings(activity, rssFeed,
					URL);
			if (rssFeed == null)
				rssFeed = new ArrayList<RSSItem>();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progress.dismiss();
			// The adapter and the grid's layout listener are set here, on the UI thread.
			gridAdapter = new CollectionsGridAdapter(activity,
					rssFeed, false);
		

			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Same sizing as in refreshList: columns are set once from the width,
							// then the listener removes itself.
							if (gridAdapter.getNumColumns() == 0) {
								final int numColumns = (int) Math.floor(gridView
										.getWidth()
										/ (mImageThumbSize + mImageThumbSpacing));
								if (numColumns > 0) {
									final int columnWidth = (gridView.getWidth() / numColumns)
											- mImageThumbSpacing;
									gridAdapter.setNumColumns(numColumns);
									gridAdapter.setItemHeight(columnWidth);
								}
							}
							if (gridAdapter.getNumColumns() != 0) {
								gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
			gridView.setAdapter(gridAdapter);

			super.onPostExecute(result);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen's start to Google Analytics; onStop reports the matching stop.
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
