/*
 * Client-side proxy that turns each WorkerManager and PureRemoteServer call into a Java RMI
 * request through the inherited remote reference ref. A static initializer picks, once per class
 * load, which of two paths every method uses. The method-based path calls RemoteRef.invoke with a
 * reflected Method and a per-method hash. The operation-table path opens a call by index into
 * operations, writes the arguments to its stream, invokes, reads any return value and releases the
 * call with done. Both paths share one exception policy, and all tables are static and shared by
 * every stub; the only instance state is ref.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.ManagerInfo;
import com.brinoro.base.ManagerResult;
import com.brinoro.base.PureRemoteServer;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.TaskSpace;
import com.brinoro.base.WorkerInfo;
import com.brinoro.base.WorkerManager;
import com.brinoro.base.WorkerStorageInfo;
import com.brinoro.base.WorkerSummary;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.MonitorModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.TaskPath;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;
import java.util.List;

// RMI client stub for WorkerManager.

public final class WorkerManagerImpl_Stub
    extends RemoteStub
    implements WorkerManager, PureRemoteServer, Remote
{
    /**
     * Each method passes its index in this table to newCall on the operation-table path, and the
     * position, not the text, ties an entry to its method. Inserting, removing or reordering
     * entries shifts every later index and sends calls to the wrong remote method. For example,
     * getLog passes 7 and must stay the eighth entry. The two getManagerResult overloads hold
     * indexes 10 and 11, in that order.
     */
    private static final Operation[] operations = {
        new Operation("void addWorkerThreads(java.lang.String, int)"),
        new Operation("void clearAllLogs()"),
        new Operation("void clearLog(java.lang.String)"),
        new Operation("java.lang.String createWorker(int, com.brinoro.worker.WorkerSettings)"),
        new Operation("java.util.List getFailedTaskResults(com.brinoro.task.result.TaskPath, java.lang.String, int)"),
        new Operation("com.brinoro.base.FailedTaskResultsMap getFailedTaskResultsMap(com.brinoro.task.result.TaskPath)"),
        new Operation("com.brinoro.base.FailedTaskSummary getFailedTaskSummary()"),
        new Operation("com.brinoro.task.log.LogRecord getLog(java.lang.String, boolean)[]"),
        new Operation("java.lang.String getManagerId()"),
        new Operation("com.brinoro.base.ManagerInfo getManagerInformation()"),
        new Operation("com.brinoro.base.ManagerResult getManagerResult(int, boolean)"),
        new Operation("com.brinoro.base.ManagerResult getManagerResult(long, long)"),
        new Operation("com.brinoro.base.ServerInfo getServerInfo()"),
        new Operation("com.brinoro.base.WorkerStorageInfo getStorageInfo()"),
        new Operation("com.brinoro.base.TaskSpace getTaskSpace()"),
        new Operation("java.lang.String getVersion()"),
        new Operation("void killManager()"),
        new Operation("void killWorker(java.lang.String)"),
        new Operation("void killWorkers()"),
        new Operation("com.brinoro.monitor.collector.CollectResult monitorExecute(long, com.brinoro.monitor.model.CollectorModel)"),
        new Operation("void monitorInit(com.brinoro.monitor.model.MonitorModel)"),
        new Operation("java.lang.String monitorTestExecute(com.brinoro.monitor.model.MonitorModel, com.brinoro.monitor.model.CollectorModel, com.brinoro.monitor.resource.Resource)"),
        new Operation("void ping()"),
        new Operation("void rebindToNaming(java.lang.String, int)"),
        new Operation("java.lang.String recreateWorkers()[]"),
        new Operation("void setProperties(java.util.Hashtable)"),
        new Operation("void setScenarioModel(com.brinoro.task.model.ScenarioModel)"),
        new Operation("void startWorker(java.lang.String, long)"),
        new Operation("void startWorkers(long)"),
        new Operation("void stopWorkers(boolean)"),
        new Operation("void updateWorkerInfoFor(com.brinoro.base.WorkerInfo)"),
        new Operation("void updateWorkerThreadInformation(com.brinoro.base.WorkerSummary, java.util.List, java.util.List)"),
        new Operation("void workerCreated(java.lang.String, com.brinoro.worker.Worker)")
    };
    
    /**
     * Passed with every newCall so the receiving side can check that both ends agree on this
     * operation table. It only matters when useNewInvoke is false.
     */
    private static final long interfaceHash = 4300643252777744766L;
    
    /**
     * Stubs travel as serialized objects, so this value must match the one on the peer that
     * deserializes them. A different value makes stubs written by that peer fail to load.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static initializer and read by every remote method to choose its path. It
     * ends true only when RemoteRef offers the four-argument invoke and every Method lookup below
     * succeeded.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods handed to the method-based invoke. The numeric suffix matches
     * the method's index in operations. These fields are read only when useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_addWorkerThreads_0;
    private static java.lang.reflect.Method $method_clearAllLogs_1;
    private static java.lang.reflect.Method $method_clearLog_2;
    private static java.lang.reflect.Method $method_createWorker_3;
    private static java.lang.reflect.Method $method_getFailedTaskResults_4;
    private static java.lang.reflect.Method $method_getFailedTaskResultsMap_5;
    private static java.lang.reflect.Method $method_getFailedTaskSummary_6;
    private static java.lang.reflect.Method $method_getLog_7;
    private static java.lang.reflect.Method $method_getManagerId_8;
    private static java.lang.reflect.Method $method_getManagerInformation_9;
    private static java.lang.reflect.Method $method_getManagerResult_10;
    private static java.lang.reflect.Method $method_getManagerResult_11;
    private static java.lang.reflect.Method $method_getServerInfo_12;
    private static java.lang.reflect.Method $method_getStorageInfo_13;
    private static java.lang.reflect.Method $method_getTaskSpace_14;
    private static java.lang.reflect.Method $method_getVersion_15;
    private static java.lang.reflect.Method $method_killManager_16;
    private static java.lang.reflect.Method $method_killWorker_17;
    private static java.lang.reflect.Method $method_killWorkers_18;
    private static java.lang.reflect.Method $method_monitorExecute_19;
    private static java.lang.reflect.Method $method_monitorInit_20;
    private static java.lang.reflect.Method $method_monitorTestExecute_21;
    private static java.lang.reflect.Method $method_ping_22;
    private static java.lang.reflect.Method $method_rebindToNaming_23;
    private static java.lang.reflect.Method $method_recreateWorkers_24;
    private static java.lang.reflect.Method $method_setProperties_25;
    private static java.lang.reflect.Method $method_setScenarioModel_26;
    private static java.lang.reflect.Method $method_startWorker_27;
    private static java.lang.reflect.Method $method_startWorkers_28;
    private static java.lang.reflect.Method $method_stopWorkers_29;
    private static java.lang.reflect.Method $method_updateWorkerInfoFor_30;
    private static java.lang.reflect.Method $method_updateWorkerThreadInformation_31;
    private static java.lang.reflect.Method $method_workerCreated_32;
    
    static {
	try {
	    // Use the method-based invoke when RemoteRef provides it, else fall back to operation calls
	    Class clazz = java.rmi.server.RemoteRef.class;
	    // Throws NoSuchMethodException when the running RemoteRef lacks the four-argument invoke,
	    // which jumps straight to the catch before any Method field is filled.
	    clazz.getMethod("invoke", new Class[] { java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, Long.TYPE });
	    // Set to true before the lookups below, but the catch clears it again if any later lookup
	    // fails. So it stays true only when all 33 Method fields were resolved.
	    useNewInvoke = true;
	    // The lookups use primitive class tokens such as Integer.TYPE because getMethod matches
	    // exact parameter types. Integer.class would not find addWorkerThreads(String, int).
	    Class cl = com.brinoro.base.WorkerManager.class;
	    $method_addWorkerThreads_0 = cl.getMethod("addWorkerThreads", new Class[] { java.lang.String.class, Integer.TYPE });
	    $method_clearAllLogs_1 = cl.getMethod("clearAllLogs", new Class[] {});
	    $method_clearLog_2 = cl.getMethod("clearLog", new Class[] { java.lang.String.class });
	    $method_createWorker_3 = cl.getMethod("createWorker", new Class[] { Integer.TYPE, com.brinoro.worker.WorkerSettings.class });
	    $method_getFailedTaskResults_4 = cl.getMethod("getFailedTaskResults", new Class[] { com.brinoro.task.result.TaskPath.class, java.lang.String.class, Integer.TYPE });
	    $method_getFailedTaskResultsMap_5 = cl.getMethod("getFailedTaskResultsMap", new Class[] { com.brinoro.task.result.TaskPath.class });
	    $method_getFailedTaskSummary_6 = cl.getMethod("getFailedTaskSummary", new Class[] {});
	    $method_getLog_7 = cl.getMethod("getLog", new Class[] { java.lang.String.class, Boolean.TYPE });
	    $method_getManagerId_8 = cl.getMethod("getManagerId", new Class[] {});
	    $method_getManagerInformation_9 = cl.getMethod("getManagerInformation", new Class[] {});
	    // The two getManagerResult overloads differ only in parameter types: (int, boolean) here
	    // and (long, long) on the next line. Each gets its own Method and hash.
	    $method_getManagerResult_10 = cl.getMethod("getManagerResult", new Class[] { Integer.TYPE, Boolean.TYPE });
	    $method_getManagerResult_11 = cl.getMethod("getManagerResult", new Class[] { Long.TYPE, Long.TYPE });
	    // getServerInfo, getVersion, ping and rebindToNaming are looked up on PureRemoteServer,
	    // not WorkerManager. A signature change there must be mirrored in these four lookups.
	    $method_getServerInfo_12 = com.brinoro.base.PureRemoteServer.class.getMethod("getServerInfo", new Class[] {});
	    $method_getStorageInfo_13 = cl.getMethod("getStorageInfo", new Class[] {});
	    $method_getTaskSpace_14 = cl.getMethod("getTaskSpace", new Class[] {});
	    $method_getVersion_15 = com.brinoro.base.PureRemoteServer.class.getMethod("getVersion", new Class[] {});
	    $method_killManager_16 = cl.getMethod("killManager", new Class[] {});
	    $method_killWorker_17 = cl.getMethod("killWorker", new Class[] { java.lang.String.class });
	    $method_killWorkers_18 = cl.getMethod("killWorkers", new Class[] {});
	    $method_monitorExecute_19 = cl.getMethod("monitorExecute", new Class[] { Long.TYPE, com.brinoro.monitor.model.CollectorModel.class });
	    $method_monitorInit_20 = cl.getMethod("monitorInit", new Class[] { com.brinoro.monitor.model.MonitorModel.class });
	    $method_monitorTestExecute_21 = cl.getMethod("monitorTestExecute", new Class[] { com.brinoro.monitor.model.MonitorModel.class, com.brinoro.monitor.model.CollectorModel.class, com.brinoro.monitor.resource.Resource.class });
	    $method_ping_22 = com.brinoro.base.PureRemoteServer.class.getMethod("ping", new Class[] {});
	    $method_rebindToNaming_23 = com.brinoro.base.PureRemoteServer.class.getMethod("rebindToNaming", new Class[] { java.lang.String.class, Integer.TYPE });
	    $method_recreateWorkers_24 = cl.getMethod("recreateWorkers", new Class[] {});
	    $method_setProperties_25 = cl.getMethod("setProperties", new Class[] { java.util.Hashtable.class });
	    $method_setScenarioModel_26 = cl.getMethod("setScenarioModel", new Class[] { com.brinoro.task.model.ScenarioModel.class });
	    $method_startWorker_27 = cl.getMethod("startWorker", new Class[] { java.lang.String.class, Long.TYPE });
	    $method_startWorkers_28 = cl.getMethod("startWorkers", new Class[] { Long.TYPE });
	    $method_stopWorkers_29 = cl.getMethod("stopWorkers", new Class[] { Boolean.TYPE });
	    $method_updateWorkerInfoFor_30 = cl.getMethod("updateWorkerInfoFor", new Class[] { com.brinoro.base.WorkerInfo.class });
	    $method_updateWorkerThreadInformation_31 = cl.getMethod("updateWorkerThreadInformation", new Class[] { com.brinoro.base.WorkerSummary.class, java.util.List.class, java.util.List.class });
	    $method_workerCreated_32 = cl.getMethod("workerCreated", new Class[] { java.lang.String.class, com.brinoro.worker.Worker.class });
	} catch (NoSuchMethodException e) {
	    // A NoSuchMethodException from the RemoteRef probe or from any interface lookup sends
	    // every method down the operation-table path. Other exceptions are not caught here and
	    // would make class initialization fail.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Leaves ref unset. Every remote method dereferences ref, so a reference must be supplied, as
     * RemoteObject does when restoring a stub from a stream, before any call.
     */
    public WorkerManagerImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the given reference, through which every method below sends its request.
     */
    public WorkerManagerImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void addWorkerThreads(String $param_String_1, int $param_int_2)
	throws RemoteException
    {
	// The try covers both paths so the catch clauses below apply the same exception policy
	// whichever path runs.
	try {
	    if (useNewInvoke) {
		// The int travels as an Integer in the argument array, and the ref unwraps it against the
		// reflected parameter type. The trailing long is this method's hash, which identifies the
		// method to the server on this path.
		ref.invoke(this, $method_addWorkerThreads_0,
			   new Object[] { $param_String_1,
					  new Integer($param_int_2) },
			   -1165639787492328853L);
		
	    } else {
		// Index 0 names addWorkerThreads in operations. newCall opens the request before any
		// argument is written.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 0,
					      interfaceHash);
		try {
		    // The output stream is taken after newCall, and every argument must be written to it
		    // before invoke sends the request.
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    // Arguments go in declaration order, objects with writeObject and primitives with
		    // their raw write methods. The receiving side reads them back in exactly that order
		    // and kind, so writing the int as an object would misalign the stream.
		    out.writeInt($param_int_2);
		} catch (IOException e) {
		    // Only an IOException while writing becomes MarshalException. That is a
		    // RemoteException, so it then leaves through the RemoteException clause unchanged.
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		// Sends the request and blocks until the reply; a remote failure surfaces as an exception
		// from this call.
		ref.invoke(call);
		// For a void method nothing is read back, so the call is released right after invoke
		// returns.
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // Runtime exceptions, including a ClassCastException from a result cast, reach the caller
	    // as they are. This clause must come before the Exception clause.
	    throw e;
	} catch (RemoteException e) {
	    // Remote failures, including the MarshalException and UnmarshalException raised in these
	    // methods, propagate unwrapped.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception is wrapped so the method's throws clause still holds.
	    // UnexpectedException is itself a RemoteException, so callers need only catch
	    // RemoteException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void clearAllLogs() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// There are no parameters, so null stands in for the argument array.
		ref.invoke(this, $method_clearAllLogs_1, null,
			   5130975786990067343L);
		
	    } else {
		// Index 1. With no arguments, the output stream is never requested.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 1, interfaceHash);
		// invoke and done follow each other directly because neither arguments nor a result are
		// carried beyond the call itself.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void clearLog(String $param_String_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The single String is passed as is; a null name is marshalled as null rather than
		// rejected here.
		ref.invoke(this, $method_clearLog_2,
			   new Object[] { $param_String_1 },
			   -4403641838575232209L);
		
	    } else {
		// Index 2. The name follows through writeObject, just as on the method-based path.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String createWorker(int $param_int_1,
			       WorkerSettings $param_WorkerSettings_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The reply comes back as Object and is cast to String below.
		Object $result = ref.invoke(this, $method_createWorker_3,
					    new Object[] {
						new Integer($param_int_1),
						$param_WorkerSettings_2
					    },
					    -2786200170849419613L);
		
		// A null reply yields null. A reply of any other type throws ClassCastException, which the
		// runtime clause passes on.
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // On this path the int is written raw, ahead of the WorkerSettings, matching the
		    // parameter order.
		    out.writeInt($param_int_1);
		    out.writeObject($param_WorkerSettings_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		// The reply is read only after invoke returns normally; if invoke throws, this method
		// reads nothing.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // readObject can fail with IOException, or with ClassNotFoundException when the
		    // reply's class is not loadable locally. Both become UnmarshalException.
		    Object $result = in.readObject();
		    return ((String) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    // ClassNotFoundException is not an IOException, so it needs its own clause to be
		    // reported as an unmarshalling failure.
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    // done runs in finally, so the call is released whether reading the result succeeds or
		    // fails. In the void methods, done instead follows invoke directly.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public List getFailedTaskResults(TaskPath $param_TaskPath_1,
				     String $param_String_2,
				     int $param_int_3)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getFailedTaskResults_4,
				 new Object[] { $param_TaskPath_1,
						$param_String_2,
						new Integer($param_int_3) },
				 6182885062513837906L);
		
		// The cast only checks that the reply is a List; its elements are not checked here.
		return ((List) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 4. TaskPath, String and int are written in that order, the int raw.
		    out.writeObject($param_TaskPath_1);
		    out.writeObject($param_String_2);
		    out.writeInt($param_int_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		// The reply stream is opened on the same call after invoke; the call is not reused once
		// done runs.
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((List) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public FailedTaskResultsMap getFailedTaskResultsMap
	(TaskPath $param_TaskPath_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getFailedTaskResultsMap_5,
				 new Object[] { $param_TaskPath_1 },
				 -9180947958225580758L);
		
		// A null reply passes the cast and reaches the caller as null.
		return ((FailedTaskResultsMap) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 5. One object argument is written and one object result is read back.
		    out.writeObject($param_TaskPath_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((FailedTaskResultsMap) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public FailedTaskSummary getFailedTaskSummary() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Takes no arguments, so only the reply is unmarshalled.
		Object $result
		    = ref.invoke(this, $method_getFailedTaskSummary_6, null,
				 114139464564631986L);
		
		return ((FailedTaskSummary) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 6, interfaceHash);
		// Index 6. With no arguments, the call moves straight from newCall to invoke.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((FailedTaskSummary) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public LogRecord[] getLog(String $param_String_1, boolean $param_boolean_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The boolean is sent as one of the shared Boolean constants rather than a newly built
		// wrapper.
		Object $result
		    = ref.invoke(this, $method_getLog_7,
				 new Object[] { $param_String_1,
						$param_boolean_2
						    ? Boolean.TRUE
						    : Boolean.FALSE },
				 -4354418795292255187L);
		
		// The cast succeeds only for a LogRecord array; an array of another component type throws
		// ClassCastException.
		return ((LogRecord[]) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 7, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    // Index 7. On this path the flag is a single writeBoolean after the name string.
		    out.writeBoolean($param_boolean_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // An empty array from the remote side is returned as is; no copy is made here.
		    return ((LogRecord[]) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String getManagerId() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getManagerId_8, null,
				 2192946359378198185L);
		
		// Same shape as getVersion: no arguments and a String result.
		return ((String) $result);
	    } else {
		// Index 8 in operations.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 8, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((String) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ManagerInfo getManagerInformation() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getManagerInformation_9, null,
				 -5407024928663895803L);
		
		// The reply is cast to ManagerInfo; a null reply reaches the caller as null.
		return ((ManagerInfo) $result);
	    } else {
		// Index 9, with no arguments and one object result.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 9, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ManagerInfo) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ManagerResult getManagerResult(int $param_int_1,
					  boolean $param_boolean_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Uses a different Method and hash from the (long, long) overload, so the server
		// dispatches on the exact signature.
		Object $result
		    = ref.invoke(this, $method_getManagerResult_10,
				 new Object[] { new Integer($param_int_1),
						$param_boolean_2
						    ? Boolean.TRUE
						    : Boolean.FALSE },
				 1544706691455142079L);
		
		return ((ManagerResult) $result);
	    } else {
		// Index 10 must stay directly before index 11 so the two overloads remain distinct on this
		// path.
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 10, interfaceHash);
		try {
		    // DataOutput is enough here because only primitives are written, but the stream is
		    // still the call's ObjectOutput.
		    DataOutput out = call.getOutputStream();
		    out.writeInt($param_int_1);
		    out.writeBoolean($param_boolean_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ManagerResult) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ManagerResult getManagerResult(long $param_long_1, long $param_long_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Both longs are boxed as Long for the method-based path.
		Object $result
		    = ref.invoke(this, $method_getManagerResult_11,
				 new Object[] { new Long($param_long_1),
						new Long($param_long_2) },
				 1939955648032912564L);
		
		return ((ManagerResult) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 11, interfaceHash);
		try {
		    DataOutput out = call.getOutputStream();
		    // Two eight-byte writes, first argument first. The receiving side reads them in the
		    // same order, so swapping them would swap the values.
		    out.writeLong($param_long_1);
		    out.writeLong($param_long_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((ManagerResult) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public ServerInfo getServerInfo() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Looked up through PureRemoteServer in the static initializer, but invoked the same way
		// as the WorkerManager methods.
		Object $result
		    = ref.invoke(this, $method_getServerInfo_12, null,
				 9071144601965626204L);
		
		return ((ServerInfo) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 12, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // Index 12. A reply that is not a ServerInfo fails this cast.
		    return ((ServerInfo) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public WorkerStorageInfo getStorageInfo() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getStorageInfo_13, null,
				 2143349034406356645L);
		
		// The reply is cast to WorkerStorageInfo; null passes through unchanged.
		return ((WorkerStorageInfo) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 13, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // Index 13, read on the same call after invoke.
		    return ((WorkerStorageInfo) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public TaskSpace getTaskSpace() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getTaskSpace_14, null,
				 -1147874609329408801L);
		
		// The reply is cast to TaskSpace, with the same null and type rules as the other query
		// methods.
		return ((TaskSpace) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 14, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // Index 14; done in the finally below releases the call even if the cast fails.
		    return ((TaskSpace) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String getVersion() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_getVersion_15, null,
				 -8081107751519807347L);
		
		// Declared on PureRemoteServer; the reply is cast to String.
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 15, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // Index 15. A ClassCastException here still reaches done, because the finally block
		    // wraps the read.
		    return ((String) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void killManager() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// No arguments and no result. A normal return means only that the remote method completed.
		ref.invoke(this, $method_killManager_16, null,
			   -3624232700585333711L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 16, interfaceHash);
		// Index 16; nothing is written or read.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void killWorker(String $param_String_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The worker name is passed unchanged as the only element of the argument array.
		ref.invoke(this, $method_killWorker_17,
			   new Object[] { $param_String_1 },
			   4459705940229100514L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 17, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 17. One String is written and no result is read.
		    out.writeObject($param_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void killWorkers() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// No arguments and no result, like killManager, but with its own hash.
		ref.invoke(this, $method_killWorkers_18, null,
			   1536530496505097429L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 18, interfaceHash);
		// Index 18; the call is released right after invoke.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public CollectResult monitorExecute
	(long $param_long_1, CollectorModel $param_CollectorModel_2)
	throws CollectException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_monitorExecute_19,
				 new Object[] { new Long($param_long_1),
						$param_CollectorModel_2 },
				 -2916370769714422279L);
		
		// The reply is cast to CollectResult.
		return ((CollectResult) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 19, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 19. The raw long precedes the CollectorModel object, matching the parameter
		    // order.
		    out.writeLong($param_long_1);
		    out.writeObject($param_CollectorModel_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // A null reply passes the cast and reaches the caller as null.
		    return ((CollectResult) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (CollectException e) {
	    // CollectException is declared by this method, so it is rethrown as itself instead of
	    // being wrapped. It must be caught before the Exception clause.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void monitorInit(MonitorModel $param_MonitorModel_1)
	throws CollectException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The MonitorModel is sent whole as the only argument, and no result comes back.
		ref.invoke(this, $method_monitorInit_20,
			   new Object[] { $param_MonitorModel_1 },
			   9207382410071031356L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 20, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_MonitorModel_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (CollectException e) {
	    // As in monitorExecute, CollectException reaches the caller unchanged; only undeclared
	    // checked exceptions are wrapped.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String monitorTestExecute
	(MonitorModel $param_MonitorModel_1,
	 CollectorModel $param_CollectorModel_2,
	 Resource $param_Resource_3)
	throws CollectException, RemoteException {
	try {
	    if (useNewInvoke) {
		// The three model objects travel together in one argument array.
		Object $result
		    = ref.invoke(this, $method_monitorTestExecute_21,
				 new Object[] { $param_MonitorModel_1,
						$param_CollectorModel_2,
						$param_Resource_3 },
				 -5553056286167852274L);
		
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 21, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 21. Three writeObject calls follow the parameter order: monitor model,
		    // collector model, resource.
		    out.writeObject($param_MonitorModel_1);
		    out.writeObject($param_CollectorModel_2);
		    out.writeObject($param_Resource_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((String) $result);
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (CollectException e) {
	    // CollectException also passes through unwrapped here; its clause sits after the remote
	    // one and before the catch-all.
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void ping() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// No arguments and no result. A normal return only shows the call completed, and any
		// failure arrives as an exception.
		ref.invoke(this, $method_ping_22, null, 5866401369815527589L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 22, interfaceHash);
		// Index 22; newCall, invoke and done with nothing in between.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void rebindToNaming(String $param_String_1, int $param_int_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// Looked up on PureRemoteServer. The int is boxed, like the thread count in
		// addWorkerThreads.
		ref.invoke(this, $method_rebindToNaming_23,
			   new Object[] { $param_String_1,
					  new Integer($param_int_2) },
			   -7792008093836205863L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 23, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    // Index 23. The String is written first, then the raw int.
		    out.writeInt($param_int_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public String[] recreateWorkers() throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object $result
		    = ref.invoke(this, $method_recreateWorkers_24, null,
				 -8253513479292339334L);
		
		// The reply is cast to a String array; a null reply yields null.
		return (String[]) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 24, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // Index 24, with no arguments and one array result.
		    return (String[]) $result;
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return",
						 e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setProperties(Hashtable $param_Hashtable_1)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The Hashtable is sent whole as the single argument.
		ref.invoke(this, $method_setProperties_25,
			   new Object[] { $param_Hashtable_1 },
			   -4091253288213083319L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 25, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 25. The whole Hashtable is serialized; a key or value that cannot be
		    // serialized makes writeObject throw, which becomes MarshalException.
		    out.writeObject($param_Hashtable_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void setScenarioModel(ScenarioModel $param_ScenarioModel_1)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The ScenarioModel is sent whole; no result comes back.
		ref.invoke(this, $method_setScenarioModel_26,
			   new Object[] { $param_ScenarioModel_1 },
			   6966546247863835287L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 26, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 26, with one object argument.
		    out.writeObject($param_ScenarioModel_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void startWorker(String $param_String_1, long $param_long_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The long is boxed as Long alongside the worker name.
		ref.invoke(this, $method_startWorker_27,
			   new Object[] { $param_String_1,
					  new Long($param_long_2) },
			   -1497254129706567928L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 27, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    // Index 27. The name comes first, then an eight-byte writeLong.
		    out.writeLong($param_long_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void startWorkers(long $param_long_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The single long is boxed as Long.
		ref.invoke(this, $method_startWorkers_28,
			   new Object[] { new Long($param_long_1) },
			   -2308784831637905545L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 28, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 28. A raw writeLong is the only argument data.
		    out.writeLong($param_long_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void stopWorkers(boolean $param_boolean_1) throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The flag is sent as a shared Boolean constant, as in getLog.
		ref.invoke(this, $method_stopWorkers_29,
			   new Object[] { $param_boolean_1
					      ? Boolean.TRUE : Boolean.FALSE },
			   7535848613932729406L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 29, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Index 29. A single writeBoolean carries the flag.
		    out.writeBoolean($param_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void updateWorkerInfoFor(WorkerInfo $param_WorkerInfo_1)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The WorkerInfo is sent whole as the only argument.
		ref.invoke(this, $method_updateWorkerInfoFor_30,
			   new Object[] { $param_WorkerInfo_1 },
			   3713556291808187456L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 30, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_WorkerInfo_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		// Index 30; the call is released once invoke returns.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void updateWorkerThreadInformation(WorkerSummary $param_WorkerSummary_1,
					      List $param_List_2,
					      List $param_List_3)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The summary and both raw lists travel together in one request.
		ref.invoke(this, $method_updateWorkerThreadInformation_31,
			   new Object[] { $param_WorkerSummary_1,
					  $param_List_2, $param_List_3 },
			   5343352614966772941L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 31, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_WorkerSummary_1);
		    out.writeObject($param_List_2);
		    // Index 31. The three objects go in parameter order, and the lists' elements are not
		    // type-checked here.
		    out.writeObject($param_List_3);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void workerCreated(String $param_String_1,
			      Worker $param_Worker_2)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		// The name and the Worker travel in one argument array.
		ref.invoke(this, $method_workerCreated_32,
			   new Object[] { $param_String_1,
					  $param_Worker_2 },
			   5701633772037358508L);
		
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this,
					      operations, 32, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    // Index 32. The Worker is written with writeObject like any argument; if it is an
		    // exported remote object, RMI marshalling sends its stub instead.
		    out.writeObject($param_Worker_2);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments",
					       e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // As in every method above, a checked exception that is not declared becomes
	    // UnexpectedException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
