/*
 * Runs Reproduce.main end to end on a copy of the sample directory for several dataset and method
 * codes. Each run checks the single tab-separated line written to its output file and how many
 * results ResultSummary holds afterwards.
 */
package pers.c.repro;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pers.c.repro.bugsummary.ResultSummary;

public class ReproduceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs one method on a copy of the sample data and checks the line it writes. */
	private void run(String dataset, String method, String outputPath, int evaluatedReports, String expected)
			throws Exception {
		File base = folder.getRoot();
		// A fresh copy for each run keeps the written outputs out of the sample directory.
		FileUtils.copyDirectory(new File("sample"), base);
		// resultText is static, so it is cleared before each run.
		Reproduce.resultText = "";
		Reproduce.main(new String[] { base.getPath(), dataset, method });
		// The line is compared as exact text ending in CRLF, so floating-point rounding in the
		// last digit matters, as with 0.6000000000000001.
		assertEquals(expected + "\r\n", FileUtils.readFileToString(new File(base, outputPath), "UTF-8"));
		assertEquals(evaluatedReports, ResultSummary.results.size());
	}

	@Test
	public void centroidOnSds() throws Exception {
		// The third value equals the F-measure of the first two: 2 · (1/3) · (2/9) / (1/3 + 2/9) =
		// 4/15.
		run("0", "0", "SDS/centroid/output.txt", 3,
				"0.3333333333333333\t0.2222222222222222\t0.26666666666666666\t0.4666666666666666");
	}

	@Test
	public void mmrOnBothDatasets() throws Exception {
		run("1", "1", "ADS/mmr/output.txt", 2,
				"0.75\t0.3333333333333333\t0.45\t0.7333333333333334");
		// later rounds where no candidate scores above 0 still pick the best one
		run("0", "1", "SDS/mmr/output.txt", 3,
				"0.38888888888888884\t0.3333333333333333\t0.35555555555555557\t0.37142857142857144");
	}

	@Test
	public void grasshopperSkipsEmptyReport() throws Exception {
		run("0", "2", "SDS/grasshopper/output.txt", 2,
				"0.75\t0.5\t0.6000000000000001\t0.7");
	}

	@Test
	public void divRankSkipsEmptyReport() throws Exception {
		run("0", "3", "SDS/divrank/output.txt", 2,
				"0.75\t0.5\t0.6000000000000001\t0.8");
	}

}
