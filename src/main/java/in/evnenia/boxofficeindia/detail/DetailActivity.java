/*
 * Shows a list of RSS items from the launching Intent in a full-screen pager, starting at the
 * tapped position, with one DetailFragment per page. The page-change listener keeps listPos in
 * step with the visible page, and listPos drives the "n/total" counter and the share intent. The
 * options menu can save the current item to the shared saved list, share its title and link, or
 * open a text-size dialog. A chosen size is stored in preferences, and the adapter then recreates
 * every page. Analytics tracking runs from onStart to onStop.
 */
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
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class DetailActivity extends SherlockFragmentActivity implements
        View.OnClickListener {
    ArrayList<RSSItem> feed;
    int listPos;
    public ImageView ivNext;
    public ImageView ivPrev;
    private DescAdapter adapter;
    public TextView tvTitle;
    private ShareActionProvider mShareActionProvider;
    /**
     * This is static, so the value it holds when onCreate runs becomes this screen's title. Later
     * changes do not reach a screen that is already open.
     */
    public static String CATEGORY;
    String category;
    private ViewPager pager;
    public TextView tvCount;
    public boolean isSavedList = false;
    private SharedPreferences pref;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "Feed" and "ListItemPos" extras are required, and getExtras() is null if the intent
        // carries no extras. isSavedList defaults to false and only controls whether the save menu
        // item is shown.
        feed = getIntent().getExtras().getParcelableArrayList("Feed");
        listPos = getIntent().getExtras().getInt("ListItemPos");
        isSavedList = getIntent().getBooleanExtra("isSavedList", false);
        category = CATEGORY;
        adapter = new DescAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // This is set after the adapter so that the pager opens on the tapped item rather than the
        // first one.
        pager.setCurrentItem(listPos);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(category);
        tvCount = (TextView) findViewById(R.id.tvCount);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        ivNext.setOnClickListener(this);
        ivPrev.setOnClickListener(this);
        // The count is shown 1-based: position 0 of 10 items reads "1/10".
        tvCount.setText(String.valueOf(listPos + 1) + "/" + feed.size());
        // Tapping the pager toggles the action bar between shown and hidden.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportActionBar().isShowing())
                    getSupportActionBar().hide();
                else {getSupportActionBar().show();
					}
                }
						});
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                tvCount.setText(String.valueOf(pos + 1) + "/" + feed.size());
                listPos = pos;
                // This keeps the share action pointed at the page now visible, because
                // getShareIntent reads listPos. mShareActionProvider is assigned in
                // onCreateOptionsMenu.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_desc, menu);
        MenuItem item = menu.findItem(R.id.share);
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        // The first share intent uses listPos from the launching intent.
        mShareActionProvider.setShareIntent(getShareIntent());
        if (isSavedList) {
            menu.findItem(R.id.save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private Intent getShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Cinema Weekly");
        // The shared text is the title, a blank line, then the link of the item at listPos.
        shareIntent.putExtra(Intent.EXTRA_TEXT, feed.get(listPos).getTitle()
                + "\n\n" + feed.get(listPos).getLink());
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnVal = true;
                break;
            case R.id.save:
                boolean isAlreadySaved = false;
                // An item counts as already saved if any saved item has the same title. The loop
                // keeps scanning after a match, but the result does not change. A new item is
                // inserted at index 0, so the newest saved item comes first.
                for (RSSItem savedItem : SynchronizedSavedList.getInstance()) {
                    if (feed.get(pager.getCurrentItem()).getTitle()
                            .equals(savedItem.getTitle())) {
                        isAlreadySaved = true;
                    }
                }
                if (!isAlreadySaved) {
                    SynchronizedSavedList.getInstance().add(0,
                            feed.get(pager.getCurrentItem()));
                    Toast.makeText(DetailActivity.this, "Saved!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailActivity.this, "Already saved!",
                            Toast.LENGTH_SHORT).show();
                }
                returnVal = true;
                break;
            case R.id.font:
                int pos;
                // The stored size picks the dialog's checked row: 12 is Small, 14 (also the
                // default when unset) is Medium, and anything else, such as 16, is Large.
                if (pref.getInt(Util.KEY_FONT_SIZE, 14) == 12)
                    pos = 0;
                else if (pref.getInt(Util.KEY_FONT_SIZE, 14) == 14)
                    pos = 1;
                else
                    pos = 2;
                selectFontSize(pos);
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    private void selectFontSize(final int pos) {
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
                                editor.putInt(Util.KEY_FONT_SIZE, 12);
                                break;
                            case 1:
                                editor.putInt(Util.KEY_FONT_SIZE, 14);
                                break;
                            case 2:

                                editor.putInt(Util.KEY_FONT_SIZE, 16);
                                break;
                        }
                        // commit writes the preference synchronously before the dialog closes.
                        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged then
                        // makes the pager drop and recreate every page fragment.
                        editor.commit();
                        dialog.dismiss();
                        adapter.notifyDataSetChanged();

                    }
                });

        dialog = builder.create();

        dialog.show();
    }

    /**
     * Builds a new fragment for each position and passes the item under "Item". As a state
     * adapter, it keeps only nearby fragments alive and saves the state of the others.
     */
    public class DescAdapter extends FragmentStatePagerAdapter {

        public DescAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return feed.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every fragment as stale is what lets notifyDataSetChanged rebuild all
            // pages after a font change.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = new DetailFragment();
            Bundle args = new Bundle();
            args.putParcelable("Item", feed.get(pos));
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivNext) {
            // Moves one page forward or back from the current page, with animation. ViewPager
            // clamps the target, so a press at either end stays on the end page.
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
        super.onStart();
        // This is paired with activityStop in onStop, so the tracker counts this screen only while
        // it is visible.
        EasyTracker.getInstance().activityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);

    }
}
