/*
 * Unit tests of RougeRanker on small inline reports: load repeats runPipeline's sequence up to
 * prepareReports, then each test scores passages by hand and checks what evaluate derives from the
 * votes.
 */
package pers.c.repro.bugsummary;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pers.c.repro.corpus.CorpusStats;
import pers.c.repro.corpus.ReportTurn;
import pers.c.repro.scoring.ScoredPassage;

public class RougeRankerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Loads the reports, records their word counts and returns the filtered, prepared copies. */
	private List load(String reports) throws Exception {
		// TemporaryFolder.newFile fails when the file already exists, so load can run only once
		// per test.
		File file = folder.newFile("bugreports.xml");
		FileUtils.writeStringToFile(file, "<BugReports>" + reports + "</BugReports>", "UTF-8");
		List loaded = RougeRanker.loadBugReports(file.getPath());
		RougeRanker.computeStatistics(loaded);
		List filtered = Passage.copyFilteredReports(loaded);
		// Cleared so that term statistics from other tests don't pile up.
		CorpusStats.initialize();
		RougeRanker.prepareReports(filtered);
		return filtered;
	}

	@Test
	public void evaluateTakesBestFirstWithinBudgetAgainstAllVotedSentences() throws Exception {
		// The Code sentence, 19 one-letter words, is filtered out and the uncategorized one is
		// kept; all four together give 4 + 19 + 4 + 4 = 31 words.
		BugReport report = (BugReport) load("<BugReport ID=\"7\"><Turn ID=\"1\" speaker=\"a\">"
				+ "<Sentence ID=\"1\" category=\"Description\" votes=\"3\">Alpha beta, gamma delta.</Sentence>"
				+ "<Sentence ID=\"2\" category=\"Code\" votes=\"2\">a b c d e f g h i j k l m n o p q r s</Sentence>"
				+ "<Sentence ID=\"3\" votes=\"1\">one two three four</Sentence>"
				+ "<Sentence ID=\"4\" category=\"Description\" votes=\"2\">five six seven eight</Sentence>"
				+ "</Turn></BugReport>").get(0);
		List passages = Passage.flattenPassages(report);
		assertEquals(3, passages.size());
		assertEquals(Integer.valueOf(1), ((Passage) passages.get(0)).termCounts.get("alpha"));

		// 31 words: the budget of 7.75 takes two four-word passages; the tie keeps its order
		RougeRanker ranker = new RougeRanker();
		// Added out of order so the sort must move the 0.9 passage first; of the tied pair,
		// sentence 3 then precedes sentence 4.
		ranker.rankedSentences.add(new ScoredPassage(passages.get(1), 0.5));
		ranker.rankedSentences.add(new ScoredPassage(passages.get(2), 0.5));
		ranker.rankedSentences.add(new ScoredPassage(passages.get(0), 0.9));
		ranker.evaluate(report);
		// summary {1, 3}, gold {1, 2, 4}: the Code sentence counts in the gold
		assertEquals(0.5, ranker.precision, 1e-9);
		assertEquals(1.0 / 3, ranker.recall, 1e-9);
		assertEquals(0.4, ranker.fMeasure, 1e-9);
		// votes 3 + 1 over the best two, 3 + 2
		assertEquals(0.8, ranker.relevance, 1e-9);
	}

	@Test
	public void reportWithOnlyCodeAndOthersScoresZero() throws Exception {
		BugReport report = (BugReport) load("<BugReport ID=\"8\"><Turn ID=\"1\" speaker=\"a\">"
				+ "<Sentence ID=\"1\" category=\"Code\" votes=\"3\">x = y</Sentence>"
				+ "<Sentence ID=\"2\" category=\"Others\" votes=\"2\">Thanks.</Sentence>"
				+ "</Turn></BugReport>").get(0);
		// The filtered report keeps its turn but no passages.
		assertEquals(0, ((ReportTurn) report.sections.get(0)).passages.size());
		RougeRanker ranker = new RougeRanker();
		// With nothing ranked the summary is empty: precision is 0/0 and bestVotes sums no counts,
		// so ratio returns 0 for each, while recall is 0 of the two gold sentences.
		ranker.evaluate(report);
		assertEquals(0.0, ranker.precision, 0.0);
		assertEquals(0.0, ranker.recall, 0.0);
		assertEquals(0.0, ranker.fMeasure, 0.0);
		assertEquals(0.0, ranker.relevance, 0.0);
	}

}
