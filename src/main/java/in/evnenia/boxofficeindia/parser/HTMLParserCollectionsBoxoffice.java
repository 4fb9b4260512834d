/*
 * Hands the weekly collections page's whole content block to the screen through
 * HTMLParserCollections.part.
 */
package in.evnenia.boxofficeindia.parser;

/**
 * Gives the HTML of the weekly collections page's div#content, with its date form
 * (div#collections-form) and week comparison (div#week-date-compare) still in it.
 */
public class HTMLParserCollectionsBoxoffice {

	/**
	 * Returns null when the page can't be fetched or has no div#content.
	 */
	public String parseXml(String url) {
		return HTMLParserCollections.part(url, "div#content");
	}
}
