/*
 * Fetches a page with Jsoup and keeps, as HTML text, only the first element that matches a CSS
 * selector. parseXml asks for the article body, and the static part is shared with
 * HTMLParserCollectionsBoxoffice.
 */
package in.evnenia.boxofficeindia.parser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Gives the HTML of an article page's div.entry-content, without the site's header and sidebar.
 */
public class HTMLParserCollections {

	/**
	 * Returns null when the page can't be fetched or has no div.entry-content.
	 */
	public String parseXml(String url) {
		return part(url, "div.entry-content");
	}

	/**
	 * The outer HTML of the first element of the page at url that matches selector, or null when
	 * the page can't be fetched or has none.
	 */
	static String part(String url, String selector) {
		try {
			Element content = Jsoup.connect(url).get().selectFirst(selector);
			// outerHtml keeps the matched element's own tag around its children.
			return content == null ? null : content.outerHtml();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
