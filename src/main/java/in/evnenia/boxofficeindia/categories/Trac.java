/*
 * Shows the Trade Trac feed with a cache-then-network flow. refreshList reads the cache kept under
 * URL_TRAC and either binds it or starts fetchData, which parses the feed with DOMParser, then
 * caches and binds it. An online pull-to-refresh sets isResfresh so the next refreshList fetches,
 * and onShowedFragment reruns refreshList each time the fragment is shown. The tasks share
 * rssFeed, listAdapter, progress and ptrlv, so onCreateView must have run before any of them
 * starts.
 */
package in.evnenia.boxofficeindia.categories;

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
import in.evnenia.boxofficeindia.adapter.TracListFeedAdapter;
import in.evnenia.boxofficeindia.detail.TracDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class Trac extends SherlockFragment implements IShowedFragment, PullToRefreshBase.OnRefreshListener<ListView>
{
	ProgressDialog progress;
	TracListFeedAdapter listAdapter; 
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	private String URL_TRAC = "http://www.feeds.example/category/trac/trade-trac/feed";
	PullToRefreshListView ptrlv;	
	/**
	 * Set by an online pull-to-refresh, so that the next refreshList fetches even with a cache. That
	 * refreshList clears it.
	 */
	private boolean isResfresh = false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View v = inflater.inflate(R.layout.list_feed, container, false);
        progress=new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		
        // Static, so this sets the category label for every TracDetailActivity opened afterwards.
        TracDetailActivity.CATEGORY = "Trade Trac";

		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);	
        ptrlv.setOnRefreshListener(this); 
		
        refreshList();
        
        return v;
    }
	
	/**
	 * isResfresh is false here, so a cached list is shown without a fetch; only a missing cache
	 * reaches the network.
	 */
	@Override
	public void onShowedFragment() 
	{	
		// Re-reads the cache on each show.
		refreshList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		// Offline pulls keep the shown list; GetDataTask only ends the pull animation after its
		// delay.
		if(!Util.isNetworkAvailable(getActivity())) 
	    {
	    	Toast.makeText(getActivity(), R.string.no_connectivity, Toast.LENGTH_SHORT).show();
	    	new GetDataTask().execute();
	    }
	    else
	    {
	    	isResfresh = true;
	    	refreshList();
	    }
	}
	
	public void refreshList()
	{
		new AsyncTask<Void, Void, Void>(){				
			@Override
			protected Void doInBackground(Void... params) 
			{
				rssFeed = Util.ReadSettings(getActivity(), URL_TRAC);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				// No cache and online starts a fetch; no cache and offline shows the alert; a
				// cache with no refresh pending is shown, with an offline toast when there is no
				// network; a pending refresh with network fetches even though a cache exists.
				if(rssFeed == null || isResfresh)
				{
					if(Util.isNetworkAvailable(getActivity()))
					{
						new fetchData(ptrlv).execute();
					}
					else if(rssFeed == null)
                    {
                        Util.showAlertNoConnectivity(getActivity());
                    }
				}
				else
				{
					if(!Util.isNetworkAvailable(getActivity())){
						Toast.makeText(getActivity(), R.string.reading_offline, Toast.LENGTH_SHORT).show();
					}
					listAdapter = new TracListFeedAdapter(getActivity(), R.layout.list_feed, rssFeed);
			        ptrlv.setAdapter(listAdapter);
				}
				// Cleared after any branch, so one pull causes at most one fetch.
				isResfresh = false;
			}					
		}.execute();		
	}

	@Override
    public void onStart() 
	{
        super.onStart();
        // Google Analytics start for the host activity, paired with the stop reported in onStop.
        EasyTracker.getInstance().activityStart(getActivity());
    }
	
	@Override
    public void onStop() 
	{
        super.onStop();
        EasyTracker.getInstance().activityStop(getActivity());
    }

	@Override
	public void onDestroyView()
	{
		// A fetch that outlives the view must not leave its dialog on the screen.
		progress.dismiss();
		super.onDestroyView();
	}
	
	/**
	 * Run only by offline pulls.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> 
	{	    	
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	        // Short delay before ending the refresh.
	        try
	        {
	            Thread.sleep(500);
	        } catch (InterruptedException e) { }
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        // Ends the pull-to-refresh animation.
	    	ptrlv.onRefreshComplete();
	        
	        super.onPostExecute(result);
	    }
	}
			
	/**
	 * The dialog is shown on the UI thread, the feed is parsed and cached in the background, and
	 * then the adapter is attached and the refresh animation ended back on the UI thread.
	 */
	class fetchData extends AsyncTask<Void, Void, Void>
	{   
		PullToRefreshBase<?> mRefreshedView ;
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();
		
		public fetchData(PullToRefreshBase<?> refreshedView)
		{
			this.mRefreshedView = refreshedView ;
		}
		
	    @Override
	    protected void onPreExecute()
	    {
	        progress.show();
	        super.onPreExecute();
	    }
	        
	    @Override
	    protected Void doInBackground(Void... params) 
	    {	
	    	// Replaces the shared rssFeed from the background thread.
	    	rssFeed = new DOMParser().parseXml(URL_TRAC);
	        // Only a parsed feed is written to the cache, so a failed fetch keeps the cached one. A
	        // null result is then replaced by an empty list for the adapter.
	        if(rssFeed != null)
	        {
	        	Util.WriteSettings(activity, rssFeed, URL_TRAC);
	        }
	    	if(rssFeed == null)
        	{
        		rssFeed = new ArrayList<RSSItem>();
        	}
	    	// Built off the UI thread; the list receives it only in onPostExecute.
	    	listAdapter = new TracListFeedAdapter(activity, R.layout.list_feed, rssFeed);  
	        return null;
	    }            
	     
	    @Override
	    protected void onPostExecute(Void result) 
	    {	        
	        progress.dismiss();               
	        ptrlv.setAdapter(listAdapter);
	        // mRefreshedView is ptrlv, passed in by refreshList, so this also runs after a fetch
	        // started by the first load or by onShowedFragment.
	        mRefreshedView.onRefreshComplete();
	        super.onPostExecute(result);
	    }            
	}
}
