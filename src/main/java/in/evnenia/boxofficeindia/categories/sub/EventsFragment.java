/*
 * Shows RSS items in a pull-to-refresh list, either read from a cache keyed by the URL argument or
 * fetched and parsed from that URL. refreshList reads the cache on a background thread. A cached
 * list is shown unless a pull is in progress; a pull, or an empty cache, leads fetchData to fetch
 * when online, and otherwise the no-connectivity alert shows. The isResfresh flag carries a pull
 * from onRefresh into that decision. A pull while offline only waits briefly in GetDataTask before
 * ending the refresh animation.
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
import in.evnenia.boxofficeindia.categories.Events;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class EventsFragment extends SherlockFragment implements IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView>{

	PullToRefreshListView ptrlv;
	
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();

	ListFeedAdapter listAdapter;

	private String URL;

	ProgressDialog progress;
	
	private boolean isResfresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_feed, container, false);

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

		 // Sets a static category on DetailActivity, shared by all its instances.
		 DetailActivity.CATEGORY = "Events";
		URL = getArguments().getString("URL");
		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);
		ptrlv.setOnRefreshListener(this);
		// Only the first fragment created while Events.isFirstItemUpdate is set loads at once;
		// clearing the flag leaves later ones to load through onShowedFragment.
		if (Events.isFirstItemUpdate) {
			refreshList();
			Events.isFirstItemUpdate = false;
		}

		return v;
	}

	@Override
	public void onShowedFragment() {
		// load the list again which loads the item content
		refreshList();
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here.
		if (!Util.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.no_connectivity,
					Toast.LENGTH_SHORT).show();
			// Offline, the pull still needs onRefreshComplete, which GetDataTask calls after its
			// short pause.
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
				rssFeed = Util.ReadSettings(getActivity(), URL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A pull skips the cached list. With isResfresh true, control falls to the fetch
				// when online; offline with a cache, no branch runs.
				if (rssFeed != null && !isResfresh) {
					if (!Util.isNetworkAvailable(getActivity()))
						Toast.makeText(getActivity(), R.string.reading_offline,
								Toast.LENGTH_SHORT).show();

					listAdapter = new ListFeedAdapter(EventsFragment.this
							.getActivity(), R.layout.list_feed, rssFeed);
					ptrlv.setAdapter(listAdapter);
				} else if (Util.isNetworkAvailable(getActivity())) {
					// The fetch takes the list view so it can end the pull animation when done,
					// even when no pull started it.
					fetchData fd = new fetchData(ptrlv);
					fd.execute();

				} else if (rssFeed == null) {
					Util.showAlertNoConnectivity(EventsFragment.this
							.getActivity());
				}
				// Cleared after every read, so a later onShowedFragment uses the cache again.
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
			// Simulates a background job.
			try {
				// The 500 ms pause lets the pull animation show before onRefreshComplete; an
				// interrupt just ends it early.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			ptrlv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	class fetchData extends AsyncTask<Void, Void, Void> {
		
		PullToRefreshBase<?> mRefreshedView;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();
		
		public fetchData(PullToRefreshBase<?> refreshedView)
		{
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
			// Only a parsed feed is cached, so a failed fetch keeps the cached one. Null then
			// becomes an empty list, so the list shows empty rather than failing.
			if (rssFeed != null)
				Util.WriteSettings(activity, rssFeed, URL);
			if (rssFeed == null)
				rssFeed = new ArrayList<RSSItem>();

			// The adapter is built here off the UI thread and only attached to the list in
			// onPostExecute.
			listAdapter = new ListFeedAdapter(activity,
					R.layout.list_feed, rssFeed);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			ptrlv.setAdapter(listAdapter);

			// Call onRefreshComplete when the list has been refreshed.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
