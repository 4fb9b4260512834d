/*
 * Plain holder of one fixed-list row: the constructor sets all four public fields, which stay
 * writable afterwards.
 */
package in.evnenia.boxofficeindia.entity;

/**
 * One row of a fixed list: a drawable, a title, a description and a date.
 */
public class ListItem {

	public int imageRes;
	public String title;
	public String description;
	public String date;

	public ListItem(int imageRes, String title, String description, String date) {
		this.imageRes = imageRes;
		this.title = title;
		this.description = description;
		this.date = date;
	}
}
