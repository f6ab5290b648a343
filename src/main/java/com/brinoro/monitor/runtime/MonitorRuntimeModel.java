/*
 * Holds the runtime state of one monitor model. The constructor makes one collector runtime entry
 * for each enabled collector, or for every collector in test mode, keyed by the collector's unique
 * id. Each time the model initializes or runs, these entries are split into local and proxy
 * groups. init records the start time that executeCollectors measures elapsed seconds from. Local
 * collectors run on a shared cached thread pool, proxy collectors go through one lazily created
 * proxy client, and in both cases results are added back to the collector's own runtime entry.
 */
package com.brinoro.monitor.runtime;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.model.ResourceDataModel;
import com.brinoro.monitor.resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MonitorRuntimeModel {

  /**
   * Static, so one pool serves every instance; a cached pool reuses idle threads or starts new
   * ones, so submitted collector tasks do not wait in a queue behind each other.
   */
  private static final ExecutorService threadPool = Executors.newCachedThreadPool();
  private final MonitorModel monitorModel;
  /**
   * Keyed by collector unique id; if two collectors share an id, the constructor keeps the later
   * one.
   */
  private final Map<Integer, CollectorRuntimeModel> collectorRuntimeModels;
  /**
   * When true, proxy settings on collectors are ignored and every collector is executed locally
   * (see doExecuteLocally).
   */
  private final boolean isProxy;
  /**
   * Created on first proxy use and then kept for the life of this object.
   */
  private MonitorProxyClient proxyClient;
  private long startTime;

  MonitorRuntimeModel(MonitorModel monitorModel, boolean isProxy) throws CollectException {
    this(monitorModel, isProxy, false);
  }

  /**
   * isTest also admits disabled collectors so they can be test-executed; isProxy is handed to
   * every collector runtime entry.
   */
  MonitorRuntimeModel(MonitorModel monitorModel, boolean isProxy, boolean isTest)
      throws CollectException {
    collectorRuntimeModels = new HashMap<Integer, CollectorRuntimeModel>();
    this.monitorModel = monitorModel;
    this.isProxy = isProxy;
    CollectorModel[] collectorModels = monitorModel.getCollectorModels();
    for (CollectorModel collectorModel : collectorModels) {
      if (isTest || collectorModel.isEnabled()) {
        CollectorRuntimeModel collectorRuntimeModel = new CollectorRuntimeModel(collectorModel, isProxy);
        collectorRuntimeModels.put(collectorModel.getUniqueId(), collectorRuntimeModel);
      }
    }
  }

  /**
   * Each collector's runtime state is cleared before the map is emptied; afterwards lookups such
   * as getResourceDataModel return null.
   */
  void clear() {
    Set<Entry<Integer, CollectorRuntimeModel>> entries = collectorRuntimeModels.entrySet();
    for (Entry<Integer, CollectorRuntimeModel> entry : entries) {
      CollectorRuntimeModel collectorRuntimeModel = entry.getValue();
      collectorRuntimeModel.clear();
    }
    collectorRuntimeModels.clear();
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * Returns null when the collector is not registered here, for example a disabled collector
   * outside test mode.
   */
  ResourceDataModel getResourceDataModel(CollectorModel collectorModel,
      Resource resource) {
    CollectorRuntimeModel crm = collectorRuntimeModels.get(collectorModel.getUniqueId());
    if (crm == null) {
      return null;
    }
    return crm.getResourceDataModel(resource);
  }

  void compactResourceDataModels() {
    Set<Entry<Integer, CollectorRuntimeModel>> entries = collectorRuntimeModels.entrySet();
    for (Entry<Integer, CollectorRuntimeModel> entry : entries) {
      CollectorRuntimeModel collectorRuntimeModel = entry.getValue();
      collectorRuntimeModel.compactResourceDataModels();
    }
  }

  /**
   * initialize all collectors.
   * @throws CollectException by collectorRuntimeModel.init()
   */
  void init() throws CollectException {
    // Set before any collector is initialized, so elapsed collection times count from this call.
    startTime = System.currentTimeMillis();
    List<CollectorRuntimeModel> executeLocally = new ArrayList<CollectorRuntimeModel>();
    List<CollectorRuntimeModel> executeUsingProxy = new ArrayList<CollectorRuntimeModel>();
    getLocalAndProxyRuntimeModels(executeLocally, executeUsingProxy);
    // Local collectors are initialized first; a CollectException from one of them ends init,
    // leaving the remaining local and all proxy collectors uninitialized.
    initLocally(executeLocally);
    initUsingProxy(executeUsingProxy);
  }

  private void initLocally(List<CollectorRuntimeModel> crmList) throws CollectException {
    if (crmList.size() > 0) {
      for (CollectorRuntimeModel collectorRuntimeModel : crmList) {
        collectorRuntimeModel.init();
      }
    }
  }

  private void initUsingProxy(List<CollectorRuntimeModel> crmList) throws CollectException {
    if (crmList.size() > 0) {
      if (proxyClient == null) {
        proxyClient = new MonitorProxyClient();
      }
      for (CollectorRuntimeModel collectorRuntimeModel : crmList) {
        CollectorModel collectorModel = collectorRuntimeModel.getCollectorModel();
        // One init call is made for each proxy collector, each sending the whole monitor model to
        // that collector's proxy, so two collectors on the same proxy cause two calls.
        proxyClient.init(collectorModel.getProxy(), monitorModel);
      }
    }
  }

  /**
   * execute all collectors.
   */
  void executeCollectors() {
    // Whole seconds since init, truncated: 2500 ms after the start gives 2.
    final long time = (System.currentTimeMillis() - startTime) / 1000;
    List<CollectorRuntimeModel> executeLocally = new ArrayList<CollectorRuntimeModel>();
    List<CollectorRuntimeModel> executeUsingProxy = new ArrayList<CollectorRuntimeModel>();
    getLocalAndProxyRuntimeModels(executeLocally, executeUsingProxy);
    executeCollectorsLocally(time, executeLocally);
    executeCollectorsUsingProxy(time, executeUsingProxy);
  }

  /**
   * Runs synchronously on the caller's thread and returns the result without storing it; the
   * collector must be registered in this model.
   */
  CollectResult executeCollector(long time, CollectorModel collectorModel) throws CollectException {
    CollectorRuntimeModel crm = collectorRuntimeModels.get(collectorModel.getUniqueId());
    return crm.execute(time);
  }

  private void executeCollectorsLocally(final long time, List<CollectorRuntimeModel> crmList) {
    if (crmList.size() > 0) {
      for (final CollectorRuntimeModel collectorRuntimeModel : crmList) {
        // Collectors that are not ready this round are skipped and tried again on the next call.
        if (collectorRuntimeModel.readyToExecute()) {
          executeCollectorLocally(time, collectorRuntimeModel);
        }
      }
    }
  }

  private void executeCollectorLocally(final long time, final CollectorRuntimeModel collectorRuntimeModel) {
    // Runs asynchronously, so executeCollectors returns before results arrive; errors are printed
    // and swallowed so one failing collector does not affect the others.
    threadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          CollectResult result = collectorRuntimeModel.execute(time);
          collectorRuntimeModel.addResultData(result);
        } catch (CollectException ce) {
          System.out.println("Error collecting monitor data: " + ce.getMessage());
        } catch (Throwable ex) {
          System.out.println("Error collecting monitor data. Unexpected exception: " + ex);
          ex.printStackTrace();
        }
      }
    });
  }

  private void executeCollectorsUsingProxy(final long time, List<CollectorRuntimeModel> crmList) {
    if (crmList.size() > 0) {
      for (final CollectorRuntimeModel collectorRuntimeModel : crmList) {
        if (collectorRuntimeModel.readyToExecute()) {
          executeCollectorUsingProxy(time, collectorRuntimeModel);
        }
      }
    }
  }

  private void executeCollectorUsingProxy(final long time, final CollectorRuntimeModel collectorRuntimeModel) {
    // Created on the calling thread before the task is submitted, so the task reads an already
    // assigned field.
    if (proxyClient == null) {
      proxyClient = new MonitorProxyClient();
    }
    final CollectorModel collectorModel = collectorRuntimeModel.getCollectorModel();
    threadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          CollectResult result = proxyClient.execute(collectorModel.getProxy(), time, collectorModel);
          // A proxy result is stored in the local runtime entry, the same as a locally collected
          // one.
          collectorRuntimeModel.addResultData(result);
        } catch (CollectException ce) {
          System.out.println("Error collecting monitor data: " + ce.getMessage());
        } catch (Throwable ex) {
          System.out.println("Error collecting monitor data. Unexpected exception: " + ex);
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * Chooses between local and proxy testing with the same rule used for normal execution; output
   * is written to sb, and the collector must be registered here.
   */
  void testExecute(CollectorModel collectorModel, Resource resource, StringBuilder sb)
      throws CollectException {
    CollectorRuntimeModel crm = collectorRuntimeModels.get(collectorModel.getUniqueId());
    if (doExecuteLocally(crm.getCollectorModel())) {
      testExecuteLocally(crm, resource, sb);
    } else {
      testExecuteUsingProxy(crm, resource, sb);
    }
  }

  private void testExecuteLocally(CollectorRuntimeModel crm, Resource resource, StringBuilder sb)
      throws CollectException {
    crm.testExecute(resource, sb);
  }

  private void testExecuteUsingProxy(CollectorRuntimeModel crm, Resource resource, StringBuilder sb)
      throws CollectException {
    if (proxyClient == null) {
      proxyClient = new MonitorProxyClient();
    }
    CollectorModel collectorModel = crm.getCollectorModel();
    // The whole monitor model is sent along so the proxy side can build its own test model.
    proxyClient.testExecute(collectorModel.getProxy(), monitorModel, collectorModel, resource, sb);
  }

  /**
   * Puts every registered collector into exactly one of the two lists; HashMap iteration means the
   * order does not follow the configuration.
   */
  private void getLocalAndProxyRuntimeModels(List<CollectorRuntimeModel> executeLocally,
      List<CollectorRuntimeModel> executeUsingProxy) {
    Set<Entry<Integer, CollectorRuntimeModel>> entries = collectorRuntimeModels.entrySet();
    for (Entry<Integer, CollectorRuntimeModel> entry : entries) {
      CollectorRuntimeModel collectorRuntimeModel = entry.getValue();
      if (doExecuteLocally(collectorRuntimeModel.getCollectorModel())) {
        executeLocally.add(collectorRuntimeModel);
      } else {
        executeUsingProxy.add(collectorRuntimeModel);
      }
    }
  }

  /**
   * In a proxy runtime this always returns true; otherwise it returns false only for a collector
   * with a proxy defined.
   */
  private boolean doExecuteLocally(CollectorModel collectorModel) {
    boolean executeLocally = true;
    if (!isProxy) {
      // a collector with a proxy is executed through that proxy
      if (collectorModel.hasProxyDefined()) {
        executeLocally = false;
      }
    }
    return executeLocally;
  }

}
