/*
 * Server-side dispatcher for PureRemoteServerImpl under RMI's skeleton protocol: dispatch resolves
 * the requested operation from a method number or a method hash, unmarshals any arguments from the
 * call, invokes the implementation and opens the result stream to return the value. The four
 * entries of operations, the hash branches and the switch cases share one numbering from 0 to 3.
 */
package com.brinoro.server;

import com.brinoro.base.ServerInfo;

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
 * RMI skeleton for PureRemoteServerImpl.
 */
public final class PureRemoteServerImpl_Skel implements Skeleton {
    /**
     * The index in this array is the method number used by dispatch's switch.
     */
    private static final Operation[] operations = {
            new Operation("com.brinoro.base.ServerInfo getServerInfo()"),
            new Operation("java.lang.String getVersion()"),
            new Operation("void ping()"),
            new Operation("void rebindToNaming(java.lang.String, int)")
    };

    /**
     * Callers that send a non-negative method number must send this hash for the whole interface.
     */
    private static final long interfaceHash = 3272026319835114218L;

    public void dispatch(Remote remote, RemoteCall call, int methodNumber,
                         long hash)
            throws Exception {
        // A negative method number means the call names its method by a per-method hash instead;
        // each known constant maps to a case number, and any other value is rejected.
        if (methodNumber < 0) {
            if (hash == 9071144601965626204L) {
                methodNumber = 0;
            } else if (hash == -8081107751519807347L) {
                methodNumber = 1;
            } else if (hash == 5866401369815527589L) {
                methodNumber = 2;
            } else if (hash == -7792008093836205863L) {
                methodNumber = 3;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }


        // The remote object must be a PureRemoteServerImpl, otherwise the cast throws
        // ClassCastException.
        PureRemoteServerImpl impl = (PureRemoteServerImpl) remote;
        switch (methodNumber) {
            case 0:  // ServerInfo getServerInfo()
            {
                // With no arguments to read, the input stream is released before the method runs.
                call.releaseInputStream();
                ServerInfo result = impl.getServerInfo();
                try {
                    // getResultStream(true) marks a normal return, and the result object is then
                    // written for the caller.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 1:  // String getVersion()
            {
                call.releaseInputStream();
                String result = impl.getVersion();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 2:  // void ping()
                call.releaseInputStream();
                impl.ping();
                try {
                    // For a void method the result stream is still opened, with nothing written,
                    // to signal success.
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;

            case 3:  // void rebindToNaming(String, int)
            {
                String host;
                int port;
                try {
                    // Arguments are read in declared order, the String then the int, and the input
                    // stream is released in finally whether or not reading succeeds.
                    ObjectInput in = call.getInputStream();
                    host = (String) in.readObject();
                    port = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // Exceptions thrown by the implementation leave dispatch before any result stream
                // is opened here.
                impl.rebindToNaming(host, port);
                try {
                    call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations() {
        // Returns a copy of the array, so callers cannot reorder or replace the shared operations;
        // the Operation objects themselves are shared.
        return (Operation[]) operations.clone();
    }
}
