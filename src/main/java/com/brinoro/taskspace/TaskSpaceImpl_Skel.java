/*
 * Receives incoming RMI calls for a TaskSpaceImpl and dispatches them to the instance. For each
 * call it resolves which method is meant, reads the arguments from the call's input stream,
 * releases that stream, invokes the method and writes any result to the result stream. The entries
 * of the operations table and the case numbers in dispatch follow the same order, so each method
 * number names one remote method. Read failures become UnmarshalException, write failures become
 * MarshalException, and exceptions thrown by the invoked method pass out of dispatch unchanged.
 */
package com.brinoro.taskspace;

import com.brinoro.base.SequenceData;
import com.brinoro.base.ServerInfo;
import com.brinoro.task.model.ScenarioModel;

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

/**
 * Skeleton
 *
 */
public final class TaskSpaceImpl_Skel implements Skeleton
{
    /**
     * Entry i describes the method that dispatch runs for case i, so adding or reordering methods
     * means changing this table and the switch together.
     */
    private static final Operation[] operations = new Operation[]
    {
        new Operation("void executionStarted()"),
        new Operation("void executionStopped()"),
        new Operation("com.brinoro.base.SequenceData getNextScenarioByRef(java.lang.String)"),
        new Operation("com.brinoro.base.ServerInfo getServerInfo()"),
        new Operation("java.lang.String getVersion()"),
        new Operation("boolean isExecuting()"),
        new Operation("void ping()"),
        new Operation("void rebindToNaming(java.lang.String, int)"),
        new Operation("void removeAllTasks()"),
        new Operation("void setScenarioModel(com.brinoro.task.model.ScenarioModel)")
    };
    
    /**
     * The same value is checked in dispatch whenever the caller sends a non-negative method
     * number.
     */
    private static final long interfaceHash = 3078417590136928904L;

    public void dispatch(Remote remoteimpl, RemoteCall remotecall, int methodnum, long hash)
        throws Exception
    {
        // A negative method number means the caller identifies the method by a per-method hash,
        // which is mapped here to a case index; an unknown hash is rejected as UnmarshalException.
        if (methodnum < 0)
        {
            if (hash == -7987786377062224160L)
            {
                methodnum = 0;
            }
            else if (hash == 4348338949516196761L)
            {
                methodnum = 1;
            }
            else if (hash == 6827628830471582807L)
            {
                methodnum = 2;
            }
            else if (hash == 9071144601965626204L)
            {
                methodnum = 3;
            }
            else if (hash == -8081107751519807347L)
            {
                methodnum = 4;
            }
            else if (hash == -3601052491368861675L)
            {
                methodnum = 5;
            }
            else if (hash == 5866401369815527589L)
            {
                methodnum = 6;
            }
            else if (hash == -7792008093836205863L)
            {
                methodnum = 7;
            }
            else if (hash == 5627317143016510318L)
            {
                methodnum = 8;
            }
            else if (hash == 6966546247863835287L)
            {
                methodnum = 9;
            }
            else
            {
                throw new UnmarshalException("invalid method hash");
            }
        }
        else
        {
            // A non-negative method number is used as the index directly, but only if the caller's
            // interface hash matches; otherwise SkeletonMismatchException is thrown.
            if (hash != 3078417590136928904L)
            {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }

        // Any other remote object fails here with ClassCastException, which is not wrapped.
        TaskSpaceImpl taskspaceimpl = (TaskSpaceImpl)remoteimpl;
        switch (methodnum)
        {
            case 0: // executionStarted()V
            {
                // Methods without arguments release the input stream at once, before the call
                // runs.
                remotecall.releaseInputStream();
                taskspaceimpl.executionStarted();

                try
                {
                    // Passing true requests a normal-return result stream; a void method writes
                    // nothing after it.
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 1: // executionStopped()V
            {
                remotecall.releaseInputStream();
                taskspaceimpl.executionStopped();

                try
                {
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 2: // getNextScenarioByRef(Ljava/lang/String;)Lcom/brinoro/base/SequenceData;
            {
                String logicalName;
                try
                {
                    // The argument may arrive as null, and it is passed on unchanged.
                    ObjectInput in = remotecall.getInputStream();
                    logicalName = (String)in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    // The input stream is released in finally, so it is freed even when reading
                    // fails.
                    remotecall.releaseInputStream();
                }
                // The method runs only after all arguments are read and the input is released; its
                // exceptions leave dispatch without a result stream.
                SequenceData sequenceData = taskspaceimpl.getNextScenarioByRef(logicalName);

                try
                {
                    ObjectOutput out = remotecall.getResultStream(true);
                    // The value may be null, which tells the caller that execution is over.
                    out.writeObject(sequenceData);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 3: // getServerInfo()Lcom/brinoro/base/ServerInfo;
            {
                remotecall.releaseInputStream();
                // The server info is written to the caller as it is returned.
                ServerInfo serverInfo = taskspaceimpl.getServerInfo();

                try
                {
                    ObjectOutput out = remotecall.getResultStream(true);
                    out.writeObject(serverInfo);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 4: // getVersion()Ljava/lang/String;
            {
                remotecall.releaseInputStream();
                // The version string is written to the caller as it is returned.
                String version = taskspaceimpl.getVersion();

                try
                {
                    ObjectOutput out = remotecall.getResultStream(true);
                    out.writeObject(version);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 5: // isExecuting()Z
            {
                remotecall.releaseInputStream();
                boolean executing = taskspaceimpl.isExecuting();

                try
                {
                    ObjectOutput out = remotecall.getResultStream(true);
                    // The result is written as a primitive boolean, not as an object.
                    out.writeBoolean(executing);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 6: // ping()V
            {
                remotecall.releaseInputStream();
                // No argument is read and no value is written; a normal return is the only reply.
                taskspaceimpl.ping();

                try
                {
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 7: // rebindToNaming(Ljava/lang/String;I)V
            {
                String host;
                int port;
                try
                {
                    ObjectInput in = remotecall.getInputStream();
                    // Arguments are read in the order host first, then port, so the caller must
                    // write them in the same order.
                    host = (String)in.readObject();
                    port = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    remotecall.releaseInputStream();
                }
                taskspaceimpl.rebindToNaming(host, port);

                try
                {
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 8: // removeAllTasks()V
            {
                remotecall.releaseInputStream();
                // The result stream is requested only after the removal returns, so the caller's
                // call waits for it.
                taskspaceimpl.removeAllTasks();

                try
                {
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 9: // setScenarioModel(Lcom/brinoro/task/model/ScenarioModel;)V
            {
                ScenarioModel scenarioModel;
                try
                {
                    ObjectInput in = remotecall.getInputStream();
                    // A value of the wrong class fails this cast with ClassCastException, which is
                    // not among the exceptions wrapped below.
                    scenarioModel = (ScenarioModel)in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    remotecall.releaseInputStream();
                }
                // The call runs synchronized in the implementation, so it waits for other
                // synchronized calls on the same instance.
                taskspaceimpl.setScenarioModel(scenarioModel);

                try
                {
                    remotecall.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
            {
                // Reachable only with a non-negative method number outside 0 to 9, because the
                // hash path always yields a valid index.
                throw new UnmarshalException("invalid method number");
            }
        }
    }

    public Operation[] getOperations()
    {
        // Returns a copy so callers cannot change the shared static table.
        return (Operation[])operations.clone(); 
    }
}
