/*
 * Lets a pager's host call one method on the page that just came into view.
 */
package in.evnenia.boxofficeindia.util;

/**
 * A tab page that is told when the user selects it.
 */
public interface IShowedFragment {
	void onShowedFragment();
}
