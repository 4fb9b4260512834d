/*
 * Static helpers the screens call around network work. isNetworkAvailable decides between fetching
 * and reading the cache. The Read and Write pairs keep each fetched result in a file named from
 * its key. All cache access goes through read and write, which use Java serialization and never
 * throw: a failure prints its trace and, on read, gives null.
 */
package in.evnenia.boxofficeindia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.CollectionItem;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Network check, the no-connectivity alert, and the offline cache: feeds by URL, the weekly
 * collections, and pages by name, each kept as one file in the app's private files.
 */
public class Util {

	/**
	 * Preference key under which the chosen text size is stored as an int.
	 */
	public static final String KEY_FONT_SIZE = "font_size";

	private static final String FILE_COLLECTIONS = "collections";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, as does a network that exists but
		// isn't connected.
		return info != null && info.isConnected();
	}

	public static void showAlertNoConnectivity(Context context) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setMessage(R.string.no_connectivity)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<RSSItem> ReadSettings(Context context, String url) {
		// Feeds are keyed by their URL, so each feed has its own file.
		return (ArrayList<RSSItem>) read(context, "feed_" + url);
	}

	public static void WriteSettings(Context context, ArrayList<RSSItem> feed, String url) {
		write(context, feed, "feed_" + url);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<CollectionItem> ReadSettingsCollections(Context context) {
		return (ArrayList<CollectionItem>) read(context, FILE_COLLECTIONS);
	}

	public static void WriteSettingsCollections(Context context, ArrayList<CollectionItem> list) {
		write(context, list, FILE_COLLECTIONS);
	}

	public static String ReadSettingsHTML(Context context, String name) {
		// Pages are keyed by a caller-chosen name under the html_ prefix, which keeps them apart
		// from feed files.
		return (String) read(context, "html_" + name);
	}

	public static void WriteSettingsHTML(Context context, String html, String name) {
		write(context, html, "html_" + name);
	}

	/** The cache file of a key: every character but letters and digits becomes '_'. */
	private static File file(Context context, String key) {
		// Keys become plain file names, so feed_a/b.c becomes feed_a_b_c. Keys that differ only in
		// such characters map to the same file.
		return new File(context.getFilesDir(), key.replaceAll("[^A-Za-z0-9]", "_"));
	}

	private static Object read(Context context, String key) {
		File f = file(context, key);
		// A key never written reads as null without opening anything.
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				// Any failure, such as a truncated file or a stored class that can't be read back,
				// returns null below.
				return in.readObject();
			} finally {
				// Closed in finally, so the stream is released even when readObject throws.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void write(Context context, Object value, String key) {
		try {
			// FileOutputStream truncates, so each write replaces the key's previous copy entirely.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only printed; callers get no sign of it.
			e.printStackTrace();
		}
	}
}
