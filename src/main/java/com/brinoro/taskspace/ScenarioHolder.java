/*
 * Bundles a scenario with its instance count, an optional worker filter and a TaskDistributor
 * built from the scenario's distribution settings.
 */
package com.brinoro.taskspace;

import com.brinoro.task.distribution.DistributionInfo;
import com.brinoro.task.runtime.exec.ScenarioDataNode;

/**
 * Package private helper class.
 * Used internaly to store information about the scenario.
 */
class ScenarioHolder {
	ScenarioDataNode scenario;
	TaskDistributor distributor;
	int noOfInstances;
	/**
	 * May be null, as createFilter returns when given no names. The enumerator treats null as
	 * allowing every worker.
	 */
	RuntimeScenarioFilter filter;
	
	ScenarioHolder(ScenarioDataNode scenario, DistributionInfo distrInfo,
			int noOfInstances, RuntimeScenarioFilter filter) {
		this.scenario = scenario;
		distributor = new TaskDistributor();
		this.noOfInstances = noOfInstances;
		this.filter = filter;
		distributor.init(distrInfo);
	}
	
	ScenarioDataNode getScenario() {return scenario;}
	TaskDistributor getTaskDistributor() {return distributor;}
	int getNoOfInstances() {return noOfInstances;}
	RuntimeScenarioFilter getFilter() {return filter;}
	
	/**
	 * Delegates to the distributor, which also adds the started count to its delivered total when
	 * it returns true, so calling this changes state.
	 */
	boolean isReadyToDeliver(long time, int noOfStartedScenarios) {
		return distributor.isReadyToDeliver(time, noOfStartedScenarios);
	}
}
