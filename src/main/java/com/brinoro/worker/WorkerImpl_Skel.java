/*
 * Receives remote calls for a WorkerImpl over Java RMI and turns each one into a local method
 * call. dispatch first settles which of 24 operations is meant. When the operation number is
 * negative, it maps a per-method hash to that number; otherwise it checks the caller's interface
 * hash. It then casts the target to WorkerImpl. Each case reads that method's arguments from the
 * call's input stream in a fixed order, releases the input stream, invokes the method, then opens
 * a normal result stream and writes any return value. The static operations table lists the
 * signatures in the same order as the case numbers, and getOperations hands out copies of it.
 */
package com.brinoro.worker;

import com.brinoro.base.FailedTaskResultsMap;
import com.brinoro.base.FailedTaskSummary;
import com.brinoro.base.ServerInfo;
import com.brinoro.task.log.LogRecord;
import com.brinoro.task.model.ScenarioModel;
import com.brinoro.task.result.TaskPath;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.List;

/**
 * Implements the java.rmi.server.Skeleton contract; every field is static and final, so instances
 * carry no state of their own.
 */
public final class WorkerImpl_Skel implements Skeleton
{
    /**
     * Signatures indexed by operation number: entry i describes the method that case i of dispatch
     * invokes. The array is filled once in the static initializer and only ever handed out as a
     * copy.
     */
    private static final Operation[] operations;
    /**
     * Identifies the whole remote interface; dispatch compares the caller's hash against this same
     * value, written there as a literal, so the two must stay equal.
     */
    private static final long interfaceHash = 6778172119220211064L;
    
    /**
     * Called by the RMI runtime once per incoming call, with remote as the exported object and
     * call carrying the argument and result streams. Any exception thrown here leaves dispatch
     * before a result stream is opened, and that includes one raised by the WorkerImpl method
     * itself.
     */
    public void dispatch(final Remote remote, final RemoteCall call, int opnum, final long hash) throws Exception {
        // A negative operation number means the caller identifies the method by its hash
        if (opnum < 0) {
            // Each accepted hash yields exactly one opnum in 0..23, equal to the index of that
            // method's entry in operations. For example, opnum -1 with hash 9071144601965626204L
            // becomes 7 and runs getServerInfo, while an unknown hash falls through to the final
            // branch.
            if (hash == -438989964224149160L) {
                opnum = 0;
            }
            else if (hash == 8353462840816345851L) {
                opnum = 1;
            }
            else if (hash == 6182885062513837906L) {
                opnum = 2;
            }
            else if (hash == -9180947958225580758L) {
                opnum = 3;
            }
            else if (hash == 114139464564631986L) {
                opnum = 4;
            }
            else if (hash == -2368549423463041677L) {
                opnum = 5;
            }
            else if (hash == 4446938775850805805L) {
                opnum = 6;
            }
            else if (hash == 9071144601965626204L) {
                opnum = 7;
            }
            else if (hash == -8081107751519807347L) {
                opnum = 8;
            }
            else if (hash == 1953896226492959514L) {
                opnum = 9;
            }
            else if (hash == 4459705940229100514L) {
                opnum = 10;
            }
            else if (hash == 5866401369815527589L) {
                opnum = 11;
            }
            else if (hash == -7792008093836205863L) {
                opnum = 12;
            }
            else if (hash == 9084265825679548637L) {
                opnum = 13;
            }
            else if (hash == -1614727035136531733L) {
                opnum = 14;
            }
            else if (hash == 6475879833398972111L) {
                opnum = 15;
            }
            else if (hash == 1702003002823419430L) {
                opnum = 16;
            }
            else if (hash == -4685705415277119711L) {
                opnum = 17;
            }
            else if (hash == 6966546247863835287L) {
                opnum = 18;
            }
            else if (hash == -9010498415230619191L) {
                opnum = 19;
            }
            else if (hash == -9193381078091573206L) {
                opnum = 20;
            }
            else if (hash == -5532544134576946269L) {
                opnum = 21;
            }
            else if (hash == 1601818194072611117L) {
                opnum = 22;
            }
            else {
                // The last branch doubles as the unknown-hash check: a hash matching none of the
                // 24 constants is rejected here, before the target is cast or any stream is read.
                if (hash != 7535848613932729406L) {
                    throw new UnmarshalException("invalid method hash");
                }
                opnum = 23;
            }
        }
        else {
            // A non-negative opnum is accepted only with the matching interface hash. An opnum of
            // 24 or more still passes this check and is rejected later by the default case.
            if (hash != 6778172119220211064L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }
        // The cast comes after both hash checks, so a bad hash is reported as such even when
        // remote has another type. A target that is not a WorkerImpl throws ClassCastException
        // here.
        final WorkerImpl impl = (WorkerImpl)remote;
        switch (opnum) {
            case 0: {
                int count;
                // Arguments must come off the stream in exactly the order and types the caller
                // wrote them. A primitive int is read with readInt, not as an object.
                try {
                    final ObjectInput in = call.getInputStream();
                    count = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    // Released in finally, so the input side is freed whether reading succeeded or
                    // threw, and always before the worker method runs.
                    call.releaseInputStream();
                }
                // The worker call is made outside the try blocks. An exception from it is neither
                // wrapped nor caught here, so it propagates out of dispatch and no result stream
                // is opened.
                impl.addWorkerThreads(count);
                try {
                    // A void method still opens a result stream with true, meaning a normal
                    // return, so the caller learns the call completed; nothing is written to it.
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 1: {
                // With no arguments to read, the input stream is still released first, keeping the
                // same read, release, invoke, reply order as every other case.
                call.releaseInputStream();
                impl.clearLog();
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 2: {
                TaskPath path;
                String name;
                int value;
                try {
                    final ObjectInput in = call.getInputStream();
                    // Three arguments in order: TaskPath, String, int. Reordering these reads
                    // would misparse the stream, since the int has no type marker of its own.
                    path = (TaskPath)in.readObject();
                    name = (String)in.readObject();
                    value = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                // The List is raw: element types are not checked here, and whatever the worker
                // returns is written out as one serialized object.
                final List failedTaskResults = impl.getFailedTaskResults(path, name, value);
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    out.writeObject(failedTaskResults);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 3: {
                TaskPath path;
                try {
                    final ObjectInput in = call.getInputStream();
                    // A single TaskPath argument, deserialized as a whole object graph before the
                    // worker sees it.
                    path = (TaskPath)in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                final FailedTaskResultsMap failedTaskResultsMap = impl.getFailedTaskResultsMap(path);
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    out.writeObject(failedTaskResultsMap);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 4: {
                call.releaseInputStream();
                // Zero-argument getters all follow one pattern: release the input, call the
                // worker, then serialize the single result with writeObject.
                final FailedTaskSummary failedTaskSummary = impl.getFailedTaskSummary();
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    out.writeObject(failedTaskSummary);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 5: {
                boolean flag;
                try {
                    final ObjectInput in = call.getInputStream();
                    // Boolean arguments are read as one primitive with readBoolean, matching a
                    // writeBoolean by the caller.
                    flag = in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                final LogRecord[] log = impl.getLog(flag);
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    // The LogRecord array goes out as one serialized object; if the worker returns
                    // null, a null reference is written.
                    out.writeObject(log);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 6: {
                call.releaseInputStream();
                final int numThreads = impl.getNumThreads();
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    // The primitive result is written with writeInt, so the caller must read it
                    // back with readInt rather than readObject.
                    out.writeInt(numThreads);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 7: {
                call.releaseInputStream();
                final ServerInfo serverInfo = impl.getServerInfo();
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    out.writeObject(serverInfo);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 8: {
                call.releaseInputStream();
                final String version = impl.getVersion();
                try {
                    final ObjectOutput out = call.getResultStream(true);
                    // The version string is written as an object, so a null return travels as a
                    // null reference rather than failing here.
                    out.writeObject(version);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 9: {
                call.releaseInputStream();
                // Opnum 9 is the no-argument killWorker, while the overload taking a String is
                // opnum 10. The number alone picks the overload, and so does the hash on the
                // negative-opnum path.
                impl.killWorker();
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 10: {
                String name;
                try {
                    final ObjectInput in = call.getInputStream();
                    name = (String)in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                // Called with the name exactly as deserialized; a null string sent by the caller
                // reaches the worker as null.
                impl.killWorker(name);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 11: {
                call.releaseInputStream();
                // No arguments and no return value; opening a normal result stream is the whole
                // reply.
                impl.ping();
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 12: {
                String name;
                int port;
                try {
                    final ObjectInput in = call.getInputStream();
                    // String first, then int: the name travels as an object and the port as a
                    // primitive, so these two reads cannot be swapped.
                    name = (String)in.readObject();
                    port = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.rebindToNaming(name, port);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 13: {
                boolean flag;
                try {
                    final ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                // Boolean setters (13, 14, 17, 23) pass the flag through unchanged; any meaning of
                // true or false is decided in WorkerImpl.
                impl.setCountBytes(flag);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 14: {
                boolean flag;
                try {
                    final ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setEnablePersistence(flag);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 15: {
                int value;
                try {
                    final ObjectInput in = call.getInputStream();
                    value = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                // Int setters (15, 16, 20) pass the value through unchanged. This class applies no
                // range check, so zero or negative values reach the worker as sent.
                impl.setLogLevel(value);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 16: {
                int value;
                try {
                    final ObjectInput in = call.getInputStream();
                    value = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setLogSize(value);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 17: {
                boolean flag;
                try {
                    final ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setReportThreads(flag);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 18: {
                ScenarioModel model;
                try {
                    final ObjectInput in = call.getInputStream();
                    // The ScenarioModel arrives fully deserialized. Its classes must be loadable
                    // here, or the resulting ClassNotFoundException is reported as an
                    // UnmarshalException.
                    model = (ScenarioModel)in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setScenarioModel(model);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 19: {
                long timeDiff;
                try {
                    final ObjectInput in = call.getInputStream();
                    // Read as a primitive long of eight bytes, matching a writeLong on the
                    // caller's side.
                    timeDiff = in.readLong();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setTimeDiff(timeDiff);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 20: {
                int value;
                try {
                    final ObjectInput in = call.getInputStream();
                    value = in.readInt();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setUpdateInterval(value);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 21: {
                WorkerSettings settings;
                try {
                    final ObjectInput in = call.getInputStream();
                    // WorkerSettings comes from this same package; a stream holding any other type
                    // fails the cast with a ClassCastException.
                    settings = (WorkerSettings)in.readObject();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                impl.setWorkerSettings(settings);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 22: {
                call.releaseInputStream();
                // Same shape as the other argument-free void calls. Whether workers are already
                // running is left entirely to WorkerImpl.
                impl.startWorkers();
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 23: {
                boolean flag;
                try {
                    final ObjectInput in = call.getInputStream();
                    flag = in.readBoolean();
                }
                catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally {
                    call.releaseInputStream();
                }
                // The only case that reads an argument for the stop path: one boolean, passed
                // through unchanged.
                impl.stopWorkers(flag);
                try {
                    call.getResultStream(true);
                    break;
                }
                catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            default: {
                // Reached only by a non-negative opnum of 24 or more that carried a correct
                // interface hash, because the hash path always assigns a value in 0..23 or throws.
                throw new UnmarshalException("invalid method number");
            }
        }
    }
    
    /**
     * Returns a fresh array, so callers cannot replace entries in the shared static one; the
     * Operation objects inside are shared, not copied.
     */
    public Operation[] getOperations() {
        try {
            return WorkerImpl_Skel.operations.clone();
        }
        catch (Throwable thrown) {
            // Any Throwable from the clone is rethrown as is, without wrapping and without this
            // method declaring a checked exception.
            throw rethrowUnchecked(thrown);
        }
    }
    
    /**
     * Throws the given throwable unchanged and never returns. The cast to T is erased, so no check
     * happens at run time, and T is inferred as RuntimeException at the call site so no throws
     * clause is needed. The RuntimeException return type lets the caller write throw in front of
     * the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        // Built once when the class loads, in an order that must match both the case numbers in
        // dispatch and the hash-to-number mapping. For example, index 5 holds the getLog(boolean)
        // signature, and case 5 reads one boolean and calls getLog.
        operations = new Operation[] { new Operation("void addWorkerThreads(int)"), new Operation("void clearLog()"), new Operation("java.util.List getFailedTaskResults(com.brinoro.task.result.TaskPath, java.lang.String, int)"), new Operation("com.brinoro.base.FailedTaskResultsMap getFailedTaskResultsMap(com.brinoro.task.result.TaskPath)"), new Operation("com.brinoro.base.FailedTaskSummary getFailedTaskSummary()"), new Operation("com.brinoro.task.log.LogRecord getLog(boolean)[]"), new Operation("int getNumThreads()"), new Operation("com.brinoro.base.ServerInfo getServerInfo()"), new Operation("java.lang.String getVersion()"), new Operation("void killWorker()"), new Operation("void killWorker(java.lang.String)"), new Operation("void ping()"), new Operation("void rebindToNaming(java.lang.String, int)"), new Operation("void setCountBytes(boolean)"), new Operation("void setEnablePersistence(boolean)"), new Operation("void setLogLevel(int)"), new Operation("void setLogSize(int)"), new Operation("void setReportThreads(boolean)"), new Operation("void setScenarioModel(com.brinoro.task.model.ScenarioModel)"), new Operation("void setTimeDiff(long)"), new Operation("void setUpdateInterval(int)"), new Operation("void setWorkerSettings(com.brinoro.worker.WorkerSettings)"), new Operation("void startWorkers()"), new Operation("void stopWorkers(boolean)") };
    }
}
