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
		try {
			Element content = Jsoup.connect(url).get().selectFirst("div.entry-content");
			return content == null ? null : content.outerHtml();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
