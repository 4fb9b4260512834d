/*
 * Feed adapter that shares its items through a static field instead of the intent, so a tap
 * carries only an index into that list.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.content.Intent;

import in.evnenia.boxofficeindia.detail.CollectionsAllIndiaDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Rows of the all-India collections feed. The list is kept in a static field, where
 * CollectionsAllIndiaDetailActivity reads it, so a tap sends only the position.
 */
public class CollectionsAllIndiaListFeedAdapter extends ListFeedAdapter {

	/** The items of the adapter built last. */
	public static ArrayList<RSSItem> list;

	public CollectionsAllIndiaListFeedAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items);
		// Each construction overwrites list, so a position sent earlier indexes whichever list is
		// current when the detail screen reads it.
		list = items;
	}

	@Override
	protected Intent buildIntent(int position) {
		return new Intent(getContext(), CollectionsAllIndiaDetailActivity.class)
				.putExtra("ListItemPos", position);
	}
}
