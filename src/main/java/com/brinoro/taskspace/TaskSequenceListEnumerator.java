package com.brinoro.taskspace;

import com.ideit.util.StringUtil;
import com.brinoro.task.runtime.exec.ScenarioDataNode;

import java.util.NoSuchElementException;

/**
 * Enumerates the scenarios of a task sequence list.
 * It also controls loading of the scenarios, depending on specified task distribution.
 * The scenarios are returned by calling direct method nextElement() on this object.
 */
class TaskSequenceListEnumerator {
	final TaskSequenceList list;
	int[] instanceCounts;
	int instanceIndex;
	int count;
	int currIx;
	
	/**
	 *  Constructs enumerator for task sequences list
	 * @param v - this list
	 */
	TaskSequenceListEnumerator(final TaskSequenceList v) {
		this.list = v;
		reset();
	}

	/**
	 * Resets enumerator so it can start enumerating tasks from the beginning.
	 */
	public void reset() {
		count = 0;
		instanceIndex = 0;
		currIx = -1;
		// Copies each scenario's instance count under the list lock. Only these copies are
		// decremented as scenarios are handed out.
		synchronized (list) {
			instanceCounts = new int[list.elementCount];
			for (int i=0; i<list.elementCount; i++) {
				ScenarioHolder holder = list.elementAt(i);  // call directrly to the method of the list
				instanceCounts[i] = holder.getNoOfInstances();
			}
		}
	}

	/**
	 *  Returns number of elements left in the list
	 */
	public long elementsLeft() {
		// Counts only scenarios actually returned. Null results from nextElement do not count.
		return list.totalInstances - count;
	}
	
	/**
	 * Returns true if this enumeration object has more elements.
	 * @return true if there are more elements in ths list
	 */
	public boolean hasMoreElements() {
		return (count < list.totalInstances);
	}

	/**
	 * Returns the next scenario from this enumeration taking into account tasks distribution.
	 * Returns null if no next scenario is availeble.
	 *
	 * @return the next element of this enumeration.
	 * @exception  NoSuchElementException  if no more elements exist.
	 */
	public ScenarioDataNode nextElement(String runtimeId) {
		// Returns null when no scenario may start yet, but throws once totalInstances scenarios
		// have been returned. Callers must tell the two apart.
		synchronized (list) {
			if (count < list.totalInstances) {
				// A runtimeId with a value also applies each scenario's filter.
				if (StringUtil.hasValue(runtimeId)) {
					currIx = getNextFilteredIndex(runtimeId);
				}
				else {
					currIx = getNextElementIndex();
				}
				if (currIx < 0) {
					return null;
				}
				count++;
				ScenarioHolder holder=list.elementData[currIx];
				return holder.getScenario();
			}
		}

		throw new NoSuchElementException("TaskSequenceListEnumerator");
	}

	public int getCurrentIndex() {
		return currIx;
	}
	
	/**
	 * Returns the index of the next element from scenarios list that
	 * should be used as the scenario. What schenario is selected
	 * decends on settings of the scenario and true state of the 
	 * task distribution.
	 * @returns index of the scenario in the list.
	 */
	private int getNextElementIndex() {
		long time = System.currentTimeMillis();  // current time
		// Visits every scenario at most once, starting at instanceIndex and wrapping to 0, and
		// skips those with no instances left. -1 means none is ready at this time.
		int index = instanceIndex;	// first not yet executed instance
		boolean done = false;
		while (!done) {
			if (instanceCounts[index] > 0)  {  // a scenario with remaining instances found
				ScenarioHolder holder = list.elementData[index];
				// isReadyToDeliver counts the instance as delivered, so it is asked only about the
				// scenario about to be returned.
				if (holder.getTaskDistributor().isReadyToDeliver(time, 1)) {
					instanceCounts[index]--;
					incrInstanceIndex();
					return index;
				}
			}
			index++;
			if (index >= list.elementCount) {
				index = 0;
			}
			if (index == instanceIndex) {
				done = true;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the next element from scenarios list that
	 * should be used as the scenario. Extends method getNextElementIndex() in
	 * that it also takes into account filtering of task depending on 
	 * runtime logicalName id.
	 * @param runtimeId allowed runtime ID for the tasks
	 * @returns index of the task in the list.
	 */
	private int getNextFilteredIndex(String runtimeId) {
		long time = System.currentTimeMillis();  // current time
		int index = this.instanceIndex;	// first not yet executed instance
		boolean done = false;
		while (!done) {
			if (instanceCounts[index] > 0)  {  // a scenario with remaining instances found
				ScenarioHolder holder = list.elementData[index];
				// The filter is checked first, so a distributor is never charged for a scenario
				// this runtime may not run.
				if (holder.getFilter() == null || 
						holder.getFilter().isAllowed(runtimeId)) {
					if (holder.getTaskDistributor().isReadyToDeliver(time, 1)) {
						instanceCounts[index]--;
						incrInstanceIndex();
						return index;
					}
				}
			}
			index++;
			if (index >= list.elementCount) {
				index = 0;
			}
			if (index == this.instanceIndex) {
				done = true;
			}
		}
		return -1;
	}
	
	/**
	 * The start point moves one step per delivered scenario regardless of which index was chosen.
	 * For example, with 3 scenarios it goes 0, 1, 2, 0.
	 */
	private void incrInstanceIndex()  {
		instanceIndex++;
		if (instanceIndex >= list.elementCount) {
			instanceIndex = 0;
		}
	}
	
}
