/*
 * Shows one page of HTML in a WebView. The page is fetched from the URL argument when the network
 * is up, or read back from a copy saved under the FNAME argument when it is not. onCreateView must
 * run first: it reads both arguments, builds the shared progress dialog and sets up the WebView,
 * which onShowedFragment and the fetchData task then fill. On a fetch, the background step parses
 * the URL into the description field and saves any non-empty result, and the post step dismisses
 * the dialog and loads that HTML.
 */
package in.evnenia.boxofficeindia.categories.sub;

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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.CollectionsBoxofficeListAdapter;
import in.evnenia.boxofficeindia.parser.HTMLParserCollections;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

/**
 * Suppresses the lint warning for enabling JavaScript, which onCreateView does on the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CollectionsTableFragment extends SherlockFragment implements IShowedFragment{

	WebView wvDescription;
	private String URL;
	ListView lvCollections;
	private String description;
	private String fName;
	CollectionsBoxofficeListAdapter listAdapter;
	
	ProgressDialog progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_collections_table, container, false);
		
		// The fetch task and the link callback share this one dialog, and the user cannot cancel
		// it, so only code dismisses it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		URL = getArguments().getString("URL");
		fName = getArguments().getString("FNAME");
		
		wvDescription = (WebView) v.findViewById(R.id.wvDesc);
		wvDescription.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
	
		wvDescription.setWebChromeClient(new WebChromeClient());
		// Loads followed links in the same view and shows the progress dialog while a page loads
		class Callback extends WebViewClient {
			
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        super.onPageStarted(view, url, favicon);
		    }
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)  {
		    	
		        // Returning true tells the WebView this method handled the URL, so the explicit
		        // loadUrl here is what navigates.
		        view.loadUrl(url);
		        if(!progress.isShowing())
		        	progress.show();
		        return true;
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        if(progress.isShowing())
		        	progress.dismiss();
		    }
		}
		wvDescription.setWebViewClient(new Callback());
		wvDescription.getSettings().setJavaScriptEnabled(true);
		// The font size comes from default shared preferences under Util.KEY_FONT_SIZE, with 10
		// when none is saved.
		wvDescription.getSettings().setDefaultFontSize(PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).getInt(Util.KEY_FONT_SIZE, 10));

		return v;
	}
	
	class fetchData extends AsyncTask<Void, Void, Void>
	{
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A null parse becomes an empty string, so the length checks here and in onPostExecute
			// need no null case, and an empty page is never saved over the stored copy.
			description = new HTMLParserCollections().parseXml(URL);
			if(description == null)
				description = "";
			if(description.length() > 0)
				Util.WriteSettingsHTML(activity, description, fName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			progress.dismiss();
			if(description != null && description.length()>0)
				wvDescription.loadDataWithBaseURL("http://www.filmnews.example/", description, "text/html", "UTF-8", null);
			super.onPostExecute(result);
		}		
	}

	@Override
	public void onShowedFragment() {

		// When online, the page is always fetched again. When offline, the stored copy is used and
		// a toast says which case applied; with nothing stored, the WebView is left as it was.
		if(Util.isNetworkAvailable(getActivity()))
			new fetchData().execute();
		else
		{
			description = Util.ReadSettingsHTML(getActivity(),  fName);
			if (description != null && description.length() > 0) {
				wvDescription.loadDataWithBaseURL("http://www.filmnews.example/",
						description, "text/html", "UTF-8", null);

				Toast.makeText(getActivity(), R.string.reading_offline,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.no_connectivity,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
				// Google Analytics
				EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
				// Google Analytics
				EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public void onDestroyView() {
		// A fetch that outlives the view must not leave its dialog on the screen.
		progress.dismiss();
		super.onDestroyView();
	}

}
