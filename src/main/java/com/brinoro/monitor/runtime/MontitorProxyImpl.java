package com.brinoro.monitor.runtime;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;

public class MontitorProxyImpl {

  private MonitorRuntimeModel monitorRuntimeModel;

  /**
   * Re-initializing clears the previous runtime model before building a new one. The new model is
   * marked as a proxy, so its collectors run locally here.
   */
  public void init(MonitorModel monitorModel) throws CollectException {
    if (monitorRuntimeModel != null) {
      monitorRuntimeModel.clear();
    }
    monitorRuntimeModel = new MonitorRuntimeModel(monitorModel, true); // isProxy
    monitorRuntimeModel.init();
  }

  /**
   * Runs on a test model of the given monitor model, so a disabled collector can be tested here as
   * it can locally.
   */
  public void testExecute(MonitorModel monitorModel, CollectorModel collectorModel,
      Resource resource, StringBuilder sb) throws CollectException {
    new MonitorRuntimeModel(monitorModel, true, true).testExecute(collectorModel, resource, sb);
  }

  public CollectResult execute(long time, CollectorModel collectorModel) throws CollectException {
    return monitorRuntimeModel.executeCollector(time, collectorModel);
  }

}
