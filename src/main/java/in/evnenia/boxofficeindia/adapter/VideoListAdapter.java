/*
 * Feed adapter for trailers. Rows are the base rows with the date hidden, and a tap opens the
 * item's link through an ACTION_VIEW intent instead of a detail screen.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Trailer rows (image, title). A tap opens the trailer's link in whatever app views it.
 */
public class VideoListAdapter extends ListFeedAdapter {

	public VideoListAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Hidden on every bind, because the base row always fills the date.
		row.findViewById(R.id.tvDate).setVisibility(View.GONE);
		return row;
	}

	/**
	 * A view intent for the trailer's link.
	 */
	@Override
	protected Intent buildIntent(int position) {
		// Uri.parse accepts any string. If no installed app handles the link, startActivity throws
		// ActivityNotFoundException.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getLink()));
	}
}
