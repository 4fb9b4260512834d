/*
 * Adds the item's description to the feed row. Because getView is built around bindRow, these rows
 * get no click listener.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Rows of upcoming films: image, name, release date and description. Rows take no taps.
 */
public class NextAttractionListAdapter extends ListFeedAdapter {

	public NextAttractionListAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// bindRow is called directly instead of super.getView, so no tap listener is set. The
		// description is made visible on every bind, since bindRow leaves that view as it is.
		View row = bindRow(position, convertView, parent);
		TextView tvDescription = (TextView) row.findViewById(R.id.tvDescription);
		tvDescription.setText(getItem(position).getDescription());
		tvDescription.setVisibility(View.VISIBLE);
		return row;
	}
}
