/*
 * Shows twenty fixed sample entries, each with a placeholder image, in a ListView, using the same
 * loading flow as the screens that fetch real data. onCreateView creates a non-cancelable progress
 * dialog and starts fetchData. fetchData shows the dialog, then runs getData on a background
 * thread to refill listItems and build a new ListAdapter. Back on the UI thread it dismisses the
 * dialog and calls updateUI to attach that adapter. No network or storage is read, and EasyTracker
 * is notified in onStart and onStop.
 */
package in.evnenia.boxofficeindia.categories;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.adapter.ListAdapter;
import in.evnenia.boxofficeindia.entity.ListItem;

import java.util.ArrayList;

public class Magazines extends SherlockFragment {

	/**
	 * Refilled with the same 20 items by each getData call.
	 */
	ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	/**
	 * Built by getData, so it stays null until the first background run has finished.
	 */
	ListAdapter listAdapter;
	ListView lvList;
	ProgressDialog progress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_main, container, false);
		// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);
		lvList = (ListView)v.findViewById(R.id.lvList);
		// The list has no adapter until this task finishes and onPostExecute attaches one.
		new fetchData().execute();
		return v;
	}

	private void updateUI() {
		// Called from onPostExecute after getData has built the adapter, so the list gets a fresh
		// adapter for the current items.
		lvList.setAdapter(listAdapter);
	}
	
	public void getData(){
		// Clearing first keeps repeated calls from piling up; without it a second call would leave
		// 40 items.
		listItems.clear();
		// Ten sample entries are added here and the same ten again after them, giving twenty rows
		// that share the placeholder image, summary and date.
		listItems.add(new ListItem(R.drawable.dummy, "Once Upon Ay Time In Mumbai Dobaara!", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Madras Cafe", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Aman Ki Asha", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "War Chhod Na Yaar", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Kaanchi", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Satyagraha", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Sholay 3D", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Baat Bann Gayi", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Zanjeer", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Maneesh Sharma\u00d5s Next", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Once Upon Ay Time In Mumbai Dobaara!", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Madras Cafe", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Aman Ki Asha", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "War Chhod Na Yaar", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Kaanchi", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Satyagraha", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Sholay 3D", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Baat Bann Gayi", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Zanjeer", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		listItems.add(new ListItem(R.drawable.dummy, "Maneesh Sharma\u00d5s Next", "Regardless of its merits, no film can achieve success without powerful marketing, ...", "Sep 11, 2013"));
		// The new adapter wraps this same listItems object and takes the current activity as its
		// context.
		listAdapter = new ListAdapter(getActivity(), R.id.lvList, listItems);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(getActivity());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	/**
	 * Runs getData off the UI thread and attaches the result on it, with the progress dialog shown
	 * in between.
	 */
	class fetchData extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background step starts.
			progress.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread, so the list is only filled in and attached after
			// onPostExecute.
			getData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before the list is filled, on the UI thread, after the background step has
			// ended.
			progress.dismiss();		
			updateUI();
			super.onPostExecute(result);
		}
	}
}
