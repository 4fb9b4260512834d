/*
 * Shows a cached or downloaded RSS feed in a pull-to-refresh list. refreshList reads the cache for
 * URL in the background, then fetches when there is no cache or when isResfresh marks an online
 * pull, and otherwise binds the cached items. A pull while offline only runs GetDataTask, which
 * ends the pull state after a short pause. fetchData parses the feed, caches it when parsing
 * worked, builds the adapter in the background, then binds it and ends the refresh state on the
 * view it was given.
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
import in.evnenia.boxofficeindia.adapter.CollectionsAllIndiaListFeedAdapter;
import in.evnenia.boxofficeindia.categories.Collections;
import in.evnenia.boxofficeindia.detail.CollectionsAllIndiaDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class CollectionsAllIndiaFragment extends SherlockFragment implements
		IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView> {

	PullToRefreshListView ptrlv;
	CollectionsAllIndiaListFeedAdapter listAdapter;
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();

	ProgressDialog progress;
	private String URL;
	
	/**
	 * Set by an online pull so that refreshList downloads even when a cache exists; cleared each
	 * time refreshList's cache read finishes.
	 */
	private boolean isResfresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.list_feed, container, false);

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

		// A static field on the detail activity, overwritten by whichever fragment last created
		// its view.
		CollectionsAllIndiaDetailActivity.CATEGORY = "All India Round Up";

		Bundle b = getArguments();
		URL = b.getString("URL");

		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);
		ptrlv.setOnRefreshListener(this);

		// Loads at once only while this static flag is set, and clears it, so later view creations
		// wait for onShowedFragment unless the flag is set again.
		if (Collections.isFirstItemUpdate) {
			refreshList();
			Collections.isFirstItemUpdate = false;
		}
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
				rssFeed = Util.ReadSettings(getActivity(), URL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				// Either no cache or a pull asks for a download; offline, the alert appears only
				// when no cache exists.
				if (rssFeed == null || isResfresh) {

					if (Util.isNetworkAvailable(getActivity())) {
						new fetchData(ptrlv).execute();
					} else if (rssFeed == null) {
						Util.showAlertNoConnectivity(getActivity());
					}
				} else {

					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					}

					listAdapter = new CollectionsAllIndiaListFeedAdapter(
							getActivity(), R.layout.list_feed, rssFeed);
					ptrlv.setAdapter(listAdapter);
				}
				// Reset here so the next plain refreshList goes back to the cache.
				isResfresh = false;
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

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// An offline pull skips refreshList, so the bound list stays as it is and GetDataTask only
		// ends the pull state.
		if (!Util.isNetworkAvailable(getActivity())) {

			Toast.makeText(getActivity(), R.string.no_connectivity,
					Toast.LENGTH_SHORT).show();

			new GetDataTask().execute();

		} else {
			isResfresh = true;
			refreshList();
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Simulates a background job.
				try {
				// The half-second pause is all this task does before the refresh state is ended in
				// onPostExecute.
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

	/**
	 * Holds the pull view so its refresh state ends once the downloaded list is bound, whether or
	 * not a pull started the fetch.
	 */
	class fetchData extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		public fetchData(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected void onPreExecute() {

			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			rssFeed = new DOMParser().parseXml(URL);

			// Only a parsed feed is cached, so a failed fetch keeps the cached one.
			if (rssFeed != null)
				Util.WriteSettings(activity, rssFeed, URL);

			// The list shown falls back to empty.
			if (rssFeed == null) {
				rssFeed = new ArrayList<RSSItem>();
			}
			// The adapter is built here on the worker thread and attached to the list only in
			// onPostExecute.
			listAdapter = new CollectionsAllIndiaListFeedAdapter(activity,
					R.layout.list_feed, rssFeed);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();

			ptrlv.setAdapter(listAdapter);
			// Called after every fetch, including ones started by onShowedFragment or onCreateView
			// rather than by a pull.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
