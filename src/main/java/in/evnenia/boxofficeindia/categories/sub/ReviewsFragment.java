/*
 * Shows a pull-to-refresh list of RSS items for the feed URL passed in the fragment arguments.
 * refreshList first loads a stored copy with Util.ReadSettings off the UI thread. Back on the UI
 * thread it either shows that copy or, when there is none or a pull asked for new data, starts
 * fetchData to parse the URL, store the result and set the list adapter. The isResfresh flag
 * carries the pull request from onRefresh into refreshList and is cleared after every pass. The
 * progress dialog covers each fetch and is dismissed when it ends or when the view is destroyed.
 */
package in.evnenia.boxofficeindia.categories.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.ListFeedAdapter;
import in.evnenia.boxofficeindia.categories.Reviews;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class ReviewsFragment extends SherlockFragment implements
		IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView> {

	PullToRefreshListView ptrlv;
	private String URL;
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	ListFeedAdapter listAdapter;
	ProgressDialog progress;
	/**
	 * Set only by a pull made while online; it forces refreshList to fetch even when a stored feed
	 * exists.
	 */
	private boolean isResfresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_feed, container, false);
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		// Sets the shared static category on DetailActivity to this tab's name.
		DetailActivity.CATEGORY = "Reviews";
		// The arguments must carry "URL"; with no arguments bundle this call throws.
		URL = getArguments().getString("URL");
		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);
		ptrlv.setOnRefreshListener(this);

		// Only the first view creation loads on its own, through this static flag; later loads
		// come through onShowedFragment.
		if (Reviews.isFirstItemUpdate) {
			refreshList();
			Reviews.isFirstItemUpdate = false;
		}
		return v;
	}

	@Override
	public void onShowedFragment() {
		refreshList();
	}

	/**
	 * Waits 500 ms in the background, then ends the pull indicator. An interrupt just ends the
	 * wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ptrlv.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Offline, a pull only shows a toast and closes the indicator after the short delay; the
		// list keeps its current data.
		if (!Util.isNetworkAvailable(getActivity())) {

			Toast.makeText(getActivity(), R.string.no_connectivity,
					Toast.LENGTH_SHORT).show();
			new GetDataTask().execute();
		} else {

			isResfresh = true;
			refreshList();
		}
	}

	public void refreshList() {

		// Runs in two stages: a background read of the stored feed, then a UI-thread choice
		// between showing it and fetching.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				rssFeed = Util.ReadSettings(getActivity(), URL);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// With no stored feed, it fetches when online and alerts when offline. With a
				// stored feed and a pending pull, it fetches when online and otherwise leaves the
				// list as it is. With a stored feed and no pull, it shows that feed, with a toast
				// when offline.
				if (rssFeed == null || isResfresh) {
					if (Util.isNetworkAvailable(getActivity()))
						new fetchData(ptrlv).execute();
					else {
						// if on trying online, and no connection. show alert!
						if (rssFeed == null)
							Util.showAlertNoConnectivity(getActivity());
					}
				} else {

					if (!Util.isNetworkAvailable(getActivity()))
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					listAdapter = new ListFeedAdapter(getActivity(),
							R.layout.list_feed, rssFeed);
					ptrlv.setAdapter(listAdapter);
				}
				// Cleared in every branch, so a later onShowedFragment call uses the stored feed
				// unless a new pull sets the flag again.
				isResfresh = false;
			}
		}.execute();

	}

	class fetchData extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		public fetchData(PullToRefreshBase<?> refreshedView) {
			this.mRefreshedView = refreshedView;
		}

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only a parsed feed is written to the cache, so a failed fetch keeps the cached one.
			rssFeed = new DOMParser().parseXml(URL);

			if (rssFeed != null)
				Util.WriteSettings(activity, rssFeed, URL);

			// The adapter always gets a non-null list, so a failed parse shows an empty list
			// instead of crashing. The adapter is built here, but it is attached to the list view
			// on the UI thread in onPostExecute.
			if (rssFeed == null)
				rssFeed = new ArrayList<RSSItem>(); // set empty. if there is
													// no data

			listAdapter = new ListFeedAdapter(activity, R.layout.list_feed,
					rssFeed);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			ptrlv.setAdapter(listAdapter);
			// refreshList passes ptrlv here, so the pull indicator is closed even when the fetch
			// came from a first load rather than a pull.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop follow the fragment's own start and stop, reported against the
		// host activity.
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
