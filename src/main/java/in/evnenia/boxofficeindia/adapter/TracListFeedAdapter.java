/*
 * Feed adapter that changes only the detail screen a tap opens; the rows and the intent extras are
 * those of ListFeedAdapter.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;

import in.evnenia.boxofficeindia.detail.TracDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Rows of the trade feed. A tap opens the item in TracDetailActivity.
 */
public class TracListFeedAdapter extends ListFeedAdapter {

	public TracListFeedAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items, TracDetailActivity.class);
	}
}
