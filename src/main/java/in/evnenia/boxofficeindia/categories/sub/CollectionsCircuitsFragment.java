/*
 * Shows an RSS feed as a grid of thumbnails, and a tap opens a detail screen for that item.
 * Nothing loads when the view is created: the host must call onShowedFragment, which runs
 * refreshList to read the cached feed on a background thread. If nothing is cached, or the cache
 * is empty while online, refreshList starts fetchData, which parses the feed from URL, writes it
 * to the cache and rebuilds the adapter. Both paths size the grid's columns in a layout listener.
 * Both also replace the shared rssFeed field that the click handler later hands to the detail
 * activity.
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
import in.evnenia.boxofficeindia.detail.CollectionsCircuitDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class CollectionsCircuitsFragment extends SherlockFragment implements IShowedFragment {

	CollectionsGridAdapter gridAdapter;
	GridView gridView;

	/**
	 * Replaced wholesale by each cache read and each fetch, from background threads; a tap sends
	 * whatever list it holds at that moment.
	 */
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	/**
	 * Thumbnail size and spacing in pixels; their sum is the width that one grid column needs.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	ProgressDialog progress;

	/**
	 * Feed address from the fragment arguments, passed to the parser and to Util's cache read and
	 * write calls.
	 */
	private String URL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grid_feed, container, false);

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.album_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.album_thumbnail_spacing);

		// Not cancelable, so it stays up while fetchData runs; fetchData shows it and dismisses
		// it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		// A static field on the detail activity, set here before any tap can open that activity.
		CollectionsCircuitDetailActivity.CATEGORY = "Collections";

		// getArguments() is null for a fragment created without arguments, so the creator must
		// supply a bundle with a "URL" entry.
		URL = this.getArguments().getString("URL");
		
		gridView = (GridView) v.findViewById(R.id.photoGrid);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent detailIntent = new Intent(getActivity(), CollectionsCircuitDetailActivity.class);
				// The tapped position is sent along with the whole list, not as a single item.
				detailIntent.putExtra("ListItemPos", pos);
				detailIntent.putParcelableArrayListExtra("Feed",
						rssFeed);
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
	
	/**
	 * The cache read runs in doInBackground, and every view change is made in onPostExecute on the
	 * UI thread.
	 */
	public void refreshList() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				rssFeed = Util.ReadSettings(
						getActivity(), URL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				// A null read means no cached feed: fetch when online, otherwise show the
				// no-connectivity alert.
				if (rssFeed == null) {

					if (Util.isNetworkAvailable(getActivity())) {
						new fetchData().execute();
					} else {
						if (rssFeed == null) {
							Util.showAlertNoConnectivity(getActivity());
						}
					}

				} else {

					if (Util.isNetworkAvailable(getActivity())) {
						// An empty cached list is refetched when online, but it is still bound
						// below, so the grid shows nothing until fetchData installs its own
						// adapter.
						if (rssFeed.size() == 0 ) {
							
							new fetchData().execute();
						}
					}

					// Connectivity is checked again here, so the offline toast shows for any
					// cached feed, whether empty or not.
					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					}
					
					gridAdapter = new CollectionsGridAdapter(
							getActivity(), rssFeed, false);
					
					gridView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onGlobalLayout() {
									// This listener sizes the grid once and then removes itself.
									// Before the grid has a width, numColumns comes out 0 and
									// sizing waits for a later pass.
									if (gridAdapter.getNumColumns() == 0) {
										// Integer division already floors. For example, a 720 px
										// grid with 200 px thumbnails and 10 px spacing gives 720
										// / 210 = 3 columns, each 720 / 3 - 10 = 230 px wide, and
										// that width is also used as the item height.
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
			// Runs on a worker thread; rssFeed is swapped here and read on the UI thread in
			// onPostExecute.
			rssFeed = new DOMParser().parseXml(URL);
			Util.WriteSettings(
					activity, rssFeed, URL);
			// A null parse result becomes an empty list, so the adapter built in onPostExecute
			// always gets a list.
			if(rssFeed == null){
				rssFeed = new ArrayList<RSSItem>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();

			// The adapter and the grid's layout listener are set here, on the UI thread.
			gridAdapter = new CollectionsGridAdapter(
					activity, rssFeed, false);

			// The same sizing listener as in refreshList, registered again for the new adapter.
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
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

}
