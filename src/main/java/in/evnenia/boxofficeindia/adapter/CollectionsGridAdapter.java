/*
 * Grid adapter for image cells. getView reuses or inflates grid_item, sizes its picture to
 * itemHeight and loads the image through the shared ImageLoader with ListFeedAdapter's options.
 * The owner sets the column count and the height after measuring the grid, and setItemHeight
 * redraws only when the height changes.
 */
package in.evnenia.boxofficeindia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Square grid cells of the items' images. The owning fragment measures the grid and sets the
 * column count and the cell height; until then there are 0 columns and images keep their own
 * height. With showTitle (the Actors grid) the title is shown under each picture. Taps are
 * handled by the grid's owner.
 */
public class CollectionsGridAdapter extends ArrayAdapter<RSSItem> {

	private final boolean showTitle;
	/**
	 * Kept for the owner, which reads it back through getNumColumns; 0 means the grid has not been
	 * measured yet.
	 */
	private int numColumns = 0;
	private int itemHeight = 0;

	public CollectionsGridAdapter(Context context, ArrayList<RSSItem> items, boolean showTitle) {
		super(context, 0, items);
		this.showTitle = showTitle;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	/**
	 * Sets the height of every cell's image, normally the column width, and redraws the grid
	 * when it changes.
	 */
	public void setItemHeight(int height) {
		// An unchanged height returns early, so layout passes that report the same width do not
		// redraw the grid each time.
		if (height == itemHeight) {
			return;
		}
		itemHeight = height;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = ListFeedAdapter.reuseOrInflate(getContext(), convertView, R.layout.grid_item, parent);
		RSSItem item = getItem(position);
		ImageView ivThumb = (ImageView) cell.findViewById(R.id.ivThumb);
		ViewGroup.LayoutParams params = ivThumb.getLayoutParams();
		// 0 means not measured yet, so the image wraps its content: itemHeight 0 gives
		// WRAP_CONTENT, and itemHeight 240 gives 240 px.
		int height = itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
		// Layout params are set only when the height differs, because setLayoutParams requests a
		// new layout pass.
		if (params.height != height) {
			params.height = height;
			ivThumb.setLayoutParams(params);
		}
		ImageLoader.getInstance().displayImage(item.getImage(), ivThumb, ListFeedAdapter.OPTIONS);
		// The title is only ever made visible here. With showTitle false, the title view keeps the
		// visibility it has in the layout.
		if (showTitle) {
			TextView tvTitle = (TextView) cell.findViewById(R.id.tvTitle);
			tvTitle.setText(item.getTitle());
			tvTitle.setVisibility(View.VISIBLE);
		}
		return cell;
	}
}
