/*
 * Serializable holder of three public strings, filled by HTMLParser and written whole into Util's
 * offline cache.
 */
package in.evnenia.boxofficeindia.entity;

import java.io.Serializable;

/**
 * One row of the weekly collections: a film and its collection figure, and the week they belong to.
 */
public class CollectionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Date;
	public String Movie;
	public String Collection;
}
