/*
 * Hosts a pager of CollectionsT20DetailFragment pages, one per RSSItem passed in the "Feed" extra,
 * opening at the "ListItemPos" index. The shown index, listPos, drives the "n/total" counter and
 * the share intent's title and link. Next and previous buttons step the pager by one page, and
 * tapping the pager shows or hides the action bar. Choosing a text size stores it in shared
 * preferences and forces every page to be recreated. Analytics tracking runs between onStart and
 * onStop.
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
import in.evnenia.boxofficeindia.util.NonSwipeableViewPager;
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

public class CollectionsT20DetailActivity extends SherlockFragmentActivity implements View.OnClickListener {

	ArrayList<RSSItem> feed;
	public TextView tvTitle;
	/**
	 * Copied into category in onCreate for the title text; it is not assigned in this class, so
	 * whatever it holds when onCreate runs is shown.
	 */
	public static String CATEGORY;
	String category;

	private ShareActionProvider mShareActionProvider;

	public TextView tvCount;
	public ImageView ivNext;
	public ImageView ivPrev;

	/**
	 * Position in feed of the page on screen, updated by onPageSelected and read by
	 * getShareIntent.
	 */
	int listPos;

	private NonSwipeableViewPager pager;
	private DescAdapter adapter;
	private SharedPreferences pref;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collections_detail_activity);

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		feed = getIntent().getExtras().getParcelableArrayList("Feed");
		// A missing key reads as 0, opening the first item.
		listPos = getIntent().getExtras().getInt("ListItemPos");
		category = CATEGORY;

		adapter = new DescAdapter(getSupportFragmentManager());
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// One page kept alive on each side, so adjacent fragments are built before the user
		// reaches them.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);

		// Set after the adapter, so the requested index is known to the pager.
		pager.setCurrentItem(listPos);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(category);

		tvCount = (TextView) findViewById(R.id.tvCount);
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivPrev = (ImageView) findViewById(R.id.ivPrev);
		ivNext.setOnClickListener(this);
		ivPrev.setOnClickListener(this);
		// Shown 1-based: listPos 2 in a ten-item feed reads "3/10".
		tvCount.setText(String.valueOf(listPos + 1) + "/" + feed.size());

		pager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getSupportActionBar().isShowing()) {
					getSupportActionBar().hide();
				} else {
					getSupportActionBar().show();
				}
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int pos) {
				tvCount.setText(String.valueOf(pos+1) + "/" + feed.size());
				listPos = pos;
				// Keeps the shared text in step with the newly selected page.
				mShareActionProvider.setShareIntent(getShareIntent());
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_desc, menu);

		mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		mShareActionProvider.setShareIntent(getShareIntent());
		// Save is hidden, leaving share and text size as the visible actions.
		menu.findItem(R.id.save).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds the share intent for the current item
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Box Office INDIA");
		// Title and link separated by a blank line, under a fixed subject.
		intent.putExtra(Intent.EXTRA_TEXT, feed.get(listPos).getTitle() + "\n\n" +
				feed.get(listPos).getLink());
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		case R.id.save:
			boolean saved = false;
			// Compares titles only and checks every saved item before deciding.
			for(RSSItem sItem: SynchronizedSavedList.getInstance()) {
				if(feed.get(pager.getCurrentItem()).getTitle().equals(sItem.getTitle())) {
					saved = true;
				}
			}
			if(!saved) {
				// Inserted at index 0, so the latest save comes first.
				SynchronizedSavedList.getInstance().add(0, feed.get(pager.getCurrentItem()));
				Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Already saved!", Toast.LENGTH_SHORT).show();
			}
			return true;

		case R.id.font:
			int pos;
			// Default 14 matches the fragments' default; 12 selects index 0, 14 index 1, and
			// anything else index 2.
			int size = pref.getInt(Util.KEY_FONT_SIZE, 14);
			if(size == 12) {
				pos = 0;
			} else if(size == 14) {
				pos = 1;
			} else {
				pos = 2;
			}
			selectFontSize(pos);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void selectFontSize(int pos) {
		final CharSequence[] items = {" Small ", " Medium ", " Large "};
		
		final SharedPreferences.Editor editor = pref.edit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Text size");
		// The current size is preselected; picking an entry stores 12, 14 or 16.
		builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch(item) {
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
		    	// Stored synchronously so recreated pages read the new value.
		    	editor.commit();
		        dialog.dismiss();
		        // With POSITION_NONE below, every page is torn down and rebuilt, applying the new
		        // size.
		        adapter.notifyDataSetChanged();
		    }
		});
		dialog = builder.create();
		dialog.show();
	}
	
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
			// Treating every page as gone lets notifyDataSetChanged replace all fragments.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = new CollectionsT20DetailFragment();
			Bundle bundle = new Bundle();
			// Each page gets its feed item under "Item" as its argument.
			bundle.putParcelable("Item", feed.get(position));
			frag.setArguments(bundle);
			return frag;
		}
	}

	public void onClick(View v) {

		if(v.getId() == R.id.ivNext) {
			pager.setCurrentItem(getItem(+1), true);
		} else if(v.getId() == R.id.ivPrev) {
			pager.setCurrentItem(getItem(-1), true);
		}
	}

	/**
	 * Returns the current page plus the offset, for example page 0 with -1 gives -1.
	 */
	private int getItem(int i) {
		return pager.getCurrentItem() + i;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop, bracketing the time the activity is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
