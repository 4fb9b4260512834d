/*
 * Shows a weekly collections HTML page in a WebView, with a spinner of dates for switching weeks.
 * onShowedFragment fetches through fetchData when online, or offline loads the HTML cached under
 * fName. fetchData downloads the page, fills the date list if it is empty, strips the form and
 * compare sections with Jsoup, caches the result under fName and loads it. After the first fetch
 * with non-empty HTML the spinner is filled and its listener attached; choosing a date rewrites
 * URL and fName and runs onShowedFragment again.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.CollectionsBoxofficeListAdapter;
import in.evnenia.boxofficeindia.parser.HTMLParserCollectionsBoxoffice;
import in.evnenia.boxofficeindia.parser.HTMLParserGetDates;
import in.evnenia.boxofficeindia.util.IShowedFragment;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint("SetJavaScriptEnabled")
public class CollectionsBoxofficeFragment extends SherlockFragment implements
		IShowedFragment {

	ListView lvCollections;
	CollectionsBoxofficeListAdapter listAdapter;
	ProgressDialog progress;

	WebView wvDescription;
	private String description;
	/**
	 * Cache key for the page HTML: category plus the chosen date, or empty when the first fetch
	 * found no dates.
	 */
	private String fName;
	/**
	 * Taken from the FNAME argument and used as the prefix of every cache key.
	 */
	private String category;
	private Spinner spDates;
	/**
	 * Built in onCreateView but attached only after the spinner is first filled, through a posted
	 * Runnable.
	 */
	private AdapterView.OnItemSelectedListener spDatesListner;
	private String URL;
	private ArrayList<String> datesList = new ArrayList<String>();
	/**
	 * True until the first fetch that yields non-empty HTML; it gates filling the spinner and
	 * naming the cache key from the first date.
	 */
	private boolean isFirstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_collections_boxoffice, container,
				false);

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

		Bundle b = getArguments();
		URL = b.getString("URL");
		category = b.getString("FNAME");

		wvDescription = (WebView) v
				.findViewById(R.id.wvDesc);
		
		spDates = (Spinner) v
				.findViewById(R.id.spDates);
		
		spDatesListner = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// Spaces in the chosen date become %20 in the query; other characters pass
				// unchanged.
				URL = "http://www.boxofficeindia.co.in/weekly-collections-%E2%80%93-box-office/?date_of_display=" + datesList.get(pos).replace(" ", "%20");
				// Set before the fetch, so fetchData caches the new week under this key instead of
				// deriving one from the first date.
				fName = category + " " + datesList.get(pos);
				onShowedFragment();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		wvDescription
				.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		wvDescription.setWebChromeClient(new WebChromeClient());

		// Keeps link clicks inside this WebView and shows the dialog until the page has finished
		// loading.
		class Callback extends WebViewClient {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				if (!progress.isShowing()) {
					progress.show();
				}

				// Returning true tells the WebView the navigation is handled, since loadUrl was
				// already called above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
		wvDescription.setWebViewClient(new Callback());
		wvDescription.getSettings().setJavaScriptEnabled(true);
		// Font size comes from the shared preferences, with 12 when the user has set none.
		wvDescription.getSettings().setDefaultFontSize(
				PreferenceManager.getDefaultSharedPreferences(
						getActivity().getApplicationContext()).getInt(
						Util.KEY_FONT_SIZE, 12));

		return v;
	}

	@Override
	public void onShowedFragment() {

		if (Util.isNetworkAvailable(getActivity())) {
			new fetchData().execute();
		} else {
			// Offline, the page cached under the current fName is shown instead of a download.
			description = Util.ReadSettingsHTML(getActivity(), fName);

			if (description != null && description.length() > 0) {
				wvDescription.loadDataWithBaseURL("http://www.boxofficeindia.co.in/", description,
						"text/html", "UTF-8", null);
				Toast.makeText(getActivity(), R.string.reading_offline,
						Toast.LENGTH_SHORT).show();
			} else {
				// Offline with no cached page, this toast says so.
				Toast.makeText(getActivity(), R.string.no_connectivity,
						Toast.LENGTH_SHORT).show();
			}

		}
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

	class fetchData extends AsyncTask<Void, Void, Void> {
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();

		@Override
		protected void onPreExecute() {

			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// May be null; the steps below then leave it untouched until the empty-string
			// fallback.
			description = new HTMLParserCollectionsBoxoffice().parseXml(URL);
			
			if (description != null) {
				// Dates are parsed only while the list is empty, so later weeks reuse the list
				// from the first page.
				if (datesList != null && datesList.size()==0) {
					datesList = new HTMLParserGetDates().parse(description);
				}
				
				// Any failure in parsing or pruning is caught, and description then keeps the
				// unpruned HTML.
				Document doc=null;
				try {
					doc = Jsoup.parse(description);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
				// Removes the form and date-compare blocks before the page is cached and shown.
				doc.select("div#collections-form").remove();
				doc.select("div#week-date-compare").remove();
				description = doc.html();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (description == null) {
				description = "";
			}

			// Only non-empty HTML is cached, so a failed download keeps the copy already stored
			// under fName.
			if (description.length() > 0) {
				
				// On the first fetch no date has been chosen yet, so the key is built from the
				// first parsed date.
				if (isFirstTime) {
					if (datesList.size() > 0) {
						fName = category + " " + datesList.get(0);
					} else {
						fName = "";
					}
				}
				
				Util.WriteSettingsHTML(activity, description, fName);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();

			if (description != null && description.length() > 0) {

				wvDescription.loadDataWithBaseURL("http://www.boxofficeindia.co.in/", description,
						"text/html", "UTF-8", null);
				
				if (isFirstTime) {
					// The spinner lists the dates parsed from the first page, in their parsed
					// order.
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							activity, android.R.layout.simple_spinner_item, datesList);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spDates.setAdapter(dataAdapter);
					
					// Attaching the listener after the spinner's pending layout keeps the
					// selection made by setAdapter from calling onShowedFragment again.
					spDates.post(new Runnable() {
					    public void run() {
					    	spDates.setOnItemSelectedListener(spDatesListner);
					    }
					});
					
					// Later fetches keep the spinner and its listener as they are.
					isFirstTime = false;
				}

			}

			super.onPostExecute(result);
		}

	}

}
