/*
 * Shows one feed item's image, date and title, then fills the second web view with HTML for the
 * item's link. When the network is up, a fetchData task gets that HTML through HTMLParserCircuit
 * and saves it to a cache named by getFname. When offline, the last cached copy is read back
 * instead. The shared description field carries the HTML from doInBackground to onPostExecute. The
 * progress dialog is shown by the task and dismissed either when the task ends or when the view is
 * torn down. init must run before setViews, because it binds the views and reads the item.
 */
package in.evnenia.boxofficeindia.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.HTMLParserCircuit;
import in.evnenia.boxofficeindia.util.Util;

public class CollectionsCircuitDetailFragment extends SherlockFragment{
	
	ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
    RSSItem _item;
    /**
     * Holds the page HTML, either read from the cache or returned by the parser; the background
     * thread writes it and the UI thread reads it after the task completes.
     */
    private String description;    
    ImageView ivImage;
    TextView tvTitle, tvDate;
    WebView wvDescription1, wvDescription2;
	/**
	 * Created in init; shown by fetchData.onPreExecute and dismissed in onPostExecute or
	 * onDestroyView, whichever comes first.
	 */
	private ProgressDialog progress;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.detail_fragment, container, false);		
		init(view);
		setViews();
		return view;
	}

	private void init(View v) {

		progress = new ProgressDialog(getActivity());	
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.dummy)
			.showImageForEmptyUri(R.drawable.dummy)
			.showImageOnFail(R.drawable.dummy)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		// The creator must supply an RSSItem under "Item"; setViews reads _item without a null
		// check.
		_item = getArguments().getParcelable("Item");
		ivImage = (ImageView) v.findViewById(R.id.ivImage);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvDate = (TextView) v.findViewById(R.id.tvDate);
		wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
		wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setViews(){
		
		// Starts out visible and is hidden only when the item has no image URL.
		ivImage.setVisibility(View.VISIBLE);
		if(_item.getImage() !=null ){
			imageLoader.displayImage(_item.getImage(), ivImage, options);
		}
		else{
			ivImage.setVisibility(View.GONE);
		}
		if(_item.getPubDate() != null){
			tvDate.setText(_item.getPubDate());
		}
		else{
			tvDate.setVisibility(View.GONE);
		}
		if(_item.getTitle() != null){
			tvTitle.setText(_item.getTitle());
		}
		else {
			tvTitle.setVisibility(View.GONE);
		}
		
		WebSettings ws2 = wvDescription2.getSettings();
	    ws2.setLightTouchEnabled(false);
	    ws2.setPluginState(WebSettings.PluginState.ON);
	    // Font size comes from the default shared preferences and is 14 when unset; the detail
	    // activity stores 12, 14 or 16 under this key.
	    ws2.setDefaultFontSize(
	    		PreferenceManager.getDefaultSharedPreferences(
	    				getActivity().getApplicationContext()).
	    				getInt(Util.KEY_FONT_SIZE, 14));
	    ws2.setJavaScriptEnabled(true);
	    
	    // wvDescription1 is never filled here, so all content goes to wvDescription2.
	    wvDescription1.setVisibility(View.GONE);
	    // Fetch fresh content when online, otherwise fall back to the cached copy
	    if(Util.isNetworkAvailable(getActivity())){
	    	new fetchData().execute();	    	
	    }
	    else{
	    	// Uses the same file name that doInBackground writes, so an offline open shows the
	    	// last copy fetched for this link; if there is no copy, or it is empty, the view stays
	    	// blank.
	    	description = Util.ReadSettingsHTML(getActivity(), getFname(_item.getLink()));
	    	// The appended style removes div margins and padding, and the base URL lets relative
	    	// links in the HTML resolve.
	    	if(description != null && description.length() > 0)
	    		wvDescription2.loadDataWithBaseURL("http://www.cinemanews.example/", 
	    	    		description.
	    	    		concat("<style>div {margin: 0; padding: 0; }</style>"), 
	    	    		"text/html", "UTF-8", null);
	    	
	    }
	}
	
	@Override
	public void onDestroyView() {
		// A fetch that outlives the view must not leave its dialog on the screen.
		progress.dismiss();
		super.onDestroyView();
	}

	/**
	 * Takes the last path segment of the link, ignoring one trailing slash: "a/b/c/" becomes
	 * "a/b/c", which yields "collections_c".
	 */
	private String getFname(String url){
    	if(String.valueOf(url.charAt(url.length() -1)).equals("/"))
    		url = url.substring(0, url.length() -1);
		return "collections_" + (url.substring(url.lastIndexOf("/")+1, (url.length())));
    }
	
	/**
	 * Runs in this order: onPreExecute shows the dialog on the UI thread, doInBackground fetches
	 * and caches off it, and onPostExecute dismisses the dialog and loads the HTML on the UI
	 * thread.
	 */
	class fetchData extends AsyncTask <Void, Void, Void> {
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();
		
		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			

	    	// A null from the parser becomes "", so the length checks below skip both the cache
	    	// write and the load; an empty result leaves any earlier cache file unchanged.
	    	description = new HTMLParserCircuit().parseXml(_item.getLink());
	    	if(description == null){
    			description = "";
    		}
	    	if(description != null && description.length() > 0)
	    		Util.WriteSettingsHTML(activity, description, getFname(_item.getLink()));
	    	
	    	return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before loading, so the dialog closes even when nothing is shown.
			progress.dismiss();
			
			if(description != null && description.length() > 0)
	    		wvDescription2.loadDataWithBaseURL("http://www.cinemanews.example/", 
	    	    		description.
	    	    		concat("<style>div {margin: 0; padding: 0; }</style>"), 
	    	    		"text/html", "UTF-8", null);
			
			
			super.onPostExecute(result);
		}
	}	

}
