/*
 * Base adapter for feed lists. getView fills a list_item row through bindRow and attaches a click
 * listener that starts the intent from buildIntent. Subclasses either pass another detail class to
 * the protected constructor or override buildIntent, bindRow or getView. The other adapters in
 * this package also use the static helpers reuseOrInflate and startActivity and the shared image
 * OPTIONS.
 */
package in.evnenia.boxofficeindia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

/**
 * Feed rows (image, title, date). A tap on a row opens its item in DetailActivity; subclasses
 * change only the intent that the tap starts.
 */
public class ListFeedAdapter extends ArrayAdapter<RSSItem> {

	/** The "dummy" drawable stands in while loading, for a missing address and on failure. */
	static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.dummy)
			.showImageForEmptyUri(R.drawable.dummy)
			.showImageOnFail(R.drawable.dummy).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * This is the same list handed to ArrayAdapter. It is kept so buildIntent can copy every item,
	 * not just the tapped row.
	 */
	protected final ArrayList<RSSItem> items;
	/**
	 * The activity class that the default intent opens.
	 */
	private final Class<?> detail;

	/**
	 * resource is what the caller passes (a layout or a view id). It is kept by ArrayAdapter but
	 * never inflated: rows come from list_item.
	 */
	public ListFeedAdapter(Context context, int resource, ArrayList<RSSItem> items) {
		this(context, resource, items, DetailActivity.class);
	}

	/**
	 * For subclasses whose taps open the item in another detail screen.
	 */
	protected ListFeedAdapter(Context context, int resource, ArrayList<RSSItem> items, Class<?> detail) {
		super(context, resource, items);
		this.items = items;
		this.detail = detail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = bindRow(position, convertView, parent);
		// The listener is set on the row, not on the list, because the pull-to-refresh list has
		// a header row that would shift the list's positions by one.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound. A recycled row gets a new
				// listener on each bind, so a tap always uses the row's current position.
				startActivity(getContext(), buildIntent(position));
			}
		});
		return row;
	}

	/**
	 * Fills a list_item row, reusing convertView when there is one, with the item's image, title
	 * and date.
	 */
	protected View bindRow(int position, View convertView, ViewGroup parent) {
		View row = reuseOrInflate(getContext(), convertView, R.layout.list_item, parent);
		RSSItem item = getItem(position);
		// The image loads off the UI thread and is cached in memory and on disk as OPTIONS sets.
		// RGB_565 uses two bytes per pixel against four for ARGB_8888.
		ImageLoader.getInstance().displayImage(item.getImage(),
				(ImageView) row.findViewById(R.id.ivThumb), OPTIONS);
		((TextView) row.findViewById(R.id.tvTitle)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.tvDate)).setText(item.getPubDate());
		return row;
	}

	/**
	 * The intent that a tap on the row at position starts. By default it opens the
	 * detail screen with a copy of the whole list as "Feed" and the position as "ListItemPos";
	 * the copy is taken under the list's own locks when it has them.
	 */
	protected Intent buildIntent(int position) {
		Intent intent = new Intent(getContext(), detail);
		// The whole list goes with the index, so the detail screen can read item ListItemPos and
		// its neighbours. For example, a tap on row 3 of 20 sends all 20 items and 3. The extra
		// requires RSSItem to be Parcelable.
		intent.putParcelableArrayListExtra("Feed", new ArrayList<RSSItem>(items));
		intent.putExtra("ListItemPos", position);
		return intent;
	}

	/**
	 * Returns convertView when there is one, else a new view of layout for parent.
	 */
	static View reuseOrInflate(Context context, View convertView, int layout, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		// Passing false means the list attaches the row itself, while parent still supplies the
		// row's layout params.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	/**
	 * Starts intent from context, in a new task when context is not an Activity.
	 */
	static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity, such as the application
			// context, requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
