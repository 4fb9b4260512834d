/*
 * Turns an RSS feed into a list of RSSItems. parseXml calls load to fetch and parse the whole
 * document, reads each item element through text, and takes an image from the content's HTML.
 * VideoParser reuses load and text for its own feed. A failure at any step yields null rather than
 * a partial list.
 */
package in.evnenia.boxofficeindia.parser;

import in.evnenia.boxofficeindia.entity.RSSItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an RSS 2.0 feed from a URL into RSSItems. The item's image is the src of the first
 * "<img class=" tag of its content, the tag that the detail screens strip from the content.
 */
public class DOMParser {

	/**
	 * Matches only a tag whose first attribute is class. [^>] keeps the search inside that one
	 * tag, so an img tag with class "a" then src "x.jpg" gives x.jpg. One with src before class is
	 * skipped.
	 */
	private static final Pattern IMAGE = Pattern.compile("<img class=[^>]*?src=[\"']([^\"']*)[\"']");

	/**
	 * Returns null when the feed can't be fetched or parsed.
	 */
	public ArrayList<RSSItem> parseXml(String url) {
		try {
			NodeList items = load(url).getElementsByTagName("item");
			ArrayList<RSSItem> feed = new ArrayList<RSSItem>();
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				RSSItem item = new RSSItem();
				item.setTitle(text(e, "title"));
				item.setLink(text(e, "link"));
				item.setDate(text(e, "pubDate"));
				item.setDescription(text(e, "description"));
				// The factory isn't namespace-aware by default, so the prefixed name matches as
				// written.
				item.setContent(text(e, "content:encoded"));
				// Items without content keep a null image.
				if (item.getContent() != null) {
					Matcher m = IMAGE.matcher(item.getContent());
					if (m.find()) {
						item.setImage(m.group(1));
					}
				}
				feed.add(item);
			}
			return feed;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches and parses the XML at url.
	 */
	static Document load(String url) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new URL(url).openStream()));
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * The trimmed text of the first element named name under parent, or null if there is none.
	 */
	static String text(Element parent, String name) {
		NodeList nl = parent.getElementsByTagName(name);
		// getElementsByTagName searches all descendants in document order, not only direct
		// children. Trimming drops the whitespace and newlines around the text.
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}
}
