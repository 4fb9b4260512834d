/*
 * Shows a cached or downloaded RSS feed as a grid of thumbnails, and opens a detail screen at the
 * tapped position. refreshList reads the cache for URL in the background, then either starts
 * fetchData or binds the cached list straight away. fetchData parses the feed from URL in the
 * background, writes it to the cache and binds a new adapter to the grid. Both paths share
 * rssFeed, gridAdapter and the progress dialog, and onCreateView must run before either, since it
 * sets URL, gridView, progress and the thumbnail sizes.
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
import in.evnenia.boxofficeindia.detail.CollectionsDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class CollectionsActorsFragment extends SherlockFragment implements
		IShowedFragment {

	GridView gridView;
	CollectionsGridAdapter gridAdapter;
	/**
	 * Reassigned by each background task; the click listener sends whatever list this field holds
	 * at the moment of the tap.
	 */
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	/**
	 * Pixel sizes from dimension resources, read in onCreateView and used to derive the column
	 * count and item height.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	/**
	 * Feed address from the fragment arguments; it is also the key under which Util.ReadSettings
	 * and WriteSettings cache the feed.
	 */
	private String URL;

	ProgressDialog progress;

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

		// A static field on the detail activity, set on each view creation, so the fragment that
		// last created its view decides the value.
		CollectionsDetailActivity.CATEGORY = "Collections";
		Bundle b = getArguments();
		// Arguments are required: with none, b is null and this call throws.
		URL = b.getString("URL");
		gridView = (GridView) v.findViewById(R.id.photoGrid);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				Intent detailIntent = new Intent(getActivity(),
						CollectionsDetailActivity.class);
				// The detail screen gets the whole list plus the tapped index, with a flag saying
				// the list is not a saved one.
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
		// Loading waits until the host reports the fragment as shown; onCreateView does not load
		// anything.
		refreshList();
	}

	public void refreshList() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Null when nothing is cached for URL; onPostExecute branches on that.
				rssFeed = Util.ReadSettings(getActivity(), URL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				// No cache: fetch when online, otherwise show the no-connectivity alert and leave
				// the grid untouched.
				if (rssFeed == null) {

					if (Util.isNetworkAvailable(getActivity())) {
						new fetchData().execute();
					} else if (rssFeed == null) {
						Util.showAlertNoConnectivity(getActivity());
					}
				} else {
					if (Util.isNetworkAvailable(getActivity())) {
						// An empty cached list also starts a fetch when online; the empty list is
						// still bound below, and fetchData binds again when it ends.
						if (rssFeed.size() == 0) {
							new fetchData().execute();
						}
					}

					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					}

					gridAdapter = new CollectionsGridAdapter(getActivity(),
							rssFeed, true);

					gridView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Columns are sized once, on the first layout where the grid
									// has a width, and then the listener removes itself. Example:
									// width 720, thumb 100, spacing 20 gives
									// 720 / 120 = 6 columns of 720 / 6 - 20 = 100 px. Before
									// measuring, the width is 0 and so are the columns, so a later
									// layout pass does the work.
									if (gridAdapter.getNumColumns() == 0) {
										final int numColumns = (int) Math
												.floor(gridView.getWidth()
														/ (mImageThumbSize + mImageThumbSpacing));
										if (numColumns > 0) {
											final int columnWidth = (gridView
													.getWidth() / numColumns)
													- mImageThumbSpacing;
											gridAdapter.setNumColumns(numColumns);
											gridAdapter
													.setItemHeight(columnWidth);
										}
									}
									// The listener stays attached until columns are set, so a pass
									// with zero width simply waits for a later one.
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

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking for the host activity, paired with activityStop in onStop.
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

	/**
	 * Downloads the feed with the progress dialog shown, caches it under URL and binds a new
	 * adapter to the grid.
	 */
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
			rssFeed = new DOMParser().parseXml(URL);

			// The parsed list is written to the cache before the null check below.
			Util.WriteSettings(activity, rssFeed, URL);

			// With an empty list in place, the adapter and the click listener get a non-null feed.
			if (rssFeed == null) {
				rssFeed = new ArrayList<RSSItem>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// The adapter and the grid's layout listener are set here, on the UI thread.
			gridAdapter = new CollectionsGridAdapter(activity, rssFeed, true);
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Same one-time column sizing as in refreshList: columns are set on
							// the first layout with a usable width, then the listener removes
							// itself.
							if (gridAdapter.getNumColumns() == 0) {
								final int numColumns = (int) Math
										.floor(gridView.getWidth()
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
			super.onPostExecute(result);
		}

	}

}
