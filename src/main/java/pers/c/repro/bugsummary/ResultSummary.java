package pers.c.repro.bugsummary;

import java.util.LinkedList;
import java.util.List;

import pers.c.repro.Reproduce;

/**
 * Accumulates evaluation results for all bug reports
 * processed by a particular summarization method, then writes
 * the averaged Precision, Recall, F1 and Relevance to the
 * global result text buffer.
 */
public final class ResultSummary {

	public static List results = new LinkedList();

	/**
	 * Write the averaged metrics for the current run to the
	 * global result text buffer.
	 */
	public static void writeSummary() {
		double totalP = 0.0;
		for (RougeRanker result : (List<RougeRanker>) results) {
			totalP += result.precision;
		}
		double avgP = totalP / results.size();
		double totalR = 0.0;
		for (RougeRanker result : (List<RougeRanker>) results) {
			totalR += result.recall;
		}
		double avgR = totalR / results.size();
		double totalF = 0.0;
		for (RougeRanker result : (List<RougeRanker>) results) {
			totalF += result.fMeasure;
		}
		double avgF = totalF / results.size();
		double totalRel = 0.0;
		for (RougeRanker result : (List<RougeRanker>) results) {
			totalRel += result.relevance;
		}
		double avgRel = totalRel / results.size();
		Reproduce.resultText = Reproduce.resultText + avgP + "\t" + avgR + "\t" + avgF + "\t" + avgRel + "\r\n";
	}

}
