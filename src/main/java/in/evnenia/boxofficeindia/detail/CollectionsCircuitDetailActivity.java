/*
 * Shows one detail page per feed item in a pager that does not swipe, with Next and Previous
 * buttons, a position counter, and share, save and text-size actions. Unlike a screen that reads a
 * static list, this one gets its feed from the "Feed" parcelable list extra of the launching
 * intent. listPos follows the selected page and decides what getShareIntent shares. A text-size
 * choice is stored in preferences and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt.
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

public class CollectionsCircuitDetailActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private DescAdapter adapter;
	private NonSwipeableViewPager pager;
	public TextView tvTitle, tvCount;
	public ImageView ivNext, ivPrev;
	String category;
	/**
	 * Index into feed of the page on screen; it starts from "ListItemPos" and changes with each
	 * selected page.
	 */
	int listPos;
	ArrayList<RSSItem> feed;
	private AlertDialog dialog;
	private SharedPreferences pref;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Static category text, read once in onCreate for the title, so it must hold the category
	 * before the activity is created.
	 */
	public static String CATEGORY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.collections_detail_activity);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The intent must carry both "Feed" and "ListItemPos"; with no extras at all this call
		// throws.
		feed = getIntent().getExtras().getParcelableArrayList("Feed");
		listPos = getIntent().getExtras().getInt("ListItemPos");
		category = CATEGORY;
		adapter = new DescAdapter(getSupportFragmentManager());
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		// The listener is not attached yet, so this jump fires no page change; the counter below
		// is filled in directly.
		pager.setCurrentItem(listPos);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(category);
		
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivPrev = (ImageView) findViewById(R.id.ivPrev);
		
		ivNext.setOnClickListener(this);
		ivPrev.setOnClickListener(this);
		
		// For example, opening the third of 8 items (listPos 2) shows "3/8".
		tvCount.setText(String.valueOf(listPos + 1) + "/" + feed.size());
		
		pager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getSupportActionBar().isShowing())
					getSupportActionBar().hide();
				else
					getSupportActionBar().show();
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				
				tvCount.setText(String.valueOf(pos + 1) + "/" + feed.size());
				listPos = pos;
				// Needs mShareActionProvider, which is set only in onCreateOptionsMenu.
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

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();

		mShareActionProvider.setShareIntent(getShareIntent());
		// The save item is hidden on this screen.
		menu.findItem(R.id.save).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Plain-text send intent: the title of feed[listPos], a blank line, then its link, with a
	 * fixed subject.
	 */
	private Intent getShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Box Office INDIA");
		intent.putExtra(Intent.EXTRA_TEXT,
				feed.get(listPos).getTitle() + "\n\n"
						+ feed.get(listPos).getLink());

		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		boolean saved = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			ok = true;
			finish();
			break;
		
		case R.id.save:
			
			// Treats any saved item with an equal title as the same item; the whole saved list is
			// scanned.
			for (RSSItem sItem : SynchronizedSavedList.getInstance()) {
				if (feed.get(pager.getCurrentItem()).getTitle().equals(sItem.getTitle()))
					saved = true;
			}
			
			if (!saved) {
				// New saves go to the front of the shared saved list.
				SynchronizedSavedList.getInstance().add(0, feed.get(pager.getCurrentItem()));
				Toast.makeText(CollectionsCircuitDetailActivity.this, "Saved!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CollectionsCircuitDetailActivity.this, "Already saved!",
						Toast.LENGTH_SHORT).show();
			}
			ok = true;
			break;
		
		case R.id.font:
			int fontFlag = 0;
			// Stored size to radio index: 12 gives 0, 14 gives 1 (also used when nothing is
			// stored), anything else gives 2. For example, a stored 13 preselects "Large".
			int fontSize = pref.getInt(Util.KEY_FONT_SIZE, 14);
			if (fontSize == 12)
				fontFlag = 0;
			else if (fontSize == 14)
				fontFlag = 1;
			else
				fontFlag = 2;
			selectFontSize(fontFlag);
			ok = true;
			break;
		
		default:
			ok = super.onOptionsItemSelected(item);
		}
		return ok;
	}
	
	private void selectFontSize(int fontFlag) {
		final CharSequence[] items = { " Small ", " Medium ", " Large " };
		final SharedPreferences.Editor editor = pref.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CollectionsCircuitDetailActivity.this);
		builder.setTitle("Text size");
		builder.setSingleChoiceItems(items, fontFlag,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int fontFlag) {
						
						// Turns the tapped index back into a size: 0 gives 12, 1 gives 14, 2 gives
						// 16.
						switch (fontFlag) {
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
						// The value is written before the pager is refreshed.
						editor.commit();
						
						dialog.dismiss();
						// Every page is recreated, since getItemPosition reports all of them as
						// gone.
						adapter.notifyDataSetChanged();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivNext) {
			// The target is the current page plus one; ViewPager clamps it to the valid range, so
			// on the last page it stays put.
			pager.setCurrentItem(getItem(+1), true);
		} else {
			if (v.getId() == R.id.ivPrev) {
				pager.setCurrentItem(getItem(-1), true);
			}
		}
	}
	
	/**
	 * Offset from the current page; the adapter's getItem(int position) is a different method.
	 */
	private int getItem(int i) {
		return pager.getCurrentItem() + i;
	}
	
	/**
	 * Builds a CollectionsCircuitDetailFragment for each position, with the item under the "Item"
	 * argument key.
	 */
	public class DescAdapter extends FragmentStatePagerAdapter {
		
		public DescAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public Fragment getItem(int position) {
			CollectionsCircuitDetailFragment f = new CollectionsCircuitDetailFragment();

			Bundle b = new Bundle();
			b.putParcelable("Item", feed.get(position));
			f.setArguments(b);
			
			return f;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// The count follows the size of feed, the list taken from the intent.
			return feed.size();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking runs from onStart to onStop of this activity.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
