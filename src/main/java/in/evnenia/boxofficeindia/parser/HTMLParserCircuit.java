package in.evnenia.boxofficeindia.parser;

/**
 * Reads a circuit article page: the same div.entry-content as HTMLParserCollections.
 */
public class HTMLParserCircuit extends HTMLParserCollections {
}
