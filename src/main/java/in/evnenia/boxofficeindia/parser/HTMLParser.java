/*
 * Scrapes the weekly collections page with Jsoup into CollectionItems. The week text is read once
 * and copied into every row. Each table row with data cells gives the film from its first cell and
 * the figure from its second.
 */
package in.evnenia.boxofficeindia.parser;

import in.evnenia.boxofficeindia.entity.CollectionItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads the weekly collections page: one CollectionItem per data row of table.collections, each
 * carrying the week's date, the text of the page's .week-date element.
 */
public class HTMLParser {

	/**
	 * Returns null when the page can't be fetched or parsed.
	 */
	public ArrayList<CollectionItem> parseXml(String url) {
		try {
			Document doc = Jsoup.connect(url).get();
			// text() joins all matching elements with spaces, and gives an empty string, not null,
			// when there are none.
			String date = doc.select(".week-date").text();
			ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
			// Rows holding only th cells, such as a header row, never match.
			for (Element row : doc.select("table.collections tr:has(td)")) {
				Elements cells = row.select("td");
				// Rows with fewer than two cells are skipped; cells after the second are ignored.
				if (cells.size() < 2) {
					continue;
				}
				CollectionItem item = new CollectionItem();
				item.Date = date;
				item.Movie = cells.get(0).text();
				item.Collection = cells.get(1).text();
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
