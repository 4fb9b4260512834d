/*
 * Reuses the base intent and only adds the isSavedList flag, so the Feed and ListItemPos extras
 * match those of every other feed list.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.content.Intent;

import in.evnenia.boxofficeindia.detail.DetailActivitySaved;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Rows of the saved list. A tap opens the item in DetailActivitySaved, marked as a saved list.
 */
public class ListFeedAdapterSaved extends ListFeedAdapter {

	public ListFeedAdapterSaved(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items, DetailActivitySaved.class);
	}

	@Override
	protected Intent buildIntent(int position) {
		// putExtra returns the same intent, so the flag is added to the base intent in one
		// expression.
		return super.buildIntent(position).putExtra("isSavedList", true);
	}
}
