package pers.c.repro.bugsummary;

import edu.ucla.sspace.matrix.SparseHashMatrix;
import edu.ucla.sspace.matrix.SparseMatrix;
import edu.ucla.sspace.vector.DenseVector;
import edu.ucla.sspace.vector.DoubleVector;
import edu.ucla.sspace.vector.SparseDoubleVector;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pers.c.repro.Reproduce;
import pers.c.repro.ranking.DampedRanker;
import pers.c.repro.corpus.CorpusStats;
import pers.c.repro.corpus.ReportTurn;
import pers.c.repro.scoring.ScoredPassage;

/**
 * A graph-based sentence ranker. Each passage is a vertex; edges connect
 * passages with similar term counts. The passages are scored by iterating
 * over this graph, starting from a uniform vector.
 */
public final class SentenceRanker extends DampedRanker {

	private SentenceRanker(double dampingFactor) {
		super(dampingFactor);
	}

	/**
	 * Run an iterative salience computation over the passage graph.
	 *
	 * @param graph    sparse adjacency matrix of the sentence graph
	 * @param theStart start vector
	 * @return ranked salience vector, normalized to sum 1 unless it sums to 0
	 */
	@Override
	public final DoubleVector rank(SparseMatrix graph, DoubleVector theStart) {
		final int passageCount = graph.rows();
		DoubleVector importance = theStart;
		passColSum(graph);

		for (int i = 0; i < 200; ++i) {
			DoubleVector cvec = new DenseVector(passageCount);
			for (int row = 0; row < passageCount; row++) {
				cvec.set(row, dotProduct(graph.getRowVector(row), importance));
			}

			DoubleVector rvec = new DenseVector(passageCount);
			for (int row = 0; row < passageCount; row++) {
				SparseDoubleVector entry = graph.getRowVector(row);
				for (int col : entry.getNonZeroIndices()) {
					rvec.add(col, entry.get(col) * importance.get(row)
							* importance.get(col) / cvec.get(row));
				}
			}

			for (int row = 0; row < passageCount; row++) {
				rvec.set(row, rvec.get(row) * dampingFactor);
			}

			applyTeleport(rvec, importance, theStart);
			importance = rvec;
		}

		double sum = 0.0;
		for (int i = 0; i < importance.length(); i++) {
			sum += importance.get(i);
		}
		if (sum == 0.0) {
			return importance;
		}
		for (int i = 0; i < importance.length(); i++) {
			importance.set(i, importance.get(i) / sum);
		}
		return importance;
	}

	/**
	 * Compute the dot-product of a sparse vector with a dense vector.
	 *
	 * @param sparse sparse vector
	 * @param dense  dense vector
	 * @return scalar dot-product
	 */
	private static double dotProduct(SparseDoubleVector sparse, DoubleVector dense) {
		double sum = 0.0;
		for (int i : sparse.getNonZeroIndices()) {
			sum += sparse.get(i) * dense.get(i);
		}
		return sum;
	}

	private static List flattenPassages(BugReport report) {
		List out = new LinkedList();
		for (ReportTurn section : (List<ReportTurn>) report.sections) {
			for (Passage p : (List<Passage>) section.passages) {
				out.add(p);
			}
		}
		return out;
	}

	/**
	 * Build a sparse 0/1 similarity adjacency matrix – two passages are
	 * connected if their cosine similarity exceeds 0.1.
	 *
	 * @param passages all passages
	 * @return sparse similarity graph
	 */
	private static SparseMatrix buildSimilarityMatrix(List passages) {
		double[][] buff = new double[passages.size()][passages.size()];
		for (int i = 0; i < passages.size(); i++) {
			for (int j = 0; j < passages.size(); j++) {
				double sim = RougeRanker.cosineSimilarity(
						((Passage) passages.get(i)).termCounts,
						((Passage) passages.get(j)).termCounts);
				if (sim > 0.1) {
					buff[i][j] = 1.0;
				} else {
					buff[i][j] = 0.0;
				}
			}
		}
		SparseMatrix graph = new SparseHashMatrix(passages.size(), passages.size());
		for (int i = 0; i < buff.length; i++) {
			graph.setRow(i, buff[i]);
		}
		return graph;
	}

	/**
	 * Initialize a uniform start vector. Positional weights are computed
	 * as well but do not enter the result.
	 *
	 * @param passages all passages
	 * @return uniform DoubleVector
	 */
	private static DoubleVector initialVector(List passages) {
		DoubleVector start = new DenseVector(passages.size());
		double positionWeight = 0.0;
		Double weights[][] = new Double[passages.size()][1];
		for (int i = 0; i < passages.size(); i++) {
			weights[i][0] = Math.pow(1.0 / (i + 1), 0.25);
			positionWeight += weights[i][0];
		}
		for (int i = 0; i < passages.size(); i++) {
			weights[i][0] = weights[i][0] / positionWeight;
			start.set(i, 1.0 / passages.size());
		}
		return start;
	}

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
	 * Generate graph-based summaries for all bug reports and
	 * evaluate them.
	 */
	public static void generateSpectralSummaries() {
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
			SparseMatrix graph = buildSimilarityMatrix(passages);
			DoubleVector start = initialVector(passages);
			SentenceRanker ranker = new SentenceRanker(0.5);
			DoubleVector result = ranker.rank(graph, start);
			for (int i = 0; i < result.length(); i++) {
				Passage ps = (Passage) passages.get(i);
				results.rankedSentences.add(new ScoredPassage(ps, result.get(i)));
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
