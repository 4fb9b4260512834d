/*
 * Eagerly built singleton: the list exists from class load, and getInstance never returns null.
 * The overridden methods share one lock, the instance itself. ArrayList methods not overridden
 * here take no lock.
 */
package in.evnenia.boxofficeindia.util;

import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The app's one list of saved items, newest first. Its methods lock the list, and iteration runs
 * over a copy, so several threads can read and add at once.
 */
public class SynchronizedSavedList extends ArrayList<RSSItem> {

	private static final long serialVersionUID = 1L;
	private static final SynchronizedSavedList instance = new SynchronizedSavedList();

	/**
	 * Private, so the instance behind getInstance is the only one.
	 */
	private SynchronizedSavedList() {
	}

	public static SynchronizedSavedList getInstance() {
		return instance;
	}

	@Override
	public synchronized boolean add(RSSItem item) {
		return super.add(item);
	}

	@Override
	public synchronized void add(int index, RSSItem item) {
		super.add(index, item);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends RSSItem> items) {
		return super.addAll(items);
	}

	@Override
	public synchronized RSSItem get(int index) {
		return super.get(index);
	}

	@Override
	public synchronized RSSItem remove(int index) {
		return super.remove(index);
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized Object[] toArray() {
		return super.toArray();
	}

	@Override
	public synchronized Iterator<RSSItem> iterator() {
		// The copy is taken under the lock, so a for-each sees one fixed moment and isn't
		// disturbed by adds from other threads. Removing through this iterator changes only the
		// copy.
		return new ArrayList<RSSItem>(this).iterator();
	}
}
