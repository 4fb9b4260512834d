/*
 * Adapter that copies CollectionItem fields straight into collections_list_item rows, reusing a
 * recycled row when the list offers one. Each row shows two texts, and no tap handling is added
 * here.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.CollectionItem;

import java.util.ArrayList;

/**
 * Rows of the weekly collections on the home screen: the film and its collection figure. The
 * resource the caller passes is never inflated: rows come from collections_list_item.
 */
public class HomeCollectionsListAdapter extends ArrayAdapter<CollectionItem> {

	public HomeCollectionsListAdapter(Context context, int resource, ArrayList<CollectionItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The fields are read directly from the item; a null Movie or Collection shows as an empty
		// TextView.
		CollectionItem item = getItem(position);
		View row = ListFeedAdapter.reuseOrInflate(getContext(), convertView, R.layout.collections_list_item, parent);
		((TextView) row.findViewById(R.id.tvMovie)).setText(item.Movie);
		((TextView) row.findViewById(R.id.tvCollection)).setText(item.Collection);
		return row;
	}
}
