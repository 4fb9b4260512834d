/*
 * Shows an RSS feed in a pull-to-refresh list. refreshList reads the cached feed on a background
 * thread. It binds that feed, or it starts fetchData when nothing is cached or a pull asked for
 * fresh data; fetchData parses the feed from URL, caches it and binds a new adapter. Only a
 * fragment created while the static Collections.isFirstItemUpdate flag is set loads in
 * onCreateView; later loads come from onShowedFragment or a pull. The pull spinner is stopped by
 * onRefreshComplete, which fetchData calls, or GetDataTask after a short delay.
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
import in.evnenia.boxofficeindia.adapter.CollectionsListFeedAdapter;
import in.evnenia.boxofficeindia.categories.Collections;
import in.evnenia.boxofficeindia.detail.CollectionsDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class CollectionsFragment extends SherlockFragment implements IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView> {

	CollectionsListFeedAdapter listAdapter;
	PullToRefreshListView ptrlv;

	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	ProgressDialog progress;
	private String URL;
	/**
	 * Set by an online pull so that the next refreshList result fetches even when a cache exists.
	 */
	private boolean isResfresh = false;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_feed, container, false);

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		CollectionsDetailActivity.CATEGORY = "Collections";

		// getArguments() is null for a fragment created without arguments, so the creator must
		// supply a bundle with a "URL" entry.
		URL = this.getArguments().getString("URL");
		
		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);
		ptrlv.setOnRefreshListener(this);
        
        // A static flag shared through Collections: the first fragment to create its view while it
        // is set loads at once and clears the flag for the rest.
        if(Collections.isFirstItemUpdate){
        	refreshList();
        	Collections.isFirstItemUpdate = false;
        }
		return v;
	}

	@Override
	public void onShowedFragment() {
		refreshList();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Offline, the pull only waits briefly in GetDataTask and then stops the spinner; no
		// reload is tried.
		if (!Util.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.no_connectivity, Toast.LENGTH_SHORT).show();
			new GetDataTask().execute();
		} else {
			isResfresh = true;
			refreshList();
		}
	}
	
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
				// A pull forces a network fetch even when a cache exists. Offline, a null cache
				// shows the alert, and a non-null one leaves the list as it was.
				if (rssFeed == null || isResfresh) {

					if (Util.isNetworkAvailable(getActivity())) {
						// ptrlv is passed so that fetchData can stop the pull spinner when it
						// finishes.
						new fetchData(ptrlv).execute();
					} else {
						if (rssFeed == null) {
							Util.showAlertNoConnectivity(getActivity());
						}
					}

				} else {

					// Unlike the grid fragments, an empty cached list is bound as is, with no
					// refetch.
					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();
					}
					listAdapter = new CollectionsListFeedAdapter(
							getActivity(), R.layout.list_feed, rssFeed);
					ptrlv.setAdapter(listAdapter);
				}
				// Cleared whether or not a fetch started, so one pull forces at most one fetch.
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

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A half-second pause off the UI thread before onRefreshComplete runs in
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
	
	class fetchData extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		public fetchData(PullToRefreshBase<?> refreshedView){
			mRefreshedView = refreshedView;
		}
		
		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; rssFeed is swapped here and read on the UI thread when the
			// adapter is attached.
			rssFeed = new DOMParser().parseXml(URL);
			// Only a parsed feed is cached, so a failed fetch keeps the cached one.
			if(rssFeed != null)
				Util.WriteSettings(
					activity, rssFeed, URL);
			// A null parse result becomes an empty list, so the adapter below always gets a list.
			if(rssFeed == null){
				rssFeed = new ArrayList<RSSItem>();
			}
			// The adapter is built on the worker thread and only attached to the list in
			// onPostExecute.
			listAdapter = new CollectionsListFeedAdapter(
					activity, R.layout.list_feed, rssFeed);

		return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			ptrlv.setAdapter(listAdapter);
			// Also runs after loads that did not start from a pull, such as the first load in
			// onCreateView.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

}
