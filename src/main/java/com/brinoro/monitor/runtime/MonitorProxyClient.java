/*
 * Forwards monitor init, test and collect calls to a remote worker manager found by id through the
 * session's result access. Each call looks the manager up again; an unknown id or a failed naming
 * lookup ends in a CollectException, and a RemoteException is turned into a CollectException,
 * keeping the original one when it is the remote cause.
 */
package com.brinoro.monitor.runtime;

import com.brinoro.base.ManagerInfo;
import com.brinoro.base.NamingException;
import com.brinoro.base.WorkerManager;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.result.ResultAccess;
import com.brinoro.session.Session;

import java.rmi.RemoteException;

public class MonitorProxyClient {

    /**
     * Throws CollectException when no manager is found for managerId.
     */
    void init(String managerId,MonitorModel monitorModel) throws CollectException {
        final WorkerManager manager = getCachedManager(managerId);
        if (manager!=null) {
            try {
                manager.monitorInit(monitorModel);
            } catch (RemoteException re) {
                handleRemoteException(re);
            }
        }
        else {
            throw new CollectException("No manager/proxy known for host: " + managerId);
        }
    }

    /**
     * Appends the remote test output to sb; nothing is appended when the remote call fails.
     */
    void testExecute(String managerId,MonitorModel monitorModel,CollectorModel collectorModel,Resource resource,StringBuilder sb) throws CollectException {
        final WorkerManager manager = getCachedManager(managerId);
        if (manager!=null) {
            try {
                sb.append(manager.monitorTestExecute(monitorModel, collectorModel, resource));
            } catch (RemoteException re) {
                handleRemoteException(re);
            }
        }
        else {
            throw new CollectException("No manager/proxy known for host: " + managerId);
        }
    }

    CollectResult execute(String managerId,long time,CollectorModel collectorModel) throws CollectException {
        final WorkerManager manager = getCachedManager(managerId);
        if (manager!=null) {
            try {
                return manager.monitorExecute(time,collectorModel);
            } catch (RemoteException re) {
                handleRemoteException(re);
                // handleRemoteException always throws, so this return is never reached; Java
                // requires a return on every path.
                return null;
            }
        }
        else {
            throw new CollectException("No manager/proxy known for host: " + managerId);
        }
    }

    /**
     * Rethrows the CollectException carried as the cause so the caller gets the remote side's own
     * error; any other remote failure keeps only its message.
     */
    private void handleRemoteException(RemoteException re) throws CollectException {
        if (re.getCause() instanceof CollectException) {
            throw ((CollectException) re.getCause());
        }
        else {
            throw new CollectException(re.getMessage());
        }
    }

    /**
     * Returns null both when the id is unknown and when the naming lookup fails, so callers cannot
     * tell the two apart.
     */
    private WorkerManager getCachedManager(String managerId) {
        final ResultAccess resultAccessImpl = Session.getSession().getResultAccess();
        final ManagerInfo managerInfo = resultAccessImpl.getManagerInfo(managerId);
        if (managerInfo!=null) {
            return getManager(managerInfo);
        }
        else {
            return null;
        }
    }

    /**
     * A NamingException is swallowed and reported as null.
     */
    public WorkerManager getManager(ManagerInfo managerInfo) {
        try {
            return managerInfo.getManager();
        } catch (NamingException e) {
            return null;
        }
    }

}
