/*
 * Fetches the trailer feed every time the view is created and shows it in a plain list, with no
 * pull-to-refresh and no cache read. fetchData shows the dialog and, in the background, parses the
 * feed with VideoParser and writes the result to the cache under URL_VIDEOS. It then attaches the
 * adapter on the UI thread, and onDestroyView dismisses the dialog if the view goes away first.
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

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.VideoListAdapter;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.VideoParser;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class Videos extends SherlockFragment 
{
	ProgressDialog progress;
	VideoListAdapter listAdapter; 
	ListView lvList;
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	private String URL_VIDEOS = "http://www.feeds.example/trailer-xml/";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.list_main, container, false);
        progress=new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
        	
        lvList = (ListView) v.findViewById(R.id.lvList);
		
    	// Runs each time the view is created, so returning to this fragment fetches again.
    	new fetchData().execute();
    	
        return v;
    }
	
	@Override
    public void onStart() 
	{
        super.onStart();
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
	
	class fetchData extends AsyncTask<Void, Void, Void>
    {   
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

        @Override
        protected void onPreExecute()
        {
            progress.show();
            super.onPreExecute();
        }
        
        
        @Override
        protected Void doInBackground(Void... params) 
        {   
    		rssFeed = new VideoParser().parseXml(URL_VIDEOS);
    		Util.WriteSettings(activity, rssFeed, URL_VIDEOS);
        	// A failed parse becomes an empty list, so the adapter and the list view never receive
        	// null.
        	if(rssFeed == null)
        	{
        		rssFeed = new ArrayList<RSSItem>();
        	}
    		// Rows use R.layout.list_feed, separate from the list_main layout the fragment itself
    		// inflates; the adapter is built off the UI thread and attached in onPostExecute.
    		listAdapter = new VideoListAdapter(activity, R.layout.list_feed, rssFeed);    	
            return null;
        }
             
        @Override
        protected void onPostExecute(Void result) 
        {
            // Dismissed before the adapter is attached, whether or not the parse succeeded.
            progress.dismiss();
            lvList.setAdapter(listAdapter);           
            super.onPostExecute(result);
        }
            
    }
}
