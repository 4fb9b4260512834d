/*
 * Checks each parser against fixed URLs. DOMParser reads RSS feeds, NextAttraction's DOMParserNext
 * and VideoParser read movie and trailer XML, and HTMLParser and its siblings read the weekly
 * collections page and article pages. The weekly test chains three parsers:
 * HTMLParserCollectionsBoxoffice trims the page, HTMLParserGetDates takes the dates from it, and a
 * date goes back into a date_of_display URL for HTMLParser. For a page that does not exist, every
 * parser must return null without throwing, and HTMLParserGetDates must treat that null as no
 * dates.
 */
package in.evnenia.boxofficeindia.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import in.evnenia.boxofficeindia.categories.NextAttraction;
import in.evnenia.boxofficeindia.entity.CollectionItem;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubWebServer;

/**
 * The parsers read the stand-in web server's pages from stubs/web, and give nothing for a
 * missing page without throwing.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	private static final String SITE = "http://www.movie-trade.example";
	private static final String WEEKLY = SITE + "/weekly-collections-%E2%80%93-box-office/";

	@BeforeClass
	public static void startServer() {
		// StubWebServer is started once for the class on the port in the http.proxyPort system
		// property. Integer.getInteger gives null when that property is unset.
		StubWebServer.start(Integer.getInteger("http.proxyPort"));
	}

	@Test
	public void feedParsesIntoItems() {
		ArrayList<RSSItem> feed = new DOMParser().parseXml(SITE + "/category/main-story/feed");
		assertEquals(5, feed.size());
		RSSItem item = feed.get(0);
		assertEquals("Monsoon Express Races To A Record Opening Week", item.getTitle());
		assertEquals(SITE + "/story/monsoon-express-races-to-a-record-opening-week/", item.getLink());
		assertEquals("Fri, 13 Dec 2013 09:30:00 +0000", item.getPubDate());
		assertEquals(SITE + "/images/monsoon-express-races-to-a-record-opening-week.jpg", item.getImage());
		// The content's img tag must carry the same URL that getImage returns.
		assertTrue(item.getContent().contains("<img class=\"aligncenter size-full\" src=\"" + item.getImage()));
		assertTrue(item.getContent().contains("<p>Monsoon Express has collected"));
		assertTrue(item.getDescription().startsWith("Monsoon Express has collected"));
	}

	@Test
	public void movieAndTrailerFeedsParse() {
		// DOMParserNext is an inner class, so an instance needs an enclosing NextAttraction.
		ArrayList<RSSItem> movies = new NextAttraction().new DOMParserNext()
				.parseXml("http://www.feeds.example/next-attraction/?next_attraction=1");
		assertEquals(4, movies.size());
		RSSItem movie = movies.get(0);
		assertEquals("Kaanch Ka Mahal", movie.getTitle());
		assertEquals("20 Dec 2013", movie.getPubDate());
		assertEquals(SITE + "/next-attraction/kaanch-ka-mahal/", movie.getLink());
		assertEquals(SITE + "/images/posters/kaanch-ka-mahal.jpg", movie.getImage());
		assertTrue(movie.getDescription().startsWith("A family saga"));

		ArrayList<RSSItem> trailers = new VideoParser().parseXml("http://www.feeds.example/trailer-xml/");
		assertEquals(4, trailers.size());
		RSSItem trailer = trailers.get(1);
		assertEquals("Double Decker - Official Trailer", trailer.getTitle());
		assertEquals(SITE + "/trailers/double-decker/", trailer.getLink());
		assertEquals(SITE + "/images/trailers/double-decker.jpg", trailer.getImage());
	}

	@Test
	public void weeklyPageGivesDatedCollectionsAndItsDates() {
		ArrayList<CollectionItem> week = new HTMLParser().parseXml(WEEKLY);
		assertEquals(5, week.size());
		assertEquals("13 Dec 2013", week.get(4).Date);
		assertEquals("Monsoon Express", week.get(0).Movie);
		assertEquals("38,45,20,000", week.get(0).Collection);

		// The trimmed HTML must keep the collections form, the date picker and the table, but not
		// the sidebar.
		String html = new HTMLParserCollectionsBoxoffice().parseXml(WEEKLY);
		assertTrue(html.contains("id=\"collections-form\"") && html.contains("id=\"week-date-compare\""));
		assertTrue(html.contains("Monsoon Express"));
		assertFalse(html.contains("id=\"sidebar\""));
		// Dates come back newest first, so dates.get(1) is the earlier week.
		ArrayList<String> dates = new HTMLParserGetDates().parse(html);
		assertEquals(Arrays.asList("13 Dec 2013", "06 Dec 2013"), dates);

		// The date spinner's URL for the second date
		week = new HTMLParser().parseXml(WEEKLY + "?date_of_display=" + dates.get(1).replace(" ", "%20"));
		assertEquals("06 Dec 2013", week.get(0).Date);
		assertEquals("Raja Raftaar", week.get(0).Movie);
	}

	@Test
	public void articlePageGivesItsContent() {
		String table = new HTMLParserCollections().parseXml(SITE + "/collections-table/");
		// Only the entry-content div is returned, so text outside it, such as "Movie Trade", must
		// be absent.
		assertTrue(table.startsWith("<div class=\"entry-content\">"));
		assertTrue(table.contains("<td>Monsoon Express</td>"));
		assertFalse(table.contains("Movie Trade"));
		String circuit = new HTMLParserCircuit().parseXml(
				new DOMParser().parseXml(SITE + "/category/collections/circuits/feed").get(0).getLink());
		assertTrue(circuit.contains("<td>13,20,40,000</td>"));
	}

	@Test
	public void missingPageGivesNothingWithoutThrowing() {
		String missing = SITE + "/no/such/page/";
		assertNull(new DOMParser().parseXml(missing));
		assertNull(new VideoParser().parseXml(missing));
		assertNull(new HTMLParser().parseXml(missing));
		assertNull(new HTMLParserCollectionsBoxoffice().parseXml(missing));
		assertNull(new HTMLParserCircuit().parseXml(missing));
		assertNull(new NextAttraction().new DOMParserNext().parseXml(missing));
		// A null page gives an empty date list, not null and not an exception.
		assertTrue(new HTMLParserGetDates().parse(null).isEmpty());
	}
}
