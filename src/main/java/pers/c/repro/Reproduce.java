/*
 * Command-line entry point that picks a dataset folder and one of four summarization runs from
 * three arguments, then saves resultText to output.txt. datasetDir and outputDir are set before
 * the chosen run is called, and the file is written only after the switch, so it holds whatever
 * resultText contains then.
 */
package pers.c.repro;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import pers.c.repro.bugsummary.BugReport;
import pers.c.repro.bugsummary.Passage;
import pers.c.repro.bugsummary.RougeRanker;
import pers.c.repro.bugsummary.SentenceRanker;

public class Reproduce {

	public static String datasetDir = "";
	private static String datasetType = "";
	public static String outputDir = "";
	public static String resultText = "";

	public static void main(String[] args) {
		String baseDirectory = args[0];
		String dataset = args[1];
		String method = args[2];

		// A dataset of "0" gives SDS and any other integer gives ADS; for example, "1" makes
		// datasetDir base + "/ADS/dataset/".
		datasetType = (Integer.valueOf(dataset) == 0 ? "SDS" : "ADS");
		datasetDir = baseDirectory + "/" + datasetType + "/dataset/";

		// A method outside 0 to 3 matches no case, so outputDir stays empty and the file path
		// becomes "/output.txt".
		switch (Integer.valueOf(method)) {
		// 0-Centroid, 1-MMR, 2-Grasshopper, 3-DivRank
		case 0:
			System.out.println("Running Centroid");
			outputDir = baseDirectory + "/" + datasetType + "/centroid/";
			RougeRanker.runPipeline();
			break;
		case 1:
			System.out.println("Running MMR");
			outputDir = baseDirectory + "/" + datasetType + "/mmr/";
			Passage.generateGreedySummaries();
			break;
		case 2:
			System.out.println("Running Grasshopper");
			outputDir = baseDirectory + "/" + datasetType + "/grasshopper/";
			BugReport.generateMatlabSummaries();
			break;
		case 3:
			System.out.println("Running DivRank");
			outputDir = baseDirectory + "/" + datasetType + "/divrank/";
			SentenceRanker.generateSpectralSummaries();
			break;
		}

		try {
			FileUtils.writeStringToFile(new File(outputDir + "/output.txt"), resultText, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
