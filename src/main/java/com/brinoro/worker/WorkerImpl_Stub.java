/*
 * Client-side proxy for the Worker and PureRemoteServer remote interfaces: each method forwards
 * its call through the inherited RemoteRef to the remote object and hands back the unmarshalled
 * result. A static initializer checks once whether RemoteRef offers the reflective invoke(Remote,
 * Method, Object[], long) form. If it does, the initializer caches one Method per remote operation
 * and sets useNewInvoke, and every method then passes boxed arguments plus a per-method hash.
 * Otherwise each method opens a call with newCall, using its index into the operations table and
 * interfaceHash, writes its arguments in declared order, invokes, reads any return value and then
 * calls done. Both paths handle failures the same way: runtime and remote exceptions pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.ServerInfo;
import com.brinoro.task.log.LogRecord;

import java.util.List;

/**
 * Final, and implements both remote interfaces, so a client that receives this object can cast it
 * to either Worker or PureRemoteServer and reach the same remote object through the one ref.
 */
public final class WorkerImpl_Stub
    extends java.rmi.server.RemoteStub
    implements com.brinoro.worker.Worker, com.brinoro.base.PureRemoteServer, java.rmi.Remote
{

    /**
     *  Reflection related stuff.
     */     
    private static boolean useNewInvoke = false;
    /**
     * Each of the following Method fields is filled only when the reflective invoke exists and
     * stays null otherwise. Methods read them only when useNewInvoke is true, so a null is never
     * passed on. The numeric suffix on each name matches the index of the same operation in the
     * operations table.
     */
    private static java.lang.reflect.Method $method_addWorkerThreads_0;
    private static java.lang.reflect.Method $method_clearLog_1;
    private static java.lang.reflect.Method $method_getFailedTaskResults_2;
    private static java.lang.reflect.Method $method_getFailedTaskResultsMap_3;
    private static java.lang.reflect.Method $method_getFailedTaskSummary_4;
    private static java.lang.reflect.Method $method_getLog_5;
    private static java.lang.reflect.Method $method_getNumThreads_6;
    private static java.lang.reflect.Method $method_getServerInfo_7;
    private static java.lang.reflect.Method $method_getVersion_8;
    private static java.lang.reflect.Method $method_killWorker_9;
    private static java.lang.reflect.Method $method_killWorker_10;
    private static java.lang.reflect.Method $method_ping_11;
    private static java.lang.reflect.Method $method_rebindToNaming_12;
    private static java.lang.reflect.Method $method_setCountBytes_13;
    private static java.lang.reflect.Method $method_setEnablePersistence_14;
    private static java.lang.reflect.Method $method_setLogLevel_15;
    private static java.lang.reflect.Method $method_setLogSize_16;
    private static java.lang.reflect.Method $method_setReportThreads_17;
    private static java.lang.reflect.Method $method_setScenarioModel_18;
    private static java.lang.reflect.Method $method_setTimeDiff_19;
    private static java.lang.reflect.Method $method_setUpdateInterval_20;
    private static java.lang.reflect.Method $method_setWorkerSettings_21;
    private static java.lang.reflect.Method $method_startWorkers_22;
    private static java.lang.reflect.Method $method_stopWorkers_23;
    /**
     * Operations.
     */
    private static final java.rmi.server.Operation[] operations =
	{ new java.rmi.server.Operation("void addWorkerThreads(int)"),
	  new java.rmi.server.Operation("void clearLog()"),
	  new java.rmi.server.Operation("java.util.List getFailedTaskResults(com.brinoro.task.result.TaskPath, java.lang.String, int)"),
	  new java.rmi.server.Operation("com.brinoro.base.FailedTaskResultsMap getFailedTaskResultsMap(com.brinoro.task.result.TaskPath)"),
	  new java.rmi.server.Operation("com.brinoro.base.FailedTaskSummary getFailedTaskSummary()"),
	  new java.rmi.server.Operation("com.brinoro.task.log.LogRecord getLog(boolean)[]"),
	  new java.rmi.server.Operation("int getNumThreads()"),
	  new java.rmi.server.Operation("com.brinoro.base.ServerInfo getServerInfo()"),
	  new java.rmi.server.Operation("java.lang.String getVersion()"),
	  new java.rmi.server.Operation("void killWorker()"),
	  new java.rmi.server.Operation("void killWorker(java.lang.String)"),
	  new java.rmi.server.Operation("void ping()"),
	  new java.rmi.server.Operation("void rebindToNaming(java.lang.String, int)"),
	  new java.rmi.server.Operation("void setCountBytes(boolean)"),
	  new java.rmi.server.Operation("void setEnablePersistence(boolean)"),
	  new java.rmi.server.Operation("void setLogLevel(int)"),
	  new java.rmi.server.Operation("void setLogSize(int)"),
	  new java.rmi.server.Operation("void setReportThreads(boolean)"),
	  new java.rmi.server.Operation("void setScenarioModel(com.brinoro.task.model.ScenarioModel)"),
	  new java.rmi.server.Operation("void setTimeDiff(long)"),
	  new java.rmi.server.Operation("void setUpdateInterval(int)"),
	  new java.rmi.server.Operation("void setWorkerSettings(com.brinoro.worker.WorkerSettings)"),
	  new java.rmi.server.Operation("void startWorkers()"),
	  new java.rmi.server.Operation("void stopWorkers(boolean)") };
    /**
     * Interface id.
     */
    private static final long interfaceHash = 6778172119220211064L;
    /**
     * Fixes the serialized form of this proxy, which travels to clients as a serialized object;
     * changing it makes previously serialized stubs unreadable.
     */
    private static final long serialVersionUID = 2;
    // Use the reflective RemoteRef.invoke variant when the runtime provides it
    static {
	// Probes RemoteRef for the four-argument invoke by reflection; if that lookup throws
	// NoSuchMethodException, execution jumps straight to the catch and no Method is cached. Each
	// operand uses the form cache != null ? cache : (cache = loadClassByName(...)), so every class
	// is loaded at most once and then reused by later lookups.
	try {
	    (WorkerImpl_Stub.remoteRefClass != null ? WorkerImpl_Stub.remoteRefClass : (WorkerImpl_Stub.remoteRefClass = loadClassByName("java.rmi.server.RemoteRef"))).getMethod("invoke", new Class[] { (WorkerImpl_Stub.remoteClass != null ? WorkerImpl_Stub.remoteClass : (WorkerImpl_Stub.remoteClass = loadClassByName("java.rmi.Remote"))), (WorkerImpl_Stub.methodClass != null ? WorkerImpl_Stub.methodClass : (WorkerImpl_Stub.methodClass = loadClassByName("java.lang.reflect.Method"))), (WorkerImpl_Stub.objectArrayClass != null ? WorkerImpl_Stub.objectArrayClass : (WorkerImpl_Stub.objectArrayClass = loadClassByName("[Ljava.lang.Object;"))), Long.TYPE });
	    // Set before the per-method lookups rather than after them; if any later getMethod throws
	    // NoSuchMethodException, the catch resets the flag, so the stub never runs with only part
	    // of the Method table filled.
	    useNewInvoke = true;
	    // Argument classes must match the remote interface signatures exactly, with Integer.TYPE
	    // for int rather than Integer.class; otherwise getMethod fails and the whole stub drops
	    // back to the index-based protocol.
	    $method_addWorkerThreads_0 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("addWorkerThreads", new Class[] { Integer.TYPE });
	    $method_clearLog_1 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("clearLog", new Class[] {});
	    $method_getFailedTaskResults_2 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("getFailedTaskResults", new Class[] { (WorkerImpl_Stub.taskPathClass != null ? WorkerImpl_Stub.taskPathClass : (WorkerImpl_Stub.taskPathClass = loadClassByName("com.brinoro.task.result.TaskPath"))), (WorkerImpl_Stub.stringClass != null ? WorkerImpl_Stub.stringClass : (WorkerImpl_Stub.stringClass = loadClassByName("java.lang.String"))), Integer.TYPE });
	    $method_getFailedTaskResultsMap_3 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("getFailedTaskResultsMap", new Class[] { (WorkerImpl_Stub.taskPathClass != null ? WorkerImpl_Stub.taskPathClass : (WorkerImpl_Stub.taskPathClass = loadClassByName("com.brinoro.task.result.TaskPath"))) });
	    $method_getFailedTaskSummary_4 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("getFailedTaskSummary", new Class[] {});
	    $method_getLog_5 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("getLog", new Class[] { Boolean.TYPE });
	    $method_getNumThreads_6 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("getNumThreads", new Class[] {});
	    // Operations declared on PureRemoteServer (getServerInfo, getVersion, ping,
	    // rebindToNaming) are looked up on that interface, while the rest are looked up on Worker.
	    $method_getServerInfo_7 = (WorkerImpl_Stub.pureRemoteServerClass != null ? WorkerImpl_Stub.pureRemoteServerClass : (WorkerImpl_Stub.pureRemoteServerClass = loadClassByName("com.brinoro.base.PureRemoteServer"))).getMethod("getServerInfo", new Class[] {});
	    $method_getVersion_8 = (WorkerImpl_Stub.pureRemoteServerClass != null ? WorkerImpl_Stub.pureRemoteServerClass : (WorkerImpl_Stub.pureRemoteServerClass = loadClassByName("com.brinoro.base.PureRemoteServer"))).getMethod("getVersion", new Class[] {});
	    $method_killWorker_9 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("killWorker", new Class[] {});
	    // Second killWorker overload, told apart from the first only by its single String
	    // parameter; the two cached Method objects and their hashes must not be swapped.
	    $method_killWorker_10 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("killWorker", new Class[] { (WorkerImpl_Stub.stringClass != null ? WorkerImpl_Stub.stringClass : (WorkerImpl_Stub.stringClass = loadClassByName("java.lang.String"))) });
	    $method_ping_11 = (WorkerImpl_Stub.pureRemoteServerClass != null ? WorkerImpl_Stub.pureRemoteServerClass : (WorkerImpl_Stub.pureRemoteServerClass = loadClassByName("com.brinoro.base.PureRemoteServer"))).getMethod("ping", new Class[] {});
	    $method_rebindToNaming_12 = (WorkerImpl_Stub.pureRemoteServerClass != null ? WorkerImpl_Stub.pureRemoteServerClass : (WorkerImpl_Stub.pureRemoteServerClass = loadClassByName("com.brinoro.base.PureRemoteServer"))).getMethod("rebindToNaming", new Class[] { (WorkerImpl_Stub.stringClass != null ? WorkerImpl_Stub.stringClass : (WorkerImpl_Stub.stringClass = loadClassByName("java.lang.String"))), Integer.TYPE });
	    $method_setCountBytes_13 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setCountBytes", new Class[] { Boolean.TYPE });
	    $method_setEnablePersistence_14 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setEnablePersistence", new Class[] { Boolean.TYPE });
	    $method_setLogLevel_15 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setLogLevel", new Class[] { Integer.TYPE });
	    $method_setLogSize_16 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setLogSize", new Class[] { Integer.TYPE });
	    $method_setReportThreads_17 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setReportThreads", new Class[] { Boolean.TYPE });
	    // ScenarioModel and WorkerSettings are loaded by name here; if either class cannot be
	    // found, loadClassByName throws an Error and initialization of this class fails.
	    $method_setScenarioModel_18 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setScenarioModel", new Class[] { (WorkerImpl_Stub.scenarioModelClass != null ? WorkerImpl_Stub.scenarioModelClass : (WorkerImpl_Stub.scenarioModelClass = loadClassByName("com.brinoro.task.model.ScenarioModel"))) });
	    $method_setTimeDiff_19 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setTimeDiff", new Class[] { Long.TYPE });
	    $method_setUpdateInterval_20 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setUpdateInterval", new Class[] { Integer.TYPE });
	    $method_setWorkerSettings_21 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("setWorkerSettings", new Class[] { (WorkerImpl_Stub.workerSettingsClass != null ? WorkerImpl_Stub.workerSettingsClass : (WorkerImpl_Stub.workerSettingsClass = loadClassByName("com.brinoro.worker.WorkerSettings"))) });
	    $method_startWorkers_22 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("startWorkers", new Class[] {});
	    $method_stopWorkers_23 = (WorkerImpl_Stub.workerClass != null ? WorkerImpl_Stub.workerClass : (WorkerImpl_Stub.workerClass = loadClassByName("com.brinoro.worker.Worker"))).getMethod("stopWorkers", new Class[] { Boolean.TYPE });
	} catch (java.lang.NoSuchMethodException sme) {
	    // Only NoSuchMethodException selects the fallback. A NoClassDefFoundError from
	    // loadClassByName is an Error, so it propagates out of the static block and leaves the
	    // class unusable.
	    useNewInvoke = false;
	}
    }

    /** Constructors */
    public WorkerImpl_Stub() {
        // Leaves the inherited ref unset. The ref must be supplied before any remote method runs,
        // for instance by RemoteObject's deserialization, which restores it when the proxy is read
        // from a stream.
        super();
    }

    /**
     * Normal way to build the proxy: every method below sends its call through the RemoteRef given
     * here.
     */
    public WorkerImpl_Stub(java.rmi.server.RemoteRef remoteRef) {
        // RemoteStub stores the reference in the protected ref field that every method below
        // reads.
        super(remoteRef);
    }
    
    /**
     * Lazily filled class caches used only by the static initializer. They are declared after the
     * static block and have no initializer, so the values set there persist; adding "= null" here
     * would clear them again once the static block had run.
     */
    private static Class stringClass, workerClass,  taskPathClass, pureRemoteServerClass;
    private static Class scenarioModelClass, workerSettingsClass;
    private static Class remoteClass, remoteRefClass, methodClass, objectArrayClass;
    
    /**
     * Wraps Class.forName so it can be used inside the expression-style lookups in the static
     * block. The checked ClassNotFoundException becomes a NoClassDefFoundError that carries only
     * its message.
     */
    static Class loadClassByName(String name) {
    	try {
    		// Class.forName resolves the name with the class loader that defined this class.
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		// An Error, so neither NoSuchMethodException handling in the static block nor callers'
    		// checked-exception handling intercepts it.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
    /**
     * Interface methods.
     */ 
    public void addWorkerThreads(final int count) throws java.rmi.RemoteException {
        // Sends addWorkerThreads(count) and returns nothing. Under the reflective form, count
        // travels as an Integer in the argument array; under the index form it is written to the
        // call stream as a raw int.
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                // The reflective invoke takes only an Object[], so the int is boxed here; the
                // remote side unboxes it again using the parameter type of the cached Method.
                args[0] = new java.lang.Integer(count);
                // The long is the method hash the receiving side uses to select the method; it
                // belongs to this exact signature and must change whenever the signature does.
                ref.invoke(this, $method_addWorkerThreads_0, args, -438989964224149160L);
            } else {
            	java.rmi.server.RemoteCall call;
                // Index 0 selects operations[0], "void addWorkerThreads(int)". The older protocol
                // identifies an operation by this index together with interfaceHash, so the order
                // of the operations array must match the indices passed by every method.
                call = ref.newCall(this, operations, 0, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // Written as a primitive, so the receiver must read exactly one int at this
                    // position.
                    out.writeInt(count);
                } catch (java.io.IOException e) {
                    // MarshalException is itself a RemoteException, so it leaves through the
                    // RemoteException catch below unwrapped.
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                // Performs the call and reads the reply header; a remote exception thrown by the
                // server surfaces from this call.
                ref.invoke(call);
                // No return value to read, so the connection is released immediately after invoke.
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends clearLog with no arguments and no result; the reflective form passes null as the
     * argument array because the method has no parameters.
     */
    public void clearLog() throws java.rmi.RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_clearLog_1, null, 8353462840816345851L);
            } else {
            	java.rmi.server.RemoteCall call;
                // Index 1 is "void clearLog()"; since there are no arguments, the output stream is
                // never opened before invoke.
                call = ref.newCall(this, operations, 1, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any checked exception other than RemoteException, for example one raised by the ref
            // implementation, arrives here and is reported as UnexpectedException with the
            // original as its cause.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a TaskPath, a String and an int and returns the List the server produces. Both object
     * arguments go through object serialization, so they may be null; the int is boxed or written
     * raw depending on the protocol.
     */
    public java.util.List getFailedTaskResults(final com.brinoro.task.result.TaskPath path, final java.lang.String str, final int num)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                // Array slots follow the declared parameter order (path, str, num); the receiver
                // maps them to parameters by position.
                java.lang.Object[] args = new java.lang.Object[3];
                args[0] = path;
                args[1] = str;
                args[2] = new java.lang.Integer(num);
                java.lang.Object result = ref.invoke(this, $method_getFailedTaskResults_2, args,  6182885062513837906L);
                // A null reply passes the cast and is returned as null. A reply of another type
                // raises ClassCastException, which is a RuntimeException and so reaches the caller
                // unwrapped.
                return ((java.util.List) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 2, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // Write order path, str, num must match the order in which the receiving side
                    // reads them; reordering these lines would shift every argument.
                    out.writeObject(path);
                    out.writeObject(str);
                    out.writeInt(num);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    // Reading the reply may need the classes of the list's elements; if one cannot
                    // be loaded, the ClassNotFoundException is reported as UnmarshalException.
                    java.lang.Object result = call.getInputStream().readObject();
                    return (List) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    // done runs in finally, so the call is released whether unmarshalling
                    // succeeds, fails, or returns.
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one TaskPath, which may be null, and returns the FailedTaskResultsMap built remotely;
     * it follows the same marshalling and release pattern as getFailedTaskResults, using index 3.
     */
    public com.brinoro.base.FailedTaskResultsMap getFailedTaskResultsMap(final com.brinoro.task.result.TaskPath path)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = path;
                // The map comes back as a plain Object from the reflective invoke and is cast on
                // the next line.
                java.lang.Object result = ref.invoke(this, $method_getFailedTaskResultsMap_3, args, -9180947958225580758L);
                return ((com.brinoro.base.FailedTaskResultsMap) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 3, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // Only argument, written with writeObject, so the whole TaskPath object graph
                    // is serialized into the call.
                    out.writeObject(path);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    java.lang.Object result = call.getInputStream().readObject();
                    return (FailedTaskResultsMap) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No arguments, one object result: the legacy path goes straight from newCall to invoke at
     * index 4 and then reads the FailedTaskSummary.
     */
    public com.brinoro.base.FailedTaskSummary getFailedTaskSummary()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object result = ref.invoke(this, $method_getFailedTaskSummary_4, null, 114139464564631986L);
                return ((com.brinoro.base.FailedTaskSummary) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 4, interfaceHash);
                ref.invoke(call);
                try {
                    // The single return value is read as one object; any IOException or missing
                    // class here becomes UnmarshalException.
                    java.lang.Object result = call.getInputStream().readObject();
                    return (FailedTaskSummary) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one boolean and returns the LogRecord array, which travels as a single serialized
     * object under either protocol.
     */
    public com.brinoro.task.log.LogRecord[] getLog(final boolean flag)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                // Uses the shared Boolean constants instead of creating a wrapper; the receiver
                // sees the same true or false value.
                args[0] = flag ? Boolean.TRUE : Boolean.FALSE;
                java.lang.Object result = ref.invoke(this, $method_getLog_5, args, -2368549423463041677L);
                return ((com.brinoro.task.log.LogRecord[]) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 5, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // Written as a raw boolean, one byte in the call stream.
                    out.writeBoolean(flag);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    java.lang.Object result = call.getInputStream().readObject();
                    // The array is deserialized as a whole, and the cast checks its component
                    // type; a null reply returns null.
                    return (LogRecord[]) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote thread count. Under the reflective form the int comes back boxed and is
     * unboxed here; under the index form it is read as a raw int.
     */
    public int getNumThreads()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object result = ref.invoke(this, $method_getNumThreads_6, null, 4446938775850805805L);
                // The reflective invoke returns the primitive result boxed as an Integer, so
                // intValue restores the int.
                return ((Integer) result).intValue();
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 6, interfaceHash);
                ref.invoke(call);
                int result;
                try {
                    // A primitive reply needs no class resolution, which is why this method,
                    // unlike the object-returning ones, has no ClassNotFoundException catch.
                    result = call.getInputStream().readInt();
                    return result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Released in finally, as in the object-returning methods, including when
                    // readInt fails.
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fetches the ServerInfo declared by PureRemoteServer, at index 7 and with its own method
     * hash; no arguments are sent.
     */
    public com.brinoro.base.ServerInfo getServerInfo()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object result = ref.invoke(this, $method_getServerInfo_7, null, 9071144601965626204L);
                return ((com.brinoro.base.ServerInfo) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 7, interfaceHash);
                ref.invoke(call);
                try {
                    java.lang.Object result = call.getInputStream().readObject();
                    // The cast happens inside the try, yet a ClassCastException still escapes that
                    // try, since it only catches IOException and ClassNotFoundException, and
                    // leaves through the outer RuntimeException catch after done has run.
                    return (ServerInfo) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Fetches the version String from the remote object; the call sends no arguments, and a null
     * reply is returned as null.
     */
    public java.lang.String getVersion()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object result = ref.invoke(this, $method_getVersion_8, null, -8081107751519807347L);
                return ((java.lang.String) result);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 8, interfaceHash);
                ref.invoke(call);
                try {
                    java.lang.Object result = call.getInputStream().readObject();
                    return (java.lang.String) result;
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument killWorker overload, at operations index 9. The String overload below uses index
     * 10 and a different hash, so each overload reaches its own remote method.
     */
    public void killWorker()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_killWorker_9, null, 1953896226492959514L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 9, interfaceHash);
                // No arguments and no result, so this branch is just invoke followed by done.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * String overload of killWorker. The String is serialized as an object, so null is allowed and
     * reaches the remote method as null.
     */
    public void killWorker(final java.lang.String str)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = str;
                ref.invoke(this, $method_killWorker_10, args, 4459705940229100514L);
            } else {
            	java.rmi.server.RemoteCall call;
                // Index 10 is "void killWorker(java.lang.String)"; using 9 here would run the
                // no-argument overload and leave the written String unread.
                call = ref.newCall(this, operations, 10, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeObject(str);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Round trip with no arguments and no result: a normal return means the remote call completed,
     * and any transport or server failure comes back as a RemoteException.
     */
    public void ping()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_ping_11, null, 5866401369815527589L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 11, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends host and port for rebindToNaming, declared by PureRemoteServer, at index 12; host is
     * serialized as an object and port as a raw int.
     */
    public void rebindToNaming(final java.lang.String host, final int port)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[2];
                args[0] = host;
                // The port is boxed for the argument array; its position, second, must match the
                // declared parameter order.
                args[1] = new java.lang.Integer(port);
                ref.invoke(this, $method_rebindToNaming_12, args, -7792008093836205863L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 12, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeObject(host);
                    // Written after the host, matching the (String, int) order of the operation
                    // entry.
                    out.writeInt(port);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one boolean flag to setCountBytes at index 13 and waits for the call to finish;
     * nothing is returned.
     */
    public void setCountBytes(final boolean countBytes)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = countBytes ? Boolean.TRUE : Boolean.FALSE;
                ref.invoke(this, $method_setCountBytes_13, args, 9084265825679548637L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 13, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // Raw boolean write; the remote side reads exactly one boolean for this
                    // operation.
                    out.writeBoolean(countBytes);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same single-boolean pattern at index 14 for setEnablePersistence; the method returns once
     * the remote call completes.
     */
    public void setEnablePersistence(final boolean enable)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = enable ? Boolean.TRUE : Boolean.FALSE;
                ref.invoke(this, $method_setEnablePersistence_14, args, -1614727035136531733L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 14, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeBoolean(enable);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one int to setLogLevel at index 15. Any int value, including negative ones, is
     * transmitted unchanged; this stub applies no range check.
     */
    public void setLogLevel(final int level)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = new java.lang.Integer(level);
                ref.invoke(this, $method_setLogLevel_15, args, 6475879833398972111L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 15, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeInt(level);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one int to setLogSize at index 16. The value, zero and negative numbers included, is
     * forwarded without any check here.
     */
    public void setLogSize(final int size)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = new java.lang.Integer(size);
                ref.invoke(this, $method_setLogSize_16, args, 1702003002823419430L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 16, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeInt(size);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one boolean to setReportThreads at index 17; the return carries no value.
     */
    public void setReportThreads(final boolean report)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = report ? Boolean.TRUE : Boolean.FALSE;
                ref.invoke(this, $method_setReportThreads_17, args, -4685705415277119711L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 17, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeBoolean(report);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a ScenarioModel to the remote worker at index 18. The object is serialized with
     * writeObject, so its whole object graph must be serializable or marshalling fails with
     * MarshalException.
     */
    public void setScenarioModel(final com.brinoro.task.model.ScenarioModel model)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = model;
                ref.invoke(this, $method_setScenarioModel_18, args, 6966546247863835287L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 18, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeObject(model);
                } catch (java.io.IOException e) {
                    // A NotSerializableException from inside the model is an IOException, so it
                    // surfaces to the caller as MarshalException.
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a long to setTimeDiff at index 19. It is boxed as a Long for the reflective form and
     * written as a raw 8-byte long for the index form.
     */
    public void setTimeDiff(final long diff)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = new java.lang.Long(diff);
                ref.invoke(this, $method_setTimeDiff_19, args, -9010498415230619191L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 19, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // writeLong writes all 64 bits, so large or negative differences are
                    // transmitted without truncation.
                    out.writeLong(diff);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends one int to setUpdateInterval at index 20; zero and negative values are passed through
     * unchecked.
     */
    public void setUpdateInterval(final int interval)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = new java.lang.Integer(interval);
                ref.invoke(this, $method_setUpdateInterval_20, args, -9193381078091573206L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 20, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeInt(interval);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends a WorkerSettings object at index 21; like the scenario model, it must serialize
     * completely, and null is transmitted as null.
     */
    public void setWorkerSettings(final com.brinoro.worker.WorkerSettings settings)
	throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = settings;
                ref.invoke(this, $method_setWorkerSettings_21, args, -5532544134576946269L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 21, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    out.writeObject(settings);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends startWorkers at index 22 with no arguments. The method returns only after the remote
     * call has completed; it does not return earlier.
     */
    public void startWorkers()
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_startWorkers_22, null, 1601818194072611117L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 22, interfaceHash);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends stopWorkers with one boolean at index 23, the last entry in the operations table.
     */
    public void stopWorkers(final boolean flag)
        throws java.rmi.RemoteException
    {
        try {
            if (useNewInvoke) {
                java.lang.Object[] args = new java.lang.Object[1];
                args[0] = flag ? Boolean.TRUE : Boolean.FALSE;
                ref.invoke(this, $method_stopWorkers_23, args, 7535848613932729406L);
            } else {
            	java.rmi.server.RemoteCall call;
                call = ref.newCall(this, operations, 23, interfaceHash);
                java.io.ObjectOutput out;
                try {
                    out = call.getOutputStream();
                    // The flag is written as a raw boolean and is the only data sent for this
                    // operation.
                    out.writeBoolean(flag);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
