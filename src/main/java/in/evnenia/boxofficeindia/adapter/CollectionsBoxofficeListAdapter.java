package in.evnenia.boxofficeindia.adapter;

/**
 * Declared only as a field type in the box-office fragments, which never build one.
 */
public class CollectionsBoxofficeListAdapter {
}
