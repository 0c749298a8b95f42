package pers.c.repro.ranking;

import edu.ucla.sspace.matrix.SparseMatrix;
import edu.ucla.sspace.vector.DoubleVector;

/**
 * A random walk ranker over a graph, damped by a teleport to the start vector.
 */
public abstract class DampedRanker {

	public double dampingFactor;

	public DampedRanker(double dampingFactor) {
		this.dampingFactor = dampingFactor;
	}

	public abstract DoubleVector rank(SparseMatrix graph, DoubleVector start);

	/**
	 * Divide each entry of the graph by the sum of its column; a column that
	 * sums to 0 stays 0.
	 */
	protected static void passColSum(SparseMatrix graph) {
		for (int col = 0; col < graph.columns(); col++) {
			double sum = 0.0;
			for (int row = 0; row < graph.rows(); row++) {
				sum += graph.get(row, col);
			}
			if (sum == 0.0) {
				continue;
			}
			for (int row = 0; row < graph.rows(); row++) {
				graph.set(row, col, graph.get(row, col) / sum);
			}
		}
	}

	/**
	 * Add the teleport part of the walk: (1 - d) * start[i] * (sum of importance).
	 */
	protected void applyTeleport(DoubleVector rvec, DoubleVector importance, DoubleVector start) {
		double total = 0.0;
		for (int i = 0; i < importance.length(); i++) {
			total += importance.get(i);
		}
		for (int i = 0; i < rvec.length(); i++) {
			rvec.add(i, (1 - dampingFactor) * start.get(i) * total);
		}
	}

}
