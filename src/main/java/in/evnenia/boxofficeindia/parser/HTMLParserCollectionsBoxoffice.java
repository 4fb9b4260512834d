package in.evnenia.boxofficeindia.parser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Gives the HTML of the weekly collections page's div#content, with its date form
 * (div#collections-form) and week comparison (div#week-date-compare) still in it.
 */
public class HTMLParserCollectionsBoxoffice {

	/**
	 * Returns null when the page can't be fetched or has no div#content.
	 */
	public String parseXml(String url) {
		try {
			Element content = Jsoup.connect(url).get().selectFirst("div#content");
			return content == null ? null : content.outerHtml();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
