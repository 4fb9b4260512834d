/*
 * Presents the news category's RSS feed in a pull-to-refresh list, reading the cached feed before
 * falling back to the network. refreshList fetches the cache off the UI thread and afterwards
 * binds it or starts fetchData, which parses the feed at URL, caches it and binds it. A pull with
 * a connection sets isResfresh so the next refreshList ignores the cache; without a connection,
 * GetDataTask just ends the pull. The tasks write the shared rssFeed and listAdapter fields and
 * read ptrlv and URL, so onCreateView must have run before any task starts.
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
import in.evnenia.boxofficeindia.categories.News;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class NewsFragment extends SherlockFragment implements IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView> {

    /** Member Fields */
    ListFeedAdapter listAdapter;
    PullToRefreshListView ptrlv;
    ProgressDialog progress;
    /**
     * Reassigned whole by each cache read or fetch; a null read result is handled as an empty
     * cache for URL.
     */
    ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
    private String URL;
    /**
     * Marks a pull made with a connection; the next refreshList then fetches and resets it.
     */
    private boolean isResfresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_feed, container, false);

        // Cannot be cancelled by the user, so fetchData or onDestroyView must dismiss it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading please wait...");
        progress.setCancelable(false);
        
        // Set current category.
        DetailActivity.CATEGORY = "News";
    
        // Get URL from arguments.
       	URL = getArguments().getString("URL");
        
        // Setup the Pull-to-Refresh.
        ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);
		ptrlv.setOnRefreshListener(this);
		
        // Clearing the static flag lets only this first view load refresh immediately; others wait
        // for onShowedFragment or a pull.
        if (News.isFirstItemUpdate) {
			refreshList();
			News.isFirstItemUpdate = false;
		}        
		
        return v;
    }
    
    @Override
    public void onShowedFragment() {
    	// A showing rebinds any cached feed and reaches the network only without a cache.
    	refreshList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
   		if (!Util.isNetworkAvailable(getActivity())) {
   			Toast.makeText(getActivity(), R.string.no_connectivity, Toast.LENGTH_SHORT).show();
   			// Dummy refresh that just completes the pull-to-refresh.
   			new GetDataTask().execute();
   		} else {
   			isResfresh = true;
   			refreshList();
   		}
	}
		    
    /**
     * Outcome after the cache read: a cache and no pull is bound, with a toast if offline;
     * otherwise a connection triggers fetchData, and a missing connection plus missing cache shows
     * the alert. Example: offline with a cache and no pull, the cached list is bound and the
     * offline toast shown.
     */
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
				if (rssFeed != null && !isResfresh) {
					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.reading_offline, Toast.LENGTH_SHORT).show();
					}
					listAdapter = new ListFeedAdapter(getActivity(), R.layout.list_feed, rssFeed);
					ptrlv.setAdapter(listAdapter);
				} else {
					if (Util.isNetworkAvailable(getActivity())) {
						new fetchData(ptrlv).execute();
					} else {
						if (rssFeed == null) {
							Util.showAlertNoConnectivity(getActivity());
						}
					}
				}
				// Reset on every branch so later plain refreshes use the cache again.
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
				// Delays onRefreshComplete by 500 ms; if interrupted, it completes sooner.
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
	 * Fetches the feed over the network, keeping the dialog up until the list is bound and the
	 * pull indicator is closed.
	 */
	class fetchData extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();
		
		public fetchData(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only a parsed feed is saved, so a failed fetch keeps the cached one.
			rssFeed = new DOMParser().parseXml(URL);
			if (rssFeed != null)
				Util.WriteSettings(activity, rssFeed, URL);
			// Parsing failure yields an empty list, giving the adapter a non-null list and the
			// view no rows.
			if (rssFeed == null)
				rssFeed = new ArrayList<RSSItem>();
			listAdapter = new ListFeedAdapter(activity, R.layout.list_feed, rssFeed);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			ptrlv.setAdapter(listAdapter);
			// Since refreshList passes ptrlv as the refreshed view, a pull started in onRefresh is
			// closed here.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
