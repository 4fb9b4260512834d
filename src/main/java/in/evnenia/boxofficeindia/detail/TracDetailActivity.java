package in.evnenia.boxofficeindia.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.NonSwipeableViewPager;
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

/**
 * @file TracDetailActivity.java This class will hold data of rss feed news in a
 *       View pager, where users can move left and right to see more news.
 * @brief Holding data of rss feed news in a View pager
 */
public class TracDetailActivity extends SherlockFragmentActivity implements
        View.OnClickListener {
    /* Name of the category, shown as title */
    public static String CATEGORY;
    public ImageView ivPrev;
    public ImageView ivNext;
    /* member TextView to show current title */
    public TextView tvTitle;
    /* member TextView to show current view count */
    public TextView tvCount;
    /* member ViewPager to show list of news */
    private NonSwipeableViewPager pager;
    /* member DescAdapter object to provide content to ViewPager */
    private DescAdapter adapter;
    /* ShareActionProvider object for sharing url */
    private ShareActionProvider mShareActionProvider;
    /* member ArrayList contain list of all rss feeds */
    ArrayList<RSSItem> feed;
    /* member integer to hold the current list item position */
    int listPos;
    private AlertDialog dialog;
    String category;
    /* SharedPreferences object for storing and retrieving data */
    private SharedPreferences pref;

    /**
     * This is lifecycle callback method, it will initialize views and set
     * content
     *
     * @param savedInstanceState saved bundle of previous instance, it will be
     *                           null on new instance
     * @return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collections_detail_activity);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Enabling ActionBar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // fetch the feed from the intent extras
        feed = getIntent().getExtras().getParcelableArrayList("Feed");
        // get the current position clicked by user
        listPos = getIntent().getExtras().getInt("ListItemPos");
        // CATEGORY is static, so the caller must set it before starting this activity.
        category = CATEGORY;
        // initialize the adapter
        adapter = new DescAdapter(
                getSupportFragmentManager());
        // Locate the ViewPager in the layout
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        // initialize number of page for page preloading
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        // The start position is set after the adapter, so the pager knows the page count.
        pager.setCurrentItem(listPos);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(category);
        tvCount = (TextView) findViewById(R.id.tvCount);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        ivNext.setOnClickListener(this);
        ivPrev.setOnClickListener(this);

        // The counter is 1-based. For example, position 0 of 10 items shows "1/10".
        tvCount.setText(String.valueOf(listPos + 1) + "/" + feed.size());

        // Tapping the pager toggles the action bar between shown and hidden.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportActionBar().isShowing()) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                tvCount.setText(String.valueOf(pos + 1) + "/" + feed.size());
                // listPos must follow the pager, because getShareIntent reads it.
                // mShareActionProvider is assigned only in onCreateOptionsMenu.
                listPos = pos;
                mShareActionProvider.setShareIntent(getShareIntent());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * This is menu creation callback method, it create the menu and show
     *
     * @param menu the options menu to fill
     * @return result of super.onCreateOptionsMenu()
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_desc, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.share);
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        // Set the intent for sharing the current item
        mShareActionProvider.setShareIntent(getShareIntent());
        // hide the save item
        item = menu.findItem(R.id.save);
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * this will return the intent based on which share will be performed
     *
     * @return intent object
     */
    private Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Film Trade Daily");
        // The shared text is the current item's title, a blank line, then its link.
        intent.putExtra(
                Intent.EXTRA_TEXT,
                feed.get(listPos).getTitle() + "\n\n" + feed.get(listPos).getLink());
        // return the current intent
        return intent;
    }

    /**
     * this is a callback of menu item selection
     *
     * @param item MenuItem object currently clicked
     * @return true if the item was handled here, otherwise the result of
     * super.onOptionsItemSelected()
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // get the id of clicked menu item
        switch (item.getItemId()) {
            case android.R.id.home:
                // if user clicked ActionBar back home button than end of the
                // activity
                finish();
                return true;
            case R.id.save:
                // if user has clicked it to save a news item
                boolean isAlreadySaved = false;
                // Duplicates are detected by title equality across the whole saved list.
                for (RSSItem savedItem : SynchronizedSavedList.getInstance()) {
                    if (feed.get(pager.getCurrentItem()).getTitle()
                            .equals(savedItem.getTitle())) {
                        isAlreadySaved = true;
                    }
                }

                if (!isAlreadySaved) { // If isAlreadySaved is false then item will save
                    // New saves go to index 0, so the saved list stays newest first.
                    SynchronizedSavedList.getInstance().add(
                            0,
                            feed.get(pager.getCurrentItem())
                    );
                    Toast.makeText(this,
                            "Saved!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,
                            "Already saved!",
                            Toast.LENGTH_SHORT).show();
                }

                return true;
            case R.id.font:
                // if user has clicked it to change the font size
                int pos = pref.getInt(Util.KEY_FONT_SIZE, 14);
                // Maps the stored size to a dialog index: 12→0, 14→1, and any other value→2.
                if (pos == 12) {
                    pos = 0;
                } else if (pos == 14) {
                    pos = 1;
                } else {
                    pos = 2;
                }
                selectFontSize(pos);
                return true;
            default:
                // default it will behave as normal behavior
                return super.onOptionsItemSelected(item);
        }
    }

    private void selectFontSize(int pos) {
        final CharSequence[] items = {" Small ", " Medium ", " Large "};
        final SharedPreferences.Editor editor = pref.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Text size");
        builder.setSingleChoiceItems(items, pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // These sizes must stay in step with the index mapping in
                                // onOptionsItemSelected.
                                editor.putInt(Util.KEY_FONT_SIZE, 12);
                                break;
                            case 1:
                                editor.putInt(Util.KEY_FONT_SIZE, 14);
                                break;
                            case 2:
                                editor.putInt(Util.KEY_FONT_SIZE, 16);
                                break;
                            default:
                                break;
                        }
                        // commit writes synchronously, so pages rebuilt just below already read
                        // the new size.
                        editor.commit();
                        dialog.dismiss();
                        // Because getItemPosition returns POSITION_NONE, this rebuilds every page,
                        // and each page rereads the font preference.
                        adapter.notifyDataSetChanged();
                    }
                });
        dialog = builder.create();// create the alert dialog with alert data we filled
        // Finally displaying the dialog screen
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivNext) {
            // The target is the current page plus or minus one. ViewPager clamps it to the valid
            // range at either end.
            pager.setCurrentItem(getItem(1), true);

        } else if (v.getId() == R.id.ivPrev) {
            pager.setCurrentItem(getItem(-1), true);
        }
    }

    private int getItem(int i) {
        return pager.getCurrentItem() + i;
    }

    @Override
    protected void onStart() {
        // Analytics start and stop are paired with the activity's visible lifetime.
        super.onStart(); // Starting event for Google Analytics
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop(); // Stopping event for Google Analytics
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * This class will hold all fragment as pager item, data is shown by
     * TracDetailFragment class. This adapter used for moving from one news to
     * another.
     */
    public class DescAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter destroys pages that move out of range and recreates them
         * through getItem.
         */
        public DescAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() { // Returning the current size of list, which is actually list of news from rss feed
            return feed.size();
        }

        @Override
        public int getItemPosition(Object object) { // Cause the viewpager to update content on notifyDatasetChanged
            // POSITION_NONE treats every page as stale, so notifyDataSetChanged recreates them all
            // instead of keeping the old fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) { // return a fragment for every item of the feed
            // it will create TracDetailFragment object with a parcelable RSSItem object attached
            Fragment frag = new TracDetailFragment();
            Bundle bundle = new Bundle();
            // The key must match the "Item" argument that TracDetailFragment reads.
            bundle.putParcelable("Item", feed.get(position));
            frag.setArguments(bundle);
            // it will return the fragment back to view
            return frag;
        }
    }

}
