/*
 * Lists the items held in the SynchronizedSavedList singleton, with no network or cache involved.
 * onCreateView sets up the dialog and views and starts loadSaved. loadSaved builds the adapter in
 * the background, then on the UI thread attaches it and shows the no-items text when the singleton
 * is empty.
 */
package in.evnenia.boxofficeindia.categories;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.ListFeedAdapterSaved;
import in.evnenia.boxofficeindia.detail.DetailActivitySaved;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;

import java.util.ArrayList;

public class Saved extends SherlockFragment
{
	ProgressDialog progress;
	ListFeedAdapterSaved listAdapter; 
	ListView lv;
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
    TextView tvNoItems;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View v = inflater.inflate(R.layout.list_saved, container, false);
        progress=new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

        // A static field, so the label applies to every DetailActivitySaved opened afterwards.
        DetailActivitySaved.CATEGORY = "Favourites";
        lv = (ListView) v.findViewById(R.id.listPtr);
        tvNoItems = (TextView) v.findViewById(R.id.tvNoItems);
        // Kept hidden until loadSaved has checked the list size.
        tvNoItems.setVisibility(View.GONE);
		
        new loadSaved().execute();
        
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

    class loadSaved extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            progress.show();
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            // The adapter is given the singleton itself, so it shows whatever that list holds.
            listAdapter = new ListFeedAdapterSaved(getActivity(), R.layout.list_feed, SynchronizedSavedList.getInstance());
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            progress.dismiss();
            lv.setAdapter(listAdapter);
            // Checked after the adapter is attached; an empty singleton shows tvNoItems over an
            // empty list.
            if(SynchronizedSavedList.getInstance().size() == 0)
            {
                tvNoItems.setVisibility(View.VISIBLE);
            }
            else
            {
                tvNoItems.setVisibility(View.GONE);
            }
            // Both branches set the visibility explicitly, so a list that refills on a later load
            // hides the text again.
            super.onPostExecute(result);
        }
    }
}
