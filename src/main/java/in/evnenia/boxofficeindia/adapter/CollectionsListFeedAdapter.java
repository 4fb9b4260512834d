/*
 * Feed adapter that differs from ListFeedAdapter only in the detail screen its taps open; the rows
 * and the intent extras are inherited.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;

import in.evnenia.boxofficeindia.detail.CollectionsDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Rows of a collections feed. A tap opens the item in CollectionsDetailActivity.
 */
public class CollectionsListFeedAdapter extends ListFeedAdapter {

	public CollectionsListFeedAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items, CollectionsDetailActivity.class);
	}
}
