/*
 * Builds an HTML report as text in an in-memory buffer from the results held by the current
 * session. print() writes, in order, the page header, a timestamp, the intro, general counts,
 * result summaries and graphs, then closes the page. Summaries walk managers, then their workers,
 * then the workers' threads, and each level reloads the shared summaryMetrics before printing its
 * summary table and optional per-task rows. Every start tag raises a shared indent counter by two
 * and every end tag lowers it, so start and end calls must be paired. Call getBuffer after print,
 * because it flushes the writer before returning the text.
 */
package com.brinoro.gui.report;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.TaskSummaryMetrics;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerThreadInfo;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.task.result.TaskSummary;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import se.pureit.util.PureUtil;
import se.pureit.util.i18n.I18N;

public class ReportWriter {
	/**
	 * Stylesheet placed in the page head. It styles the tables with class "styled" that printRows
	 * writes, and rows with class "odd" get a darker background to give striping.
	 */
	private static final String css =
            "\n"+
			"table.styled, td.styled, th.styled {\n"+
			"  border:1px solid #000;\n"+
			"  border-collapse:collapse;\n"+
			"  margin:0;\n"+
			"  padding:0;\n"+
			"}\n"+
			"table.styled th {\n"+
			"  background:#aaa;\n"+
			"  padding:.2em .5em;\n"+
			"} \n"+
			"table.styled tbody td {\n"+
			"  background:#eee;\n"+
			"  padding:.2em .5em;\n"+
			"}\n"+
			"table.styled tr.odd td {\n"+
			"  background:#ccc;\n"+
			"  padding:.2em .5em;\n"+
			"}";

	/**
	 * Receives all output. out writes into it through a BufferedWriter, so text only reaches it
	 * after a flush, which getBuffer performs.
	 */
	private StringWriter buffer;
	private PrintWriter out;

	/**
	 * These flags are set together by setSummariesInfo and choose which levels printSummaries
	 * visits.
	 */
	private boolean  sumTotal;
	private boolean  sumManager;
	private boolean  sumWorker;
	private boolean  sumThread;
	/**
	 * Gates the per-task tables in printRows; when false, each level prints only its heading and
	 * summary table.
	 */
	private boolean  detailedLevel;
    private boolean  includeManagerInfo = true;
    private boolean  includeTaskInfo = true;
	/**
	 * When true, printHeaderRow adds a grouping row above the column titles.
	 */
	private boolean use2RowHeaders;
	/**
	 * Decides whether the next row gets class "odd". It flips after every row and is reset when
	 * each table starts.
	 */
	private boolean printOddRow = false;
	/**
	 * Elements are cast to ViewInfo in printGraphs; a null or empty vector leaves out the whole
	 * graph section.
	 */
	Vector graphViewInfos;
	/**
	 * Shared scratch state. Each summary level and each row reloads it with setTimeAndSummary
	 * before reading it, so printSummary must run after the caller's setTimeAndSummary and before
	 * printRows, which overwrites it row by row.
	 */
	private TaskSummaryMetrics summaryMetrics;

	/**
	 * Number of spaces written before indented tags.
	 */
	int indent = 0;

	protected static DateFormat dateFormat = DateFormat.getDateTimeInstance();
	/**
	 * Created on first use by formatNumber and shared by all instances.
	 */
	protected static NumberFormat formatter;

	public ReportWriter() {
        buffer = new StringWriter();
        out = new PrintWriter(new BufferedWriter(buffer));
        summaryMetrics = new TaskSummaryMetrics();
	}

    /**
     * Flushes first so buffered text is included. The returned StringBuffer is the writer's own
     * buffer, so a second print call appends a second page to the same text.
     */
    public StringBuffer getBuffer(){
        out.flush();
        return buffer.getBuffer();
    }

    public void setIncludeManagerInfo(boolean includeManagerInfo){
        this.includeManagerInfo=includeManagerInfo;
    }

    public void setIncludeTaskInfo(boolean includeTaskInfo){
        this.includeTaskInfo=includeTaskInfo;
    }
	/**
	 * A true thread flag also makes worker summaries print, because printWorkerSummary tests
	 * sumWorker or sumThread.
	 */
	public void setSummariesInfo(boolean total, boolean manager, boolean worker, boolean thread, boolean detailedLevel){
		sumTotal = total;
		sumManager = manager;
		sumWorker = worker;
		sumThread = thread;
		this.detailedLevel = detailedLevel;
	}

	public void setGraphViewInfos(Vector viewInfos){
		graphViewInfos = viewInfos;
	}

	public void setUse2RowHeaders(boolean flag){
		use2RowHeaders = flag;
	}


	/**
	 * Manager infos are fetched once so the general counts section and the summaries walk the same
	 * list.
	 */
	public void print(String title, String intro){
		Vector managerInfos = Session.getSession().getManagerProxy().getManagerInfos();
		printHeader(title);
		printStartTag("i");
		printTag("p", getText("reportTitle") + " " + dateFormat.format(new Date()));
		printEndTag("i");
		printIntro(intro);
		printManagerInfo(managerInfos);
		printSummaries(managerInfos);
		printGraphs();
		printEnd();
	}

	/**
	 * The "resultSummariesTitle" heading appears only when at least one level is enabled.
	 */
	protected void printSummaries(Vector managerInfos){
		if (sumTotal || sumManager || sumWorker || sumThread) {
			printTag("h2", getText("resultSummariesTitle"));
			if (sumTotal) {
				printTotalSummary();
			}
			if (sumManager || sumWorker || sumThread) {
				printDetailedSummaries(managerInfos);
			}
		}
	}

	/**
	 * Uses session-wide exec time and summaries; the metrics are loaded before printSummary reads
	 * them.
	 */
	private void printTotalSummary(){
		List summaries = Session.getSession().getResultAccess().getTaskSummaries();
        long execTime = Session.getSession().getResultAccess().getExecTime();
		summaryMetrics.setTimeAndSummary(execTime, summaries);
		printTag("h3", getText("total"));
        printSummary(execTime);
		printRows(summaries, execTime, null, null);
	}

	/**
	 * Each manager is visited even when sumManager is false, since printManagerSummary still
	 * descends to its workers.
	 */
	private void printDetailedSummaries(Vector managerInfos){
		// Managers
		Enumeration e = managerInfos.elements();
		while (e.hasMoreElements()) {
			ManagerInfo managerInfo = (ManagerInfo) e.nextElement();
			printManagerSummary(managerInfo);
		}
	}

	/**
	 * The manager's own section is printed only with sumManager, but its workers are always
	 * visited and each decides for itself.
	 */
	private void printManagerSummary(ManagerInfo managerInfo){
		// Manager Level
		if (sumManager) {
            long execTime = Session.getSession().getResultAccess().getExecTime(managerInfo.getManagerId());
			List summaries = Session.getSession().getResultAccess().getTaskSummaries(managerInfo.getManagerId());

			summaryMetrics.setTimeAndSummary(execTime, summaries);
			printTag("h3", getText("manager") + " " + managerInfo.getManagerId());
	        printSummary(execTime);
			printRows(summaries, execTime, null, null);
		}

		// Workers
		Vector workerInfos = managerInfo.getWorkerInfo();
		Enumeration e = workerInfos.elements();
		while (e.hasMoreElements()) {
			WorkerInfo workerInfo = (WorkerInfo) e.nextElement();
			printWorkerSummary(workerInfo);
		}
	}

	/**
	 * With only sumThread set, the worker heading and summary still print, so thread rows always
	 * appear under their worker's heading.
	 */
	private void printWorkerSummary(WorkerInfo workerInfo){
		// Worker Level
		if (sumWorker || sumThread) {
			long execTime = Session.getSession().getResultAccess().getExecTime(workerInfo.getManagerId(), workerInfo.getWorkerId());
			List summaries = Session.getSession().getResultAccess().getTaskSummaries(workerInfo.getManagerId(), workerInfo.getWorkerId());
			summaryMetrics.setTimeAndSummary(execTime, summaries);

			printTag("h4", getText("worker") + " " + workerInfo.getWorkerId());
			printSummary(execTime);
			printRows(summaries, execTime, workerInfo.getWorkerId(), null);
		}

		// Threads
		Vector workerThreadInfos = workerInfo.getWorkerThreadInfo();
		Enumeration e = workerThreadInfos.elements();
		while (e.hasMoreElements()) {
			WorkerThreadInfo threadInfo = (WorkerThreadInfo) e.nextElement();
			printThreadSummary(workerInfo.getWorkerId(), threadInfo);
		}
	}

	/**
	 * Label and value table built from the metrics the caller loaded just before. The execution
	 * time is formatted by PureUtil, and the counts and rates come from summaryMetrics.
	 */
	private void printSummary(long execTime){
		printStartTag("p");
		printStartTag("table border='0'");

		// totalTime
		printStartTag("tr");
		printTag("td", "align=\"left\"", getText("totalTime"));
		printTag("td", "align=\"left\"", PureUtil.milliSeconds2String(execTime));
		printEndTag("tr");

		// The task-sequence row is printed only when at least one sequence was counted.
		if(summaryMetrics.getTaskSeqCount() > 0){
			// totalNoTasksSeq totalTaskSeqTPS
			printStartTag("tr");
			printTag("td", "align=\"left\"", getText("totalNoTasksSeq"));
			printTag("td", "align=\"left\"", summaryMetrics.getTaskSeqCount());
			printTag("td", "align=\"left\"", getText("totalTaskSeqTPS"));
			printTag("td", "align=\"left\"", summaryMetrics.getTaskSeqPerSec());
			printEndTag("tr");
		}

        // totalNoTasks totalTasksPS
        printStartTag("tr");
        printTag("td", "align=\"left\"", getText("totalNoTasks"));
        printTag("td", "align=\"left\"", summaryMetrics.getTaskSummary().getTasksOkCount());
        printTag("td", "align=\"left\"", getText("totalTasksPS"));
        printTag("td", "align=\"left\"", summaryMetrics.getTaskPerSec());
        printEndTag("tr");

        // For example, 10 tasks with 25 transactions shows the row, while 10 with 10 does not.
        if (summaryMetrics.getTaskSummary().getTransactionCount() > summaryMetrics.getTaskSummary().getTasksCount()){
            // Only show if there are more transactions than tasks
            printStartTag("tr");
            printTag("td", "align=\"left\"", getText("totalNoTrans"));
            printTag("td", "align=\"left\"", summaryMetrics.getTaskSummary().getTransactionCount());
            printTag("td", "align=\"left\"", getText("totalTransPS"));
            printTag("td", "align=\"left\"", summaryMetrics.getTransactionsPerSec());
            printEndTag("tr");
        }

		// Bytes
        Boolean showBytes = Session.getSession().getUserProps().getCountBytes();
        if ( showBytes ) {
            // formatTransferRate multiplies each byte figure by 8 when this is set, and the labels
            // come from the view infos unchanged.
            boolean viewAsBits = Session.getSession().getUserProps().getShowTransferAsBits();

            printStartTag("tr");
            printTag("td", "align=\"left\"", getViewInfoLabel( 9));
            printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytes(), viewAsBits ));
            printTag("td", "align=\"left\"", getViewInfoLabel( 10));
            printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytesPerSec(), viewAsBits ));
            printEndTag("tr");

            // Only show read and written rows if any bytes were transferred
            if ( summaryMetrics.getKBytes() > 0 ) {

                printStartTag("tr");
                printTag("td", "align=\"left\"", getViewInfoLabel( 11));
                printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytesRead(), viewAsBits));
                printTag("td", "align=\"left\"", getViewInfoLabel( 12));
                printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytesReadPerSec(), viewAsBits));
                printEndTag("tr");

                printStartTag("tr");
                printTag("td", "align=\"left\"", getViewInfoLabel( 13));
                printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytesWritten(), viewAsBits ));
                printTag("td", "align=\"left\"", getViewInfoLabel( 14));
                printTag("td", "align=\"left\"", formatTransferRate( summaryMetrics.getKBytesWrittenPerSec(), viewAsBits ));
                printEndTag("tr");
            }
        }

		printEndTag("table");

		printEndTag("p");
	}

	/**
	 * Prints no heading or summary table, only rows with a thread column, and those only appear
	 * when detailedLevel is also set.
	 */
	private void printThreadSummary(String workerId, WorkerThreadInfo threadInfo){
		if(sumThread){
			long execTime =
							Session.getSession().getResultAccess().getExecTime(threadInfo.getManagerId(), threadInfo.getWorkerId(), threadInfo.getThreadId());
			List summaries = Session.getSession().getResultAccess().getTaskSummaries(threadInfo.getManagerId(), threadInfo.getWorkerId(), threadInfo.getThreadId());
			printRows(summaries, execTime, workerId, threadInfo.getThreadId());
		}
	}

	/**
	 * The heading and intro sentence here are literal text, not looked up through getText.
	 */
	private void printGraphs(){
		if(graphViewInfos == null || graphViewInfos.size() == 0)
			return;

		printTag("h2", "Graphs");
		printStartTag("p");
		printLine("The following graphs shows information summarized for all tasks." + "\n");
		printEndTag("p");
		Enumeration e = graphViewInfos.elements();
		while (e.hasMoreElements()) {
			ViewInfo vi = (ViewInfo)e.nextElement();
			printGraph(vi);
		}
	}

	/**
	 * The image source is the view name plus ".png", a path relative to wherever the report is
	 * opened. Null entries are skipped.
	 */
	private void printGraph(ViewInfo vi){
		if(vi == null)
			return;
		printTag("h3", vi.getLabel());
		printLine("<img src='" + vi.getName() + ".png" + "'>" + "<br>" + "\n");
	}

	/**
	* Prints a table with one row per task summary, only when the detailed level is enabled.
	*/
	private void printRows(List taskSummaries, long execTime, String worker, String thread){
		// A null list still produces a table holding only its header rows. A non-null thread adds
		// a leading thread column to the header and to every row.
		if(detailedLevel){
			printStartTag("table class='styled' border='1'");
            printHeaderRow(execTime, thread != null);
			if(taskSummaries != null){
				printOddRow = false;  // restart row striping for each table
				for(Object taskSummary : taskSummaries)
				{
					TaskSummary ts = (TaskSummary)taskSummary;
					printRow(ts, execTime, thread, 0);
				}
			}
			printEndTag("table");
		}
	}

    /**
     * In the two-row form, the first row leaves blanks above the thread and task columns, then
     * spans 3 columns over min/average/max and 4 over total/ok/timeout/failed. This matches the
     * cells of the second row.
     */
    private void printHeaderRow(long execTime, boolean thread){
		if(use2RowHeaders){
            printStartTag("tr");
			if(thread){
				printTag("th", "&nbsp;");
			}
            	printTag("th", "&nbsp;");
			printTag("th", "colspan=3 align='center'",getText("timePerTask"));
			printTag("th", "colspan=4 align='center'", getText("tasksExecuted"));
			printEndTag("tr");
		}
        printStartTag("tr");
        if(thread){
            printTag("th", getText("thread"));
        }
        printTag("th", getText("task"));
				printTag("th", getText("min"));
        printTag("th", getText("average"));
        printTag("th", getText("max"));
        printTag("th", getText("total"));
        printTag("th", getText("ok"));
        printTag("th", getText("timeout"));
        printTag("th", getText("failed"));
        printEndTag("tr");
    }

    /**
     * Reloads summaryMetrics with this single summary, so the metrics end up holding the last row
     * printed. The indent parameter shadows the field and only controls name padding.
     */
    private void printRow(TaskSummary ts, long execTime, String thread, int indent){
        summaryMetrics.setTimeAndSummary(execTime, ts);

        String undefStr = getText("undef");
        String minTimeStr = undefStr;
        String averageTimeStr = undefStr;
        String maxTimeStr = undefStr;
        
        // Times are shown when at least one task ended ok or timed out. For example, a summary
        // whose tasks all failed shows the "undef" text in all three time cells.
        if(ts.getTasksOkCount() > 0 || ts.getTasksTimedoutCount() > 0 ){
            minTimeStr = formatNumber( summaryMetrics.getMinTime() );
            averageTimeStr = formatNumber( summaryMetrics.getAverageTime() );
            maxTimeStr = formatNumber( summaryMetrics.getMaxTime() );
        }

        // Sub-task rows printed by the recursion below continue the same alternation.
        printStartTag(printOddRow? "tr class=\"odd\"":"tr");
        printOddRow = !printOddRow;
       	if(thread != null){
           	printTag("td", thread);
        }

		// Each nesting level adds two non-breaking spaces. Type 1 summaries, which the recursion
		// below descends into, get a "»" marker, and the others get a space.
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			name.append("&nbsp;&nbsp;");
		}
		if(ts.getType() == 1){
			name.append("&raquo;");
		} else {
			name.append("&nbsp;");
		}
		if(ts.getName() != null){
			name.append(ts.getName());
		}
        printTag("td", "align=\"left\"", name);
		printTag("td", "align=\"right\"", minTimeStr);
        printTag("td", "align=\"right\"", averageTimeStr);
        printTag("td", "align=\"right\"", maxTimeStr);
        printTag("td", "align=\"right\"", formatNumber( ts.getTasksCount()));
        printTag("td", "align=\"right\"", formatNumber( ts.getTasksOkCount() ));
        printTag("td", "align=\"right\"", formatNumber( ts.getTasksTimedoutCount() ));
        printTag("td", "align=\"right\"", formatNumber( ts.getTasksFailedCount() ));

        printEndTag("tr");
		// recurse to sub tasks if they exist
		if(ts.getType() == 1){
			Iterator it = ts.getIterator();
			TaskSummary sub;
			while(it.hasNext()) {
				sub = (TaskSummary)it.next();
				printRow(sub, execTime, thread, indent+1);
			}
		}
	}

	/**
	 * The three worker counts are printed beside the manager, worker and thread labels in index
	 * order 0, 1, 2.
	 */
	private void printManagerInfo(Vector managerInfos) {
        if ( !includeManagerInfo )
            return;

		int workerCounts[] = Session.getSession().getManagerProxy().getWorkerCounts();
		printTag("h2", getText("generalInfo"));
		printStartTag("table border='0'");
		printStartTag("tr");
        printTag("td", getText("totalOfManagers"));
		printTag("td", formatNumber( workerCounts[0] ));
        printEndTag("tr");
        printStartTag("tr");
        printTag("td", getText("totalOfWorkers"));
		printTag("td", formatNumber( workerCounts[1] ));
		printEndTag("tr");
		printStartTag("tr");
		printTag("td", getText("totalOfThreads"));
		printTag("td", formatNumber( workerCounts[2] ));
		printEndTag("tr");

        // Without task info the table is closed here, so the task rows below are left out.
        if ( !includeTaskInfo ) {
            printEndTag("table");
            return;
        }

        // Index 0 is printed as the sequence count and index 1 as the task count. A value equal to
        // Integer.MAX_VALUE is shown as "infinite" instead of a number.
        long[] taskCounts = Session.getSession().getNumberOfTasksAtStart();

		printStartTag("tr");
        printTag("td", getText("totalOfTaskSeqs"));
        if(taskCounts[0]==Integer.MAX_VALUE){
            printTag("td", "infinite");
        }else{
            printTag("td", formatNumber( taskCounts[0] ));
        }
        printEndTag("tr");

        printStartTag("tr");
        printTag("td", getText("totalOfTasks"));
        if(taskCounts[1]==Integer.MAX_VALUE){
            printTag("td", "infinite");
        }else{
            printTag("td", formatNumber( taskCounts[1] ));
        }
            printEndTag("tr");
		printEndTag("table");
	}


	/**
	 * The primitive overloads box their value and share the single NumberFormat below.
	 */
	protected String formatNumber(int value){
		return formatNumber(new Integer(value));
	}

	protected String formatNumber(long value){
		return formatNumber(new Long(value));
	}

	protected String formatNumber(float value){
		return formatNumber(new Float(value));
	}

	/**
	 * Uses the default-locale number format. In an English locale, for example, 12345 becomes
	 * "12,345".
	 */
	protected String formatNumber(Object number){
		if(formatter == null)
			formatter = NumberFormat.getInstance();
		return formatter.format(number);
	}

	/**
	 * The doctype goes straight to the writer. The html and body start tags are left open for
	 * printEnd to close, so after this call the indent is 4 and printEnd brings it back to 0.
	 */
	protected void printHeader(String title){
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		printStartTag("html");
		printStartTag("head");
		printTag("title", title);
	printStyle();
		printEndTag("head");
		printStartTag("body bgcolor='#ffffff'");
		printTag("h1", title);
	}

	protected void printStyle(){
        printTag("style","type=\"text/css\"", css);
	}

	/**
	 * A null or empty intro writes nothing.
	 */
	protected void printIntro(String intro){
		if (intro != null && intro.length() > 0) {
			printTag("p" , intro);
		}
	}

	protected void printEnd() {
		printEndTag("body");
		printEndTag("html");
	}

	protected void printTag(String tag, Object value){
		printTag(tag, value.toString());
	}

	protected void printTag(String tag, String attr, Object value){
		printTag(tag, attr, value.toString());
		}

	/**
	 * Int and float values are formatted with the shared locale formatter before being written.
	 */
	protected void printTag(String tag, String attr, int value){
		printTag(tag, attr, formatNumber(value));
	}

	protected void printTag(String tag, String attr, float value){
		printTag(tag, attr, formatNumber(value));
	}

	protected void printTag(String tag, String value){
		printTag(tag, null, value);
	}

	/**
	 * value is written as-is, without escaping. Callers rely on this to pass entities such as
	 * "&nbsp;" and "&raquo;" and the stylesheet text.
	 */
	protected void printTag(String tag, String attr, String value){
		// Start and end tags share one line: no newline after the start tag and no indent before
		// the end tag. The net indent is unchanged.
		printStartTag(tag, attr, false);
		out.print(value);
		printEndTag(tag, false);
	}

	protected void printStartTag(String tag){
		printStartTag(tag, null, true);
	}

	protected void printStartTag(String tag, String attr){
		printStartTag(tag, attr, true);
	}

	/**
	 * Every start tag, inline or not, adds two to indent, so it needs a matching printEndTag.
	 */
	protected void printStartTag(String tag, String attr, boolean newLine){
		out.print(getIndentString() + "<" + tag);
		if(attr != null) {
			out.print(" " + attr);
		}
		out.print(">");
		if(newLine) {
				out.println();
		}
		indent += 2;
	}

	protected void printEndTag(String tag){
		printEndTag(tag, true);
	}

	/**
	 * Decrements before writing so the end tag lines up with its start tag.
	 */
	protected void printEndTag(String tag, boolean doIndent){
		indent -= 2;
		if (doIndent) out.print(getIndentString());
		out.println("</" + tag + ">");
	}

	/**
	 * Writes a bare opening tag with no indent, no newline and no change to the indent counter.
	 */
	protected void printTag(String tag){
		out.print("<" + tag + ">");
	}

	/**
	 * Writes raw text with no indent or newline; callers add "\n" themselves.
	 */
	protected void printLine(String line){
		out.print(line);
	}

	private String getIndentString(){
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			buf.append(' ');
		}
		return buf.toString();
	}

	/**
	 * Bit view multiplies by 8, so 12.5 becomes 100.0; otherwise the value is returned unchanged.
	 */
	private float formatTransferRate(float value, boolean viewAsBits) {
		if ( viewAsBits )
			return 8*value;
		return value;
	}

	/**
	 * Looks up the view info registered for the given type and returns its label.
	 */
	private String getViewInfoLabel(int viewType) {
		ViewInfo vi = ViewInfo.getViewInfo(viewType);
		return vi.getLabel();
	}
	/**
	 * Looks up a localized string for key, with ReportWriter as the resource owner.
	 */
	protected static String getText(String key){
		return I18N.getString(ReportWriter.class, key);
	}
}
