package com.brinoro.taskspace;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Filter for scenarios to be run on specific workers, matched by logical name.
 */

class RuntimeScenarioFilter {
	private String[] logicalNames;
	
	RuntimeScenarioFilter(String[] logicalNames) {
		this.logicalNames = logicalNames;
	}

	/**
	 * Creates RuntimeScenarioFilter based on the comma separated List of patterns.
	 * Returns <code>null</code> if the list contains no patterns.
	 */
	static RuntimeScenarioFilter createFilter(String logicalNames) {
		// StringTokenizer drops empty fields, so "" or ",," give null. "a, ,b" keeps an empty
		// pattern, which matches every worker.
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(logicalNames, ",");
		while (st.hasMoreTokens()) {
			String logicalName = st.nextToken();
			list.add(logicalName.trim());
		}
		if (list.size() == 0) {
			return null;
		}
		String[] runtimePatterns = (String[]) list.toArray(new String[list.size()]);
		return new RuntimeScenarioFilter(runtimePatterns);
	}
	
	/**
	 * Returns <code>true</code> if any of the logicalNames matches on of the patterns in this filter.
	 * Parameter logicalNames is comma-separated list of logical names.
	 * 
	 * If parameter logicalNames is empty, returns <code>true</code>. 
	 */
	boolean isAllowed(String workerLogicalNames) {
		// workerLogicalNames must not be null. A worker with no logical names accepts any
		// scenario.
		if (workerLogicalNames.trim().equals("")) {
			return true;
		}
		// For example, patterns {"a","b"} allow worker names "x, b" through the "b" match.
		StringTokenizer st = new StringTokenizer(workerLogicalNames, ",");
		while (st.hasMoreTokens()) {
			String workerLogicalName = st.nextToken().trim();
			// try to match pattern
			for (int i=0; i<logicalNames.length; i++) {
				String scenarioLogicalName = logicalNames[i];
				// An empty pattern accepts any worker name.
				if (scenarioLogicalName.equals("")) {
					return true;
				}
				if (workerLogicalName.equals(scenarioLogicalName)) {
					return true;
				}
			}
		}
		return false;
	}
	
}
