/*
 * Shows one feed item from the fragment arguments and loads its full article as HTML. With a
 * network connection, setViews starts a fetchData task. The task shows a progress dialog, parses
 * the page at the item's link in the background, writes a non-empty result to a file named by
 * getFname, and loads it into the second WebView when done. Offline, the copy saved under the same
 * file name is read instead. The description field is shared by both paths and by the task's
 * background and UI steps.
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
import in.evnenia.boxofficeindia.parser.HTMLParserCollections;
import in.evnenia.boxofficeindia.util.Util;

public class TracDetailFragment extends SherlockFragment {

    /**
     * Read in init from the arguments key "Item"; the fragment must be created with that Bundle.
     */
    RSSItem _item;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Created in init on every new view, so onDestroyView can always dismiss it, even when no
     * fetch ran.
     */
    ProgressDialog progress;

    TextView tvTitle;
    TextView tvDate;
    WebView wvDescription1;
    WebView wvDescription2;
    ImageView ivImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_fragment, container, false);
        init(view);
        // init must come first: setViews reads the item, the views and the dialog that init sets
        // up.
        setViews();
        return view;
    }

    private void init(View v) {

        // The dialog cannot be cancelled. Only onPostExecute or onDestroyView dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading please wait...");
        progress.setCancelable(false);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.dummy)
                .showImageForEmptyUri(R.drawable.dummy)
                .showImageOnFail(R.drawable.dummy).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        _item = getArguments().getParcelable("Item");
        ivImage = (ImageView) v.findViewById(R.id.ivImage);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
        wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setViews() {
        if (_item.getImage() != null) {
            imageLoader.displayImage(_item.getImage(), ivImage, options);
        } else {
            ivImage.setVisibility(View.GONE);
        }
        if (_item.getPubDate() != null) {
            tvDate.setText(_item.getPubDate());
        } else {
            tvDate.setVisibility(View.GONE);
        }
        if (_item.getTitle() != null) {
            tvTitle.setText(_item.getTitle());
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        WebSettings settings = wvDescription1.getSettings();
        settings.setLightTouchEnabled(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings = wvDescription2.getSettings();
        settings.setLightTouchEnabled(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Text size comes from the default shared preferences under Util.KEY_FONT_SIZE, 14 when
        // unset. When TracDetailActivity changes it, its adapter returns POSITION_NONE, so the
        // pages are rebuilt and this runs again with the new size.
        settings.setDefaultFontSize(PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(
                        Util.KEY_FONT_SIZE, 14));
        settings.setJavaScriptEnabled(true);

        // Only wvDescription2 shows the article; the first WebView stays hidden.
        wvDescription1.setVisibility(View.GONE);

        // checking network availability, offline the saved copy is shown
        if (Util.isNetworkAvailable(getActivity())) {
            // Every new view starts its own fetch, so a rebuilt page downloads the article again.
            new fetchData().execute();
        } else {
            // If nothing was saved for this link, the WebView is left blank.
            description = Util.ReadSettingsHTML(getActivity(), getFname(_item
                    .getLink()));
            if (description != null && description.length() > 0) {
                // The appended style clears margin and padding on every div of the saved copy.
                wvDescription2
                        .loadDataWithBaseURL(
                                "http://www.filmtrade.example/",
                                description
                                        + "<style>div {margin: 0; padding: 0; }</style>",
                                "text/html", "UTF-8", null);
            }
        }
    }

    private String getFname(String link) {
        if (String.valueOf(link.charAt(link.length() - 1)).equals("/")) {
            link = link.substring(0, link.length() - 1);
        }
        return ("trade_trac_" + link.substring(link.lastIndexOf("/") + 1,
                link.length()));
    }

    @Override
    public void onDestroyView() {
        // A fetch that outlives the view must not leave its dialog on the screen.
        progress.dismiss();
        super.onDestroyView();
    }

    // HTML description of the item
    private String description;

    // fetch data from web, parse it and save a copy
    class fetchData extends AsyncTask<Void, Void, Void> {
        /** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
        final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground runs.
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            description = new HTMLParserCollections()
                    .parseXml(_item.getLink());
            // A failed parse becomes an empty string, and only a non-empty result is written, so a
            // failed fetch keeps any earlier saved copy on disk.
            if (description == null) {
                description = "";
            }
            if (description != null && description.length() > 0) {
                Util.WriteSettingsHTML(activity, description, getFname(_item
                        .getLink()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fetch gave nothing, the WebView stays blank; the saved copy is not shown in
            // that case.
            progress.dismiss();
            if (description != null && description.length() > 0) {
                wvDescription2.loadDataWithBaseURL(
                        "http://www.filmtrade.example/", description,
                        "text/html", "UTF-8", null);
            }
            super.onPostExecute(result);
        }
    }
}
