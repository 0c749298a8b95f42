/*
 * Produces GRASSHOPPER rankings for every bug report and scores them, while BugReport itself holds
 * a report's id, title, ordered turns and term statistics. Reports are loaded, copied without Code
 * or Others passages and prepared. Each report's flattened passages then become a 0/1 similarity
 * matrix and a normalized position-weight column for the MATLAB grasshopper call. The returned
 * indices map back to passages with reciprocal-rank scores, and each evaluated ranker joins
 * ResultSummary.results for the averages written at the end.
 */
package pers.c.repro.bugsummary;

import GHMatlab.Class1;

import com.mathworks.toolbox.javabuilder.MWException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pers.c.repro.Reproduce;
import pers.c.repro.corpus.CorpusStats;
import pers.c.repro.corpus.ReportTurn;
import pers.c.repro.scoring.ScoredPassage;

/**
 * A bug report containing a title, a list of ordered turns (sections),
 * term counts and further metadata.
 */
public class BugReport {

	/**
	 * Numeric fields use -1 as an unset value, and sections holds ReportTurn objects in report
	 * order.
	 */
	public Integer bugId = -1;
	public String title = "";
	public List sections = new ArrayList();
	public Integer priority = -1;
	public Integer resolution = -1;
	public Map termCounts = new HashMap();
	public Map termDocuments = new HashMap();
	public Integer openCount = -1;
	public Integer closedCount = -1;
	public Integer daysOpen = -1;

	/**
	 * The passage order built here fixes the row index shared by the matrix, the weights and the
	 * 1-based indices that grasshopper returns.
	 */
	private static List flattenPassages(BugReport report) {
		List out = new LinkedList();
		for (ReportTurn section : (List<ReportTurn>) report.sections) {
			for (Passage p : (List<Passage>) section.passages) {
				out.add(p);
			}
		}
		return out;
	}

	private static Double[][] buildSimilarityMatrix(List passages) {
		Double[][] cosineBuff = new Double[passages.size()][passages.size()];
		for (int i = 0; i < passages.size(); i++) {
			for (int j = 0; j < passages.size(); j++) {
				Double sim = RougeRanker.cosineSimilarity(
						((Passage) passages.get(i)).termCounts,
						((Passage) passages.get(j)).termCounts);
				// Pairs above cosine 0.1 get weight 1 and all others get 0, so the matrix keeps no
				// similarity magnitudes.
				if (sim > 0.1) {
					cosineBuff[i][j] = 1.0d;
				} else {
					cosineBuff[i][j] = 0.0d;
				}
			}
		}
		return cosineBuff;
	}

	private static Double[][] positionWeights(List passages) {
		double positionWeight = 0.0;
		Double positionWeightSqrt[][] = new Double[passages.size()][1];
		for (int i = 0; i < passages.size(); i++) {
			// Each weight is the fourth root of 1/position and is later divided by the total so
			// the weights sum to 1; for two passages, 1 and 0.841 become about 0.543 and 0.457.
			positionWeightSqrt[i][0] = Math.pow(1.0 / (i + 1), 0.25);
			positionWeight += positionWeightSqrt[i][0];
		}
		for (int i = 0; i < passages.size(); i++) {
			positionWeightSqrt[i][0] = positionWeightSqrt[i][0] / positionWeight;
		}
		return positionWeightSqrt;
	}

	/**
	 * The copies keep every turn even when it ends up empty, but keep a passage only if its
	 * category is neither Others nor Code; each copied passage gets a fresh empty termCounts map
	 * and default offsets.
	 */
	private static List copyFilteredReports(List in) {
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
	 * Generate matlab-based GRASSHOPPER summaries for all bug reports
	 * and evaluate them. Uses the GHMatlab class.
	 */
	public static void generateMatlabSummaries() {
		// load XML
		String file_name = Reproduce.datasetDir + "/bugreports.xml";
		List bugReports = RougeRanker.loadBugReports(file_name);
		RougeRanker.computeStatistics(bugReports);
		bugReports = copyFilteredReports(bugReports);
		CorpusStats.initialize();
		RougeRanker.prepareReports(bugReports);
		ResultSummary.results = new ArrayList();
		for (BugReport report : (List<BugReport>) bugReports) {
			System.out.println(report.bugId);
			RougeRanker results = new RougeRanker();
			List passages = flattenPassages(report);
			Double[][] cosineBuff = buildSimilarityMatrix(passages);
			Double positionWeightSqrt[][] = positionWeights(passages);
			int length = passages.size();
			Object[] result_vals = null;
			try {
				Class1 mats = new Class1();
				result_vals = mats.grasshopper(2, cosineBuff, positionWeightSqrt, 0.5, length);
				// the first result lists 1-based passage indices, one per line, best first
				String str = String.valueOf(result_vals[0]);
				String[] sents = str.split("\n");
				for (int i = 0; i < sents.length; i++) {
					Integer index = Integer.valueOf(sents[i].trim());
					Passage ps = (Passage) passages.get(index - 1);
					// Ranks 1, 2 and 3 score 1.0, 0.5 and about 0.333.
					Double score = 1.0 / (i + 1);
					results.rankedSentences.add(new ScoredPassage(ps, score));
				}
			} catch (MWException e) {
				e.printStackTrace();
			}
			if (results.rankedSentences.size() != 0) {
				results.evaluate(report);
				ResultSummary.results.add(results);
			}
		}
		ResultSummary.writeSummary();
		CorpusStats.initialize();
	}

}
