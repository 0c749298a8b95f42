/*
 * Ranks each bug report's passages by greedy centroid selection and scores the result, alongside
 * the Passage type that holds one passage's text, category and term counts. Reports are loaded,
 * copied without Code or Others passages and prepared. For each report, selectKeyTerms builds a
 * weighted centroid, and pickNextPassage repeatedly removes the passage that best balances
 * closeness to that centroid against overlap with passages already chosen. Selection order becomes
 * the score, and each ranker is evaluated and averaged through ResultSummary.
 */
package pers.c.repro.bugsummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pers.c.repro.Reproduce;
import pers.c.repro.corpus.CorpusStats;
import pers.c.repro.corpus.ReportTurn;
import pers.c.repro.scoring.ScoredPassage;

/**
 * A passage from a bug report. Carries its text, category
 * and term counts.
 */
public class Passage {

	public Integer passageId = -1;
	public Integer position = -1;
	public String text = "";
	public boolean isHeading = false;
	public Integer startOffset = -1;
	public Integer endOffset = -1;
	public String category = "";
	public Map termCounts = new HashMap();

	/**
	 * Weights each term of the report by its count per passage times the
	 * logarithm of its inverse document frequency; keeps those above 0.8.
	 */
	static Map selectKeyTerms(BugReport report) {
		Map buff = new HashMap();
		int totalPassages = 0;
		for (ReportTurn section : (List<ReportTurn>) report.sections) {
			totalPassages += section.passages.size();
		}
		for (Iterator i = report.termCounts.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String token = (String) entry.getKey();
			Integer freq = (Integer) entry.getValue();
			Integer docs = (Integer) CorpusStats.documentFrequencies.get(token);
			if (freq == null || docs == null) {
				// should never happen
				System.out.println("Centroid theCentroid: impossible null");
			}
			Double log = RougeRanker.log2(1.0 * CorpusStats.documentCount / docs, 2.0);
			Double termVal;
			// With a count of 4, two passages and a log value of 2, a term scores 4 / 2 * 2 = 4
			// and is kept, while a score of exactly 0.8 is dropped.
			if ((termVal = 1.0 * freq / totalPassages * log) > 0.8) {
				buff.put(token, termVal);
			}
		}
		return buff;
	}

	static List copyFilteredReports(List in) {
		List out = new ArrayList();
		for (BugReport r : (List<BugReport>) in) {
			BugReport r2 = new BugReport();
			r2.bugId = r.bugId;
			r2.title = r.title;
			r2.sections = new ArrayList();
			for (ReportTurn section : (List<ReportTurn>) r.sections) {
				ReportTurn section2 = new ReportTurn();
				section2.turnId = section.turnId;
				section2.speaker = section.speaker;
				section2.passages = new ArrayList();
				for (Passage p : (List<Passage>) section.passages) {
					if (p.category.equals("Others") || p.category.equals("Code")) {
						continue;
					}
					Passage p2 = new Passage();
					p2.passageId = p.passageId;
					p2.position = p.position;
					p2.text = p.text;
					p2.isHeading = p.isHeading;
					p2.category = p.category;
					section2.passages.add(p2);
				}
				r2.sections.add(section2);
			}
			out.add(r2);
		}
		return out;
	}

	/**
	 * With nothing ranked yet this returns -999.0, so every candidate on the first pick gets the
	 * same +499.5 and centrality alone decides.
	 */
	private static Double maxSimilarity(Map passage, RougeRanker results) {
		Double maxSim = -999.0;
		for (ScoredPassage ps : (List<ScoredPassage>) results.rankedSentences) {
			Double sim;
			if (maxSim < (sim = RougeRanker.cosineSimilarity(passage, ((Passage) ps.passage).termCounts))) {
				maxSim = sim;
			}
		}
		return maxSim;
	}

	static List flattenPassages(BugReport report) {
		List out = new LinkedList();
		for (ReportTurn section : (List<ReportTurn>) report.sections) {
			for (Passage p : (List<Passage>) section.passages) {
				out.add(p);
			}
		}
		return out;
	}

	/**
	 * Picks the passage most similar to the centroid and least similar to
	 * the passages already chosen, and removes it from the list.
	 */
	private static Passage pickNextPassage(List passages, Map centroid, RougeRanker results) {
		// Starting at negative infinity lets a candidate win even when all scores are negative,
		// and the strict comparison keeps the earliest of tied passages.
		Double maxScore = Double.NEGATIVE_INFINITY;
		int max_pos = 0;
		for (int i = 0; i < passages.size(); i++) {
			double similarity = 0.0;
			Passage passage = (Passage) passages.get(i);
			Map counts = passage.termCounts;
			double dotProduct = 0.0;
			double centroidMag = 0.0;
			double passageMag = 0.0;
			double max_joint = 0.0;
			Set terms = new HashSet();
			terms.addAll(centroid.keySet());
			terms.addAll(counts.keySet());
			for (String term : (Set<String>) terms) {
				// Terms absent from the corpus frequencies get idf 0; idf here is the plain ratio
				// documentCount/df, not a logarithm.
				double idf = 0.0;
				if (CorpusStats.documentFrequencies.get(term) != null) {
					idf = 1.0 * CorpusStats.documentCount / (Integer) CorpusStats.documentFrequencies.get(term);
				}
				// The magnitudes cover the union of both term sets, while only shared terms add to
				// the dot product.
				if (centroid.containsKey(term) && counts.containsKey(term)) {
					dotProduct += (Double) centroid.get(term) * (Integer) counts.get(term) * idf;
					centroidMag += Math.pow((Double) centroid.get(term), 2);
					passageMag += Math.pow((Integer) counts.get(term) * idf, 2);
				}
				if (centroid.containsKey(term) && !counts.containsKey(term)) {
					centroidMag += Math.pow((Double) centroid.get(term), 2);
				}
				if (!centroid.containsKey(term) && counts.containsKey(term)) {
					passageMag += Math.pow((Integer) counts.get(term) * idf, 2);
				}
			}
			// Zero magnitude on either side, such as a passage whose terms all have idf 0, gives
			// similarity 0 instead of a division by zero.
			if ((max_joint = Math.sqrt(centroidMag) * Math.sqrt(passageMag)) > 0.0) {
				similarity = dotProduct / max_joint;
			} else {
				similarity = 0.0;
			}
			// Centrality and redundancy weigh equally, so similarity 0.6 and maximum overlap 0.4
			// give 0.3 - 0.2 = 0.1.
			Double centrality_score = similarity * 0.5;
			Double sim_score = 0.5 * maxSimilarity(passage.termCounts, results);
			Double final_score = centrality_score - sim_score;
			if (maxScore < final_score) {
				maxScore = final_score;
				max_pos = i;
			}
		}
		Passage bestPassage = (Passage) passages.get(max_pos);
		// Removing the winner from the caller's list is what ends the generate loop, so the list
		// must not be empty.
		passages.remove(max_pos);
		return bestPassage;
	}

	/**
	 * Generate centroid-based (greedy) summaries for all bug reports
	 * and evaluate them.
	 */
	public static void generateGreedySummaries() {
		// load XML
		String file_name = Reproduce.datasetDir + "/bugreports.xml";
		List bugReports = RougeRanker.loadBugReports(file_name);
		RougeRanker.computeStatistics(bugReports);
		bugReports = copyFilteredReports(bugReports);
		CorpusStats.initialize();
		RougeRanker.prepareReports(bugReports);
		ResultSummary.results = new ArrayList();
		for (BugReport report : (List<BugReport>) bugReports) {
			RougeRanker results = new RougeRanker();
			Map centroid = selectKeyTerms(report);
			List passages = flattenPassages(report);
			while (passages.size() > 0) {
				Passage ps = pickNextPassage(passages, centroid, results);
				// The score is the count left after removal, so three passages score 2, 1 and 0 in
				// pick order.
				results.rankedSentences.add(new ScoredPassage(ps, 1.0 * passages.size()));
			}
			// Every report is evaluated and collected here, including one left with no passages
			// after filtering.
			results.evaluate(report);
			ResultSummary.results.add(results);
		}
		ResultSummary.writeSummary();
		CorpusStats.initialize();
	}

}
