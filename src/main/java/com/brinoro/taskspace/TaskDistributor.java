package com.brinoro.taskspace;

import com.brinoro.task.distribution.Distribution;
import com.brinoro.task.distribution.DistributionHandler;
import com.brinoro.task.distribution.DistributionInfo;

/**
 * Controls task distribution during execution. 
 */
class TaskDistributor {
	Distribution distribution;
	private boolean running=false;
	private int delivered;
	private int allowed;
	private long startTime; 
	private long stopTime;
	private long duration;
	private String type;
	
	private final static boolean doTrace = false;
	
	public TaskDistributor() {
	}
	
	public void init(DistributionInfo distrInfo) {
		type = distrInfo.getType();

		DistributionHandler dh = DistributionHandler.createHandler(type);
		dh.setDistributionInfo(distrInfo);
		distribution = dh.getDistribution();
		
		delivered = 0;	// number of instance delivered from the beginning
		allowed = 0;	// number of instances allowed from the beginning
	}
	
	public void start(long startTime) {
		this.startTime = startTime;
		running = true;
	}
	
	public void stop() {
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * When this returns true, delivered grows by noOfStartedScenarios, so call it only when those
	 * instances really start. It always returns false before start or after stop.
	 */
	public boolean isReadyToDeliver(long time, int noOfStartedScenarios) {
		if (!running) {
			return false;
		}
		int requested = delivered + noOfStartedScenarios;
		if (requested <= allowed) {  // acceptable, within already allowed nubber of instances
			delivered += noOfStartedScenarios;
			return true;
		}
		// Long division truncates to whole seconds, e.g. 2500 ms gives 2.0. During the first
		// second the result is 0, which is replaced by 0.1.
		double x = (time - startTime) / 1000;	// distribute in seconds
		if (x == 0) {
			x = 0.1;
		}
		// At or past the distribution's stop time, all instances are allowed.
		if (x >= this.distribution.getStopTime()) {
			allowed = this.distribution.getInstances();
		}
		else {
			allowed = this.distribution.getInstancesAt(x);
		}
		
		trace(x);
		if (requested <= allowed) {  // acceptable, within already allowed nubber of instances
			delivered += noOfStartedScenarios;
			return true;
		}
		else {  // not yet
			return false;
		}
		
	}
		
	private void trace(double x) {
	}

}
