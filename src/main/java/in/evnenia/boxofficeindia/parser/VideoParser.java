/*
 * Fetches and walks the trailer XML with DOMParser's load and text, making one RSSItem per trailer
 * element.
 */
package in.evnenia.boxofficeindia.parser;

import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the trailer feed, {@code <trailers><trailer><title/><link/><image/></trailer>...</trailers>},
 * into RSSItems with title, link (the trailer's page) and image.
 */
public class VideoParser {

	/**
	 * Returns null when the feed can't be fetched or parsed.
	 */
	public ArrayList<RSSItem> parseXml(String url) {
		try {
			NodeList trailers = DOMParser.load(url).getElementsByTagName("trailer");
			ArrayList<RSSItem> feed = new ArrayList<RSSItem>();
			for (int i = 0; i < trailers.getLength(); i++) {
				Element e = (Element) trailers.item(i);
				RSSItem item = new RSSItem();
				item.setTitle(DOMParser.text(e, "title"));
				item.setLink(DOMParser.text(e, "link"));
				// Description, content and date are never set here, so they stay null.
				item.setImage(DOMParser.text(e, "image"));
				feed.add(item);
			}
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure drops the trailers read so far along with the rest.
			return null;
		}
	}
}
