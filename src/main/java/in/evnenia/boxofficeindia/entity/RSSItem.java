/*
 * Carries one article or trailer between the parsers, the screens and the cache. It holds six
 * nullable strings with getters and setters. It is copied field by field into a Parcel and back in
 * a fixed order, and written whole by Java serialization.
 */
package in.evnenia.boxofficeindia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One feed item. Parcelable to travel in intents, Serializable for Util's cache.
 */
public class RSSItem implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String content;
	private String link;
	private String image;
	private String date;

	/**
	 * Parsers start from this empty item and fill only the fields their source has; the others
	 * stay null.
	 */
	public RSSItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
	 * later field.
	 */
	private RSSItem(Parcel in) {
		title = in.readString();
		description = in.readString();
		content = in.readString();
		link = in.readString();
		image = in.readString();
		date = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returns the field that setDate fills, which for feed items is the pubDate text.
	 */
	public String getPubDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(content);
		dest.writeString(link);
		dest.writeString(image);
		dest.writeString(date);
	}

	/**
	 * Parcelable requires this exact public static name; Android uses it to rebuild items taken
	 * out of intents.
	 */
	public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() {
		public RSSItem createFromParcel(Parcel in) {
			return new RSSItem(in);
		}

		public RSSItem[] newArray(int size) {
			return new RSSItem[size];
		}
	};
}
