/*
 * Adapter for a Gallery of review pictures. The constructor converts the fixed cell size from dp
 * to pixels once. getView inflates images_gallery_item, gives new cells that size and binds the
 * image and title. Recycled cells keep the size set when they were inflated.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Gallery cells of the latest reviews: the item's image with its title over the bottom edge.
 * Every cell is 160 x 120 dp. Taps are handled by the gallery's owner.
 */
@SuppressWarnings("deprecation")
public class ReviewsListAdapter extends ArrayAdapter<RSSItem> {

	private static final int CELL_WIDTH_DP = 160;
	private static final int CELL_HEIGHT_DP = 120;

	private final int cellWidth;
	private final int cellHeight;

	/**
	 * resource is what the caller passes; it is never inflated: cells come from
	 * images_gallery_item.
	 */
	public ReviewsListAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		super(context, resource, items);
		// density is pixels per dp: at 2.0 a cell is 320 x 240 px, and at 1.5 it is 240 x 180 px.
		// Math.round rounds fractional sizes instead of truncating them.
		float density = context.getResources().getDisplayMetrics().density;
		cellWidth = Math.round(CELL_WIDTH_DP * density);
		cellHeight = Math.round(CELL_HEIGHT_DP * density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(getContext()).inflate(R.layout.images_gallery_item, parent, false);
			// Only a newly inflated cell gets the Gallery.LayoutParams of the fixed size; recycled
			// cells keep theirs.
			cell.setLayoutParams(new Gallery.LayoutParams(cellWidth, cellHeight));
		}
		RSSItem item = getItem(position);
		ImageView imageView = (ImageView) cell.findViewById(R.id.imageView);
		// CENTER_CROP fills the fixed cell and crops whatever does not fit its 4:3 shape.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(item.getImage(), imageView, ListFeedAdapter.OPTIONS);
		((TextView) cell.findViewById(R.id.title)).setText(item.getTitle());
		return cell;
	}
}
