/*
 * Adapter for lists of ListItem values built in code rather than read from a feed. Each row reuses
 * or inflates list_item and is filled from the item's drawable id and three texts. Unlike the
 * plain feed rows, this row always shows the description view.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.ListItem;

import java.util.ArrayList;

/**
 * Rows of a fixed list: the item's drawable, title, description and date.
 */
public class ListAdapter extends ArrayAdapter<ListItem> {

	/**
	 * resource is what the caller passes; it is never inflated: rows come from list_item.
	 */
	public ListAdapter(Context context, int resource, ArrayList<ListItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = ListFeedAdapter.reuseOrInflate(getContext(), convertView, R.layout.list_item, parent);
		ListItem item = getItem(position);
		((ImageView) row.findViewById(R.id.ivThumb)).setImageResource(item.imageRes);
		((TextView) row.findViewById(R.id.tvTitle)).setText(item.title);
		TextView tvDescription = (TextView) row.findViewById(R.id.tvDescription);
		tvDescription.setText(item.description);
		// The description is made visible on every bind, whatever state the layout or a recycled
		// row had.
		tvDescription.setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.tvDate)).setText(item.date);
		return row;
	}
}
