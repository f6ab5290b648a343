package com.brinoro.taskspace;

import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.runtime.exec.ScenarioDataNode;

/**
 * Package private helper class.
 * The scenarios of the task space in upload order, each with its distributor. The enumerator
 * reads the fields directly while holding the list's lock.
 */
class TaskSequenceList {
	ScenarioHolder[] elementData = new ScenarioHolder[10];
	int elementCount;
	long totalInstances;

	synchronized void addElement(ScenarioDataNode scenario, DistributionInfo distInfo,
			int noOfInstances, RuntimeScenarioFilter filter) {
		if (elementCount == elementData.length) {
			ScenarioHolder[] data = new ScenarioHolder[elementCount * 2];
			System.arraycopy(elementData, 0, data, 0, elementCount);
			elementData = data;
		}
		elementData[elementCount++] = new ScenarioHolder(scenario, distInfo, noOfInstances, filter);
		totalInstances += noOfInstances;
	}

	synchronized ScenarioHolder elementAt(int index) {
		if (index >= elementCount) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}
		return elementData[index];
	}

	synchronized int size() {
		return elementCount;
	}

	synchronized void removeAllElements() {
		for (int i = 0; i < elementCount; i++) {
			elementData[i] = null;
		}
		elementCount = 0;
		totalInstances = 0;
	}

	/**
	 * Starts the distribution clock of every scenario, so they begin to release instances.
	 */
	synchronized void startDistributors() {
		long now = System.currentTimeMillis();
		for (int i = 0; i < elementCount; i++) {
			elementData[i].getTaskDistributor().start(now);
		}
	}

	TaskSequenceListEnumerator elements() {
		return new TaskSequenceListEnumerator(this);
	}
}
