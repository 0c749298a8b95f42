/*
 * Reads bug reports from an XML file into reports, turns and passages, and keeps each sentence's
 * annotator vote count and each report's word count in static maps keyed by bug id. runPipeline
 * then scores the filtered passages of each report by cosine similarity to a centroid term map,
 * and hands each RougeRanker to ResultSummary. The order of calls matters: word counts are taken
 * before filtering, and corpus statistics are reset before prepareReports adds to them. evaluate
 * reads both static maps, so it works only after loadBugReports and computeStatistics have run for
 * the same bug id.
 */
package pers.c.repro.bugsummary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pers.c.repro.Reproduce;
import pers.c.repro.corpus.CorpusStats;
import pers.c.repro.corpus.ReportTurn;
import pers.c.repro.scoring.ScoredPassage;

/**
 * The ranked passages of one bug report and their evaluation against the
 * annotators' votes, with the static helpers that every summarizer runs
 * through: loading, statistics, tokenizing, similarity and the Centroid method.
 */
public class RougeRanker {

	/** bug id to (sentence id to the number of annotators who chose it) */
	public static Map votes = new HashMap();
	/** bug id to the word count of the report as loaded */
	public static Map wordCounts = new HashMap();

	/**
	 * Holds ScoredPassage entries; evaluate sorts this list in place, best score first.
	 */
	public List rankedSentences = new ArrayList();
	/**
	 * These four results stay 0.0 until evaluate sets them.
	 */
	public double precision = 0.0;
	public double recall = 0.0;
	public double fMeasure = 0.0;
	public double relevance = 0.0;

	/**
	 * A missing attribute yields an empty string and so 0; a non-numeric value throws
	 * NumberFormatException, which stops loadBugReports.
	 */
	private static Integer intAttribute(Element e, String name) {
		String value = e.getAttribute(name).trim();
		return value.length() == 0 ? 0 : Integer.valueOf(value);
	}

	public static List loadBugReports(String file) {
		List reports = new ArrayList();
		// Replaced on each call, so only the votes of the last file loaded remain.
		votes = new HashMap();
		try {
			// Any parse, I/O or number failure lands in the catch below, which prints it and
			// returns the reports built so far, possibly none.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
			NodeList reportNodes = doc.getElementsByTagName("BugReport");
			for (int r = 0; r < reportNodes.getLength(); r++) {
				Element reportElement = (Element) reportNodes.item(r);
				BugReport report = new BugReport();
				report.bugId = intAttribute(reportElement, "ID");
				NodeList titles = reportElement.getElementsByTagName("Title");
				if (titles.getLength() > 0) {
					report.title = titles.item(0).getTextContent().trim();
				}
				Map reportVotes = new HashMap();
				NodeList turnNodes = reportElement.getElementsByTagName("Turn");
				for (int t = 0; t < turnNodes.getLength(); t++) {
					Element turnElement = (Element) turnNodes.item(t);
					ReportTurn turn = new ReportTurn();
					turn.turnId = intAttribute(turnElement, "ID");
					turn.speaker = turnElement.getAttribute("speaker");
					NodeList sentenceNodes = turnElement.getElementsByTagName("Sentence");
					for (int s = 0; s < sentenceNodes.getLength(); s++) {
						Element sentenceElement = (Element) sentenceNodes.item(s);
						Passage p = new Passage();
						p.passageId = intAttribute(sentenceElement, "ID");
						p.text = sentenceElement.getTextContent().trim();
						p.category = sentenceElement.getAttribute("category");
						// Votes are keyed by sentence ID across the whole report, so a repeated ID
						// in a later turn overwrites the earlier count; a sentence without votes
						// counts 0.
						reportVotes.put(p.passageId, intAttribute(sentenceElement, "votes"));
						turn.passages.add(p);
					}
					report.sections.add(turn);
				}
				// A repeated bug id replaces the earlier report's votes.
				votes.put(report.bugId, reportVotes);
				reports.add(report);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reports;
	}

	static List tokenize(String text) {
		List tokens = new ArrayList();
		// Lowercases and splits on runs of anything but letters and decimal digits, e.g. "Alpha
		// beta, gamma delta." gives alpha, beta, gamma, delta; a leading separator yields an empty
		// first piece, which is dropped below.
		for (String token : text.toLowerCase().split("[^\\p{L}\\p{Nd}]+")) {
			if (token.length() > 0) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	/**
	 * Records the word count of each report as loaded, before Code and Others
	 * are filtered out.
	 */
	public static void computeStatistics(List reports) {
		wordCounts = new HashMap();
		for (BugReport report : (List<BugReport>) reports) {
			int words = 0;
			// Counts with the same tokenize as evaluate, so the budget and the words taken are
			// measured alike.
			for (Passage p : (List<Passage>) Passage.flattenPassages(report)) {
				words += tokenize(p.text).size();
			}
			wordCounts.put(report.bugId, words);
		}
	}

	/**
	 * Fills the term counts of each passage and report, and the corpus
	 * statistics with one document a passage.
	 */
	public static void prepareReports(List reports) {
		for (BugReport report : (List<BugReport>) reports) {
			for (Passage p : (List<Passage>) Passage.flattenPassages(report)) {
				for (String token : (List<String>) tokenize(p.text)) {
					Integer count = (Integer) p.termCounts.get(token);
					p.termCounts.put(token, count == null ? 1 : count + 1);
					Integer total = (Integer) report.termCounts.get(token);
					report.termCounts.put(token, total == null ? 1 : total + 1);
				}
				// Each distinct term of a passage adds one to its document frequency, however
				// often it occurs there.
				for (String token : (Set<String>) p.termCounts.keySet()) {
					Integer docs = (Integer) CorpusStats.documentFrequencies.get(token);
					CorpusStats.documentFrequencies.put(token, docs == null ? 1 : docs + 1);
				}
				CorpusStats.documentCount++;
			}
		}
	}

	/**
	 * Treats the maps as sparse vectors, and keys found only in b add to its magnitude alone. For
	 * a = {x:1, y:1} and b = {x:1} the result is 1 / (√2 · 1) ≈ 0.707. An empty or all-zero side
	 * gives 0 rather than dividing by zero.
	 */
	public static double cosineSimilarity(Map a, Map b) {
		double dotProduct = 0.0;
		double aMag = 0.0;
		double bMag = 0.0;
		for (Iterator i = a.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			double value = ((Number) entry.getValue()).doubleValue();
			aMag += value * value;
			Number other = (Number) b.get(entry.getKey());
			if (other != null) {
				dotProduct += value * other.doubleValue();
			}
		}
		for (Number value : (Iterable<Number>) b.values()) {
			bMag += value.doubleValue() * value.doubleValue();
		}
		if (aMag == 0.0 || bMag == 0.0) {
			return 0.0;
		}
		return dotProduct / (Math.sqrt(aMag) * Math.sqrt(bMag));
	}

	/**
	 * Logarithm of x in the given base, e.g. log2(8, 2) = 3.
	 */
	public static double log2(double x, double base) {
		return Math.log(x) / Math.log(base);
	}

	/**
	 * Generate Centroid summaries for all bug reports: each passage is scored
	 * by its cosine similarity to the report's centroid. Evaluates them.
	 */
	public static void runPipeline() {
		// load XML
		String file_name = Reproduce.datasetDir + "/bugreports.xml";
		List bugReports = loadBugReports(file_name);
		// Runs on the unfiltered reports, so the 25% budget in evaluate counts Code and Others
		// words too.
		computeStatistics(bugReports);
		bugReports = Passage.copyFilteredReports(bugReports);
		// prepareReports adds onto the corpus statistics, so they must start at zero here.
		CorpusStats.initialize();
		prepareReports(bugReports);
		ResultSummary.results = new ArrayList();
		for (BugReport report : (List<BugReport>) bugReports) {
			RougeRanker results = new RougeRanker();
			Map centroid = Passage.selectKeyTerms(report);
			for (Passage ps : (List<Passage>) Passage.flattenPassages(report)) {
				// Scores every passage against the report's key-term map, which serves as the
				// centroid.
				results.rankedSentences.add(new ScoredPassage(ps, cosineSimilarity(centroid, ps.termCounts)));
			}
			results.evaluate(report);
			ResultSummary.results.add(results);
		}
		ResultSummary.writeSummary();
		// Cleared again so a later run starts from empty statistics.
		CorpusStats.initialize();
	}

	/**
	 * A zero denominator gives 0, as for an empty summary, a report with no sentence of two or
	 * more votes, or precision and recall both 0.
	 */
	private static double ratio(double a, double b) {
		return b == 0.0 ? 0.0 : a / b;
	}

	/**
	 * Takes the ranked passages, best score first, until their words reach 25%
	 * of the report's word count, and compares them with the sentences that
	 * two or more annotators chose.
	 */
	public void evaluate(BugReport report) {
		// Sorts descending by score; Collections.sort is stable, so equal scores keep their
		// insertion order.
		Collections.sort(rankedSentences, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((ScoredPassage) b).score, ((ScoredPassage) a).score);
			}
		});
		// The budget is 25% of the unfiltered word count, so 31 words give 7.75. The report's bug
		// id must be in wordCounts, or unboxing the null throws.
		double budget = 0.25 * (Integer) wordCounts.get(report.bugId);
		Map reportVotes = (Map) votes.get(report.bugId);
		Set summary = new HashSet();
		int words = 0;
		for (ScoredPassage ps : (List<ScoredPassage>) rankedSentences) {
			// The budget is checked before adding, so the passage that crosses it is kept: with
			// 7.75 and four-word passages, 0 → 4 → 8 takes two.
			if (words >= budget) {
				break;
			}
			Passage p = (Passage) ps.passage;
			summary.add(p.passageId);
			words += tokenize(p.text).size();
		}
		int hits = 0;
		int gold = 0;
		int summaryVotes = 0;
		// Walks every voted sentence of the loaded report, filtered ones included, so a Code
		// sentence with two votes still counts as gold though it can never be chosen.
		for (Iterator i = reportVotes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			int v = (Integer) entry.getValue();
			if (v >= 2) {
				gold++;
			}
			if (summary.contains(entry.getKey())) {
				summaryVotes += v;
				if (v >= 2) {
					hits++;
				}
			}
		}
		// bestVotes sums the highest vote counts, as many as the summary has sentences, which is
		// the most any summary of that size could gather; with votes 3, 2, 2, 1 and two chosen, it
		// is 3 + 2 = 5.
		List allVotes = new ArrayList(reportVotes.values());
		Collections.sort(allVotes, Collections.reverseOrder());
		int bestVotes = 0;
		for (int i = 0; i < summary.size() && i < allVotes.size(); i++) {
			bestVotes += (Integer) allVotes.get(i);
		}
		precision = ratio(hits, summary.size());
		recall = ratio(hits, gold);
		// With precision 1/2 and recall 1/3: 2 · 1/6 / (5/6) = 0.4.
		fMeasure = ratio(2 * precision * recall, precision + recall);
		relevance = ratio(summaryVotes, bestVotes);
	}

}
