package pers.c.repro.scoring;

/**
 * A passage with the score a summarizer gave it.
 */
public class ScoredPassage {

	public Object passage;
	public double score;

	public ScoredPassage(Object passage, double score) {
		this.passage = passage;
		this.score = score;
	}

}
