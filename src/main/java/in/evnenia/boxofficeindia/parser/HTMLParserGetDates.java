/*
 * Works on HTML text already in hand rather than on a URL, so it makes no request of its own.
 */
package in.evnenia.boxofficeindia.parser;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Lists the dates offered by the options in div#collections-form of the weekly collections HTML,
 * in page order.
 */
public class HTMLParserGetDates {

	/**
	 * Never returns null: on failure the list holds the dates read so far.
	 */
	public ArrayList<String> parse(String html) {
		ArrayList<String> dates = new ArrayList<String>();
		try {
			for (Element option : Jsoup.parse(html).select("div#collections-form option")) {
				// Options at any depth under the div count; text() trims and collapses their
				// whitespace.
				dates.add(option.text());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dates;
	}
}
