package pers.c.repro.corpus;

import java.util.ArrayList;
import java.util.List;

/**
 * A turn (section) of a bug report: who wrote it and its ordered passages.
 */
public class ReportTurn {

	public Integer turnId = -1;
	public String speaker = "";
	public List passages = new ArrayList();

}
