/*
 * Stand-in for the MATLAB-compiled GHMatlab component, which needs the MATLAB
 * Runtime: computes the GRASSHOPPER ranking (absorbing random walks) in Java,
 * with commons-math3 for the linear algebra.
 */
package GHMatlab;

import com.mathworks.toolbox.javabuilder.MWException;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class Class1 {

	public Class1() throws MWException {
	}

	/**
	 * Ranks k items of the graph: result[0] holds their 1-based indices, best
	 * first, one per line; result[1], when nargout is 2, the score each had
	 * when it was picked.
	 */
	public Object[] grasshopper(int nargout, Double[][] graph, Double[][] prior, double lambda, int k)
			throws MWException {
		int n = graph.length;
		if (n == 0) {
			throw new MWException("grasshopper: the graph is empty");
		}
		double priorSum = 0.0;
		for (int i = 0; i < n; i++) {
			priorSum += prior[i][0];
		}
		RealMatrix p = MatrixUtils.createRealMatrix(n, n);
		for (int i = 0; i < n; i++) {
			double rowSum = 0.0;
			for (int j = 0; j < n; j++) {
				rowSum += graph[i][j];
			}
			for (int j = 0; j < n; j++) {
				// a row with no edges walks anywhere alike
				double walk = rowSum == 0.0 ? 1.0 / n : graph[i][j] / rowSum;
				p.setEntry(i, j, lambda * walk + (1 - lambda) * prior[j][0] / priorSum);
			}
		}

		// the first item: the largest stationary probability
		RealVector stationary = MatrixUtils.createRealVector(new double[n]).mapAdd(1.0 / n);
		for (int t = 0; t < 1000; t++) {
			stationary = p.preMultiply(stationary);
		}
		boolean[] ranked = new boolean[n];
		StringBuilder order = new StringBuilder();
		double[] scores = new double[Math.min(k, n)];
		int best = stationary.getMaxIndex();
		for (int r = 0; r < scores.length; r++) {
			if (r > 0) {
				// the ranked items absorb; visits of the others before absorption
				int[] free = new int[n - r];
				for (int i = 0, f = 0; i < n; i++) {
					if (!ranked[i]) {
						free[f++] = i;
					}
				}
				RealMatrix q = p.getSubMatrix(free, free);
				RealMatrix visits = new LUDecomposition(MatrixUtils.createRealIdentityMatrix(free.length)
						.subtract(q)).getSolver().getInverse();
				best = -1;
				for (int c = 0; c < free.length; c++) {
					double score = 0.0;
					for (int i = 0; i < free.length; i++) {
						score += visits.getEntry(i, c);
					}
					score /= free.length;
					if (best < 0 || score > scores[r]) {
						best = free[c];
						scores[r] = score;
					}
				}
			} else {
				scores[r] = stationary.getEntry(best);
			}
			ranked[best] = true;
			order.append(best + 1).append("\n");
		}
		Object[] result = new Object[nargout];
		result[0] = order.toString();
		if (nargout > 1) {
			result[1] = scores;
		}
		return result;
	}

}
