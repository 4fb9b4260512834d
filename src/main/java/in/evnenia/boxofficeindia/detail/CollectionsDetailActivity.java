/*
 * Pages through a list of feed items passed in the intent, starting at a given index, with one
 * CollectionsDetailFragment per page built by DescAdapter. The arrow images move one page at a
 * time, and tvCount shows the 1-based position over the total. listPos follows the selected page
 * and feeds the share intent built in getShareIntent. The font menu stores a size in shared
 * preferences and then rebuilds every page so the web views pick it up. The static CATEGORY must
 * be set before launch, because it becomes the title.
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

public class CollectionsDetailActivity extends SherlockFragmentActivity implements View.OnClickListener{
	
	private ShareActionProvider mShareActionProvider;
	private SharedPreferences pref;

	/**
	 * Read once in onCreate into category and shown as the screen title; it is static, so its
	 * value is whatever a caller last assigned.
	 */
	public static String CATEGORY;

	ArrayList<RSSItem> feed;
	/**
	 * Index of the page currently shown; set from the intent, then updated by onPageSelected and
	 * read by getShareIntent.
	 */
	int listPos;

	private DescAdapter adapter;
	private NonSwipeableViewPager pager;

	public ImageView ivNext, ivPrev;
	public TextView tvTitle, tvCount;
	
	private AlertDialog dialog;
	String category;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collections_detail_activity);

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The intent must carry a "Feed" RSSItem list and a "ListItemPos" index within it.
		feed = getIntent().getExtras().getParcelableArrayList("Feed");
		listPos = getIntent().getExtras().getInt("ListItemPos");
		category = CATEGORY;
		adapter = new DescAdapter(getSupportFragmentManager());
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current page built and ready.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		pager.setCurrentItem(listPos);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(category);
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivPrev = (ImageView) findViewById(R.id.ivPrev);

		ivNext.setOnClickListener(this);
		ivPrev.setOnClickListener(this);
		// For example, a start index of 0 in a five-item feed shows "1/5".
		tvCount.setText(String.valueOf(listPos + 1) + "/" + feed.size());
		
		// Tapping the pager toggles the action bar between shown and hidden.
		pager.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(getSupportActionBar().isShowing())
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

	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_desc, menu);

		mShareActionProvider = (ShareActionProvider) menu.findItem(
				R.id.share).getActionProvider();
		
		mShareActionProvider.setShareIntent(getShareIntent());
		
		// The save action is hidden from the menu; only share and the other actions defined in the
		// menu resource stay visible.
		menu.findItem(R.id.save).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shares the current item's title and link as plain text, separated by a blank line.
	 */
	private Intent getShareIntent(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Cinema News");
		intent.putExtra(Intent.EXTRA_TEXT, (feed.get(listPos).getTitle() + "\n\n" + feed.get(listPos).getLink()));	
		return intent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {		
		case android.R.id.home:
			finish();
			return true;
		case R.id.save:
			boolean want_to_add = true;
			for(RSSItem sItem : SynchronizedSavedList.getInstance()){
				if((feed.get(pager.getCurrentItem()).getTitle()).equals(sItem.getTitle())){
					want_to_add = false;
				}
			}
			if(want_to_add){
				SynchronizedSavedList.getInstance().add(0, feed.get(pager.getCurrentItem()));
				Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, "Already saved!", Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.font:
			// Maps the stored size to a dialog index: 12 gives 0, 14 (also the default when unset)
			// gives 1, and any other value gives 2.
			int size = pref.getInt(Util.KEY_FONT_SIZE, 14);
			int pos;
			if(size == 12)
				pos = 0;
			else if (size == 14)
				pos = 1;
			else
				pos = 2;
			 selectFontSize(pos);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * defaultValue preselects a choice; picking index 0, 1 or 2 stores 12, 14 or 16.
	 */
	private void selectFontSize(int defaultValue) {

	 	final CharSequence[] items = {" Small ", " Medium ", " Large "};
	 	final SharedPreferences.Editor editor = pref.edit();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	builder.setTitle("Text size");
      	builder.setSingleChoiceItems(items, defaultValue,
            	new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int item) {
	                  	switch (item){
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
                  	
	                  	// commit writes synchronously, so the new size is stored before the pages
	                  	// are rebuilt and read it back in setViews.
	                  	editor.commit();
                    	dialog.dismiss();
                    	// Because getItemPosition returns POSITION_NONE, this call discards and
                    	// recreates every page, which applies the new font size.
                    	adapter.notifyDataSetChanged();
                	}
            	});                         
    
    	dialog = builder.create();
    	dialog.show();
  	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivNext){
			// ViewPager clamps the index to the valid range, so "next" on the last page and
			// "previous" on the first page leave the page unchanged.
			pager.setCurrentItem(getItem(+1), true);
        } else if (v.getId() == R.id.ivPrev) {
			pager.setCurrentItem(getItem(-1), true);
        }		
	}
	
	/**
	 * Returns the current page index shifted by i, for example 3 + (-1) = 2.
	 */
	private int getItem(int i) {
        return pager.getCurrentItem() + i;
    }
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Analytics tracking starts here and is stopped in onStop, so the two calls stay paired with
	  // the activity's visible lifetime.
	  EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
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
			// Marks every existing page as stale, so notifyDataSetChanged always rebuilds all
			// pages rather than reusing them.
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each page gets its own fragment, with the item passed under "Item", which is the key
			// the fragment reads in init.
			CollectionsDetailFragment frag = new CollectionsDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Item", feed.get(position));
			frag.setArguments(bundle);
			return frag;
		}
	}

}
