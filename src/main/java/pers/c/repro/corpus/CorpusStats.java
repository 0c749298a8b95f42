package pers.c.repro.corpus;

import java.util.HashMap;
import java.util.Map;

/**
 * Document statistics over all passages of the filtered reports; each
 * passage counts as one document.
 */
public final class CorpusStats {

	public static int documentCount = 0;
	public static Map documentFrequencies = new HashMap();

	public static void initialize() {
		documentCount = 0;
		documentFrequencies = new HashMap();
	}

}
