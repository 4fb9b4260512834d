/*
 * Shows a list of upcoming film items, taken from a cache that Util.ReadSettings keeps under the
 * feed URL, or from the network when no cache exists or a pull-to-refresh asks for fresh data.
 * refreshList reads the cache on a background thread. Then, in onPostExecute on the UI thread, it
 * either binds that cache to the pull-to-refresh list or starts fetchData, which parses the feed
 * with DOMParserNext, writes it back to the cache and binds the result. The tasks share rssFeed,
 * listAdapter, progress and the isResfresh flag. onCreateView must run first because it creates
 * the dialog and the list those tasks use.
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
import in.evnenia.boxofficeindia.adapter.NextAttractionListAdapter;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Listens for pulls on its own list; onRefresh is the only place an online refresh is requested.
 */
public class NextAttraction extends SherlockFragment  implements  PullToRefreshBase.OnRefreshListener<ListView>
{
	ProgressDialog progress;
	NextAttractionListAdapter listAdapter; 
	ListView lvList;
	/**
	 * Each task replaces this list outright rather than adding to it, so whichever list was read
	 * or fetched last is the one the next adapter receives.
	 */
	ArrayList<RSSItem> rssFeed = new ArrayList<RSSItem>();
	/**
	 * Also the key under which the parsed list is read from and written to the cache.
	 */
	private String URL_NEXT_ATTRACTION = "http://www.feeds.example/next-attraction/?next_attraction=1";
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
				
		ptrlv = (PullToRefreshListView) v.findViewById(R.id.listPtr);	
        ptrlv.setOnRefreshListener(this);   
        
		// First load; when a cache exists the list shows without touching the network.
		refreshList();
 
        return v;
    }
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		// Offline pulls fetch nothing: the shown list stays, and GetDataTask only ends the pull
		// animation after its half-second wait.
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
				rssFeed = Util.ReadSettings(getActivity(), URL_NEXT_ATTRACTION);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				// Cases: no cache and online starts a fetch; no cache and offline shows the
				// connectivity alert; a cache with no refresh pending is shown, with an offline
				// toast when there is no network; a pending refresh with network fetches even
				// though a cache exists.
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
					listAdapter = new NextAttractionListAdapter(getActivity(), R.layout.list_feed, rssFeed);  
			        ptrlv.setAdapter(listAdapter);
				}
				// Cleared after every branch, so one pull forces at most one fetch.
				isResfresh = false;
			}					
		}.execute();		
	}

	@Override
    public void onStart() 
	{
        super.onStart();
        // Reports the host activity's start to Google Analytics, paired with the stop reported in
        // onStop.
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
	 * Turns the remote XML into RSSItem objects, one per MOVIE element, and returns null rather
	 * than a partial list when anything fails.
	 */
	public class DOMParserNext 
	{
		private ArrayList<RSSItem> _feed;
		
		/**
		 * A malformed URL leaves url null, the open then fails inside the outer catch, and null is
		 * returned, as for any other failure.
		 */
		public ArrayList<RSSItem> parseXml(String feedUrl)
		{   
			// A new list on each call, so one parser used twice does not mix results.
			_feed = new ArrayList<RSSItem>();
			URL url = null;
			try 
			{
				url = new URL(feedUrl);
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}
			try 
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Keep the remote document from pulling in external entities
				try
				{
					// Where the parser supports this feature, a document carrying a DOCTYPE is
					// rejected, falls into the outer catch and yields null.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException e)
				{
					// Feature not supported by this parser
				}
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				// Merges adjacent text nodes, so each field's first child carries its whole text
				// as one node.
				doc.getDocumentElement().normalize();				
				
				// Every MOVIE element becomes one item
				NodeList nl = doc.getElementsByTagName("MOVIE");
				final int length = nl.getLength();
								
				for ( int i = 0; i < length; i++ ) 
				{
					Node currentNode = nl.item(i);
					RSSItem _item = new RSSItem();
					
					NodeList nchild = currentNode.getChildNodes();	
					int clength = nchild.getLength();
					
					// Child elements sit at odd indexes, between whitespace text nodes
					for ( int j = 1; j < clength; j = j + 2 ) 
					{					
						Node thisNode = nchild.item(j);
						
						String text = null;					
						String nodeName = thisNode.getNodeName();
						
						try
						{
							// An element with no child makes getFirstChild return null and throw
							// here; this is how an empty enclosure element reaches the catch.
							text = nchild.item(j).getFirstChild().getNodeValue();
						}
						catch(Exception e)
						{
							if(nodeName != null && nodeName.equals("enclosure"))
							{					
								NamedNodeMap attributes = thisNode.getAttributes();
								
								// Only the first attribute is checked, so an enclosure whose url
								// attribute is not first sets no image.
								if (attributes.item(0).getNodeName().equals("url"))
								{									 	
								   _item.setImage(attributes.item(0).getNodeValue());
								}								
							}
						}
						
						// Names are matched exactly and in upper case, CONTENT:ENCODED including
						// its prefix; any other element is ignored.
						if(text != null)
						{
							if("NAME".equals(nodeName))
							{
								_item.setTitle(text);
							}
							else if("DESCRIPTION".equals(nodeName))
							{
								_item.setDescription(text);
							}							
							else if("CONTENT:ENCODED".equals(nodeName))
							{
								_item.setContent(text);
							}
							else if("RELEASEDATE".equals(nodeName))
							{
								_item.setDate(text);
							}
							else if("LINK".equals(nodeName))
							{
								_item.setLink(text);
							}	
						}
					}					
					// Added even when no field matched, so the list holds one entry for each MOVIE
					// element.
					_feed.add(_item);
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				_feed = null;
			}
			return _feed;
		}
	}
		
	/**
	 * Run only by offline pulls, where there is nothing to fetch but the pull animation still has
	 * to end.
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
	 * Shows the dialog, then parses and caches the feed off the UI thread, then binds the adapter
	 * and ends the refresh animation back on the UI thread.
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
	    	// Assigns the shared rssFeed from the background thread; onPostExecute uses the result
	    	// only through listAdapter.
	    	rssFeed = new DOMParserNext().parseXml(URL_NEXT_ATTRACTION);
	    	// Only a fetched list is written to the cache, so a failed fetch keeps the cached one.
	    	if(rssFeed != null)
	    	{
	    		Util.WriteSettings(activity, rssFeed, URL_NEXT_ATTRACTION);
	    	}
	    	// An empty list keeps the adapter from receiving null, so a failed fetch shows an
	    	// empty list.
	    	if(rssFeed == null)
        	{
        		rssFeed = new ArrayList<RSSItem>();
        	}
	    	// Built off the UI thread; the list view receives it only in onPostExecute.
	    	listAdapter = new NextAttractionListAdapter(activity, R.layout.list_feed, rssFeed); 
	        return null;
	    }            
	     
	    @Override
	    protected void onPostExecute(Void result) 
	    {	        
	        progress.dismiss();               
	        ptrlv.setAdapter(listAdapter);           
	        // mRefreshedView is ptrlv, passed in by refreshList, so this also runs after a fetch
	        // started by the first load.
	        mRefreshedView.onRefreshComplete();
	        super.onPostExecute(result);
	    }            
	}
}
