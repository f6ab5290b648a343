/*
 * Client-side proxy that forwards each TaskSpace and PureRemoteServer call over Java RMI to a
 * remote object through the inherited RemoteRef. Every method follows one of two paths, picked
 * once by the static initializer. If RemoteRef has the four-argument invoke, the stub passes the
 * reflected Method, the boxed arguments and a per-method long. Otherwise it opens a RemoteCall by
 * operation index, writes the arguments, invokes, reads the result and releases the call with
 * done. Either way, failures reach the caller only as RuntimeException or RemoteException.
 */
package com.brinoro.taskspace;

import com.brinoro.base.PureRemoteServer;
import com.brinoro.base.SequenceData;
import com.brinoro.base.ServerInfo;
import com.brinoro.base.TaskSpace;
import com.brinoro.task.model.ScenarioModel;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Holds no state of its own beyond the inherited ref, so each call depends only on that ref and
 * the static tables below.
 */
public final class TaskSpaceImpl_Stub extends RemoteStub implements TaskSpace, PureRemoteServer, Remote {
   /**
    * The position of each entry is the operation number passed to newCall on the fallback path,
    * from 0 for executionStarted to 9 for setScenarioModel. Reordering or inserting entries shifts
    * those numbers, and calls would then reach the wrong remote method.
    */
   private static final Operation[] operations = new Operation[]{new Operation("void executionStarted()"), new Operation("void executionStopped()"), new Operation("com.brinoro.base.SequenceData getNextScenarioByRef(java.lang.String)"), new Operation("com.brinoro.base.ServerInfo getServerInfo()"), new Operation("java.lang.String getVersion()"), new Operation("boolean isExecuting()"), new Operation("void ping()"), new Operation("void rebindToNaming(java.lang.String, int)"), new Operation("void removeAllTasks()"), new Operation("void setScenarioModel(com.brinoro.task.model.ScenarioModel)")};
   /**
    * Same value as the literal passed as the last argument of every newCall below.
    */
   private static final long interfaceHash = 3078417590136928904L;
   private static final long serialVersionUID = 2L;
   /**
    * Written only by the static initializer; stays false if any reflective lookup there fails.
    */
   private static boolean useNewInvoke;
   /**
    * Filled only when the probe in the static initializer succeeds, and read only on the
    * useNewInvoke path, so they may stay null while the fallback is in use.
    */
   private static Method $method_executionStarted_0;
   private static Method $method_executionStopped_1;
   private static Method $method_getNextScenarioByRef_2;
   private static Method $method_getServerInfo_3;
   private static Method $method_getVersion_4;
   private static Method $method_isExecuting_5;
   private static Method $method_ping_6;
   private static Method $method_rebindToNaming_7;
   private static Method $method_removeAllTasks_8;
   private static Method $method_setScenarioModel_9;
   /**
    * Lazily filled Class caches; the static initializer loads each one through class$ on first use
    * and reuses it afterwards.
    */
   static Class class$java$rmi$server$RemoteRef;
   static Class class$java$rmi$Remote;
   static Class class$java$lang$reflect$Method;
   static Class array$Ljava$lang$Object;
   static Class class$com$brinoro$base$TaskSpace;
   static Class class$java$lang$String;
   static Class class$com$brinoro$base$PureRemoteServer;
   static Class class$com$brinoro$task$model$ScenarioModel;

   /**
    * Leaves ref unset; RemoteObject's serialization restores ref when a stub is read from a
    * stream, so calls on an instance built here without that would have no reference to use.
    */
   public TaskSpaceImpl_Stub() {
   }

   /**
    * The given ref carries every call made by this stub, on both invocation paths.
    */
   public TaskSpaceImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
    * lookups can sit inside field-caching expressions in the static initializer.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * No arguments and no return value, so neither path touches the call's streams.
    */
   public void executionStarted() throws RemoteException {
      try {
         if(useNewInvoke) {
            // A null argument array stands for a method that takes no parameters.
            this.ref.invoke(this, $method_executionStarted_0, (Object[])null, -7987786377062224160L);
         } else {
            // Operation 0 is the "void executionStarted()" entry of operations.
            RemoteCall call = this.ref.newCall(this, operations, 0, 3078417590136928904L);
            this.ref.invoke(call);
            // Releases the RemoteCall once the remote side has finished.
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         // RuntimeException and RemoteException are rethrown as they are, since the interface
         // method may throw them; any other checked exception is wrapped in UnexpectedException,
         // which is itself a RemoteException.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same shape as executionStarted, using operation 1 and its own method hash.
    */
   public void executionStopped() throws RemoteException {
      try {
         if(useNewInvoke) {
            this.ref.invoke(this, $method_executionStopped_1, (Object[])null, 4348338949516196761L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 1, 3078417590136928904L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends one String and reads back a SequenceData; on the fallback path arguments are written
    * before invoke and the result is read after it.
    */
   public SequenceData getNextScenarioByRef(String scenarioRef) throws RemoteException {
      try {
         Object result;
         if(useNewInvoke) {
            // A result of another type fails the cast with ClassCastException, which the
            // RuntimeException clause passes through unchanged.
            result = this.ref.invoke(this, $method_getNextScenarioByRef_2, new Object[]{scenarioRef}, 6827628830471582807L);
            return (SequenceData)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 2, 3078417590136928904L);

            try {
               ObjectOutput out = call.getOutputStream();
               // A null scenarioRef is written as a null reference, so it still reaches the
               // server.
               out.writeObject(scenarioRef);
            } catch (IOException e) {
               // MarshalException is a RemoteException, so the outer catch rethrows it without
               // wrapping.
               throw new MarshalException("error marshalling arguments", e);
            }

            // Sends the marshalled arguments and waits; an exception thrown by the remote method
            // surfaces here.
            this.ref.invoke(call);

            try {
               ObjectInput in = call.getInputStream();
               // A class missing on this side shows up as ClassNotFoundException and is reported
               // as UnmarshalException below.
               result = (SequenceData)in.readObject();
               return (SequenceData)result;
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               // In finally so the call is released whether reading the result succeeds or fails.
               this.ref.done(call);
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

   /**
    * No arguments, so the fallback path goes straight from newCall to invoke before reading the
    * ServerInfo result.
    */
   public ServerInfo getServerInfo() throws RemoteException {
      try {
         Object result;
         if(useNewInvoke) {
            result = this.ref.invoke(this, $method_getServerInfo_3, (Object[])null, 9071144601965626204L);
            return (ServerInfo)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 3, 3078417590136928904L);
            this.ref.invoke(call);

            try {
               ObjectInput in = call.getInputStream();
               result = (ServerInfo)in.readObject();
               return (ServerInfo)result;
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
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

   /**
    * Same flow as getServerInfo, with operation 4 and a String result.
    */
   public String getVersion() throws RemoteException {
      try {
         Object result;
         if(useNewInvoke) {
            result = this.ref.invoke(this, $method_getVersion_4, (Object[])null, -8081107751519807347L);
            return (String)result;
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 4, 3078417590136928904L);
            this.ref.invoke(call);

            try {
               ObjectInput in = call.getInputStream();
               result = (String)in.readObject();
               return (String)result;
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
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

   /**
    * The method-based invoke returns the result boxed as a Boolean, which is unboxed here; the
    * fallback reads a primitive boolean.
    */
   public boolean isExecuting() throws RemoteException {
      try {
         Object result;
         if(useNewInvoke) {
            result = this.ref.invoke(this, $method_isExecuting_5, (Object[])null, -3601052491368861675L);
            // A null result would throw NullPointerException on unboxing, which passes through as
            // a RuntimeException.
            return ((Boolean)result).booleanValue();
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 5, 3078417590136928904L);
            this.ref.invoke(call);

            boolean executing;
            try {
               ObjectInput in = call.getInputStream();
               // readBoolean loads no class, so only IOException needs to be caught.
               executing = in.readBoolean();
               return executing;
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling return", e);
            } finally {
               this.ref.done(call);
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

   /**
    * Carries no data either way; it completes only if the remote side receives the call and
    * returns normally.
    */
   public void ping() throws RemoteException {
      try {
         if(useNewInvoke) {
            this.ref.invoke(this, $method_ping_6, (Object[])null, 5866401369815527589L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 6, 3078417590136928904L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a name and a port and expects no result.
    */
   public void rebindToNaming(String name, int port) throws RemoteException {
      try {
         if(useNewInvoke) {
            // The int port is boxed because the argument array holds only objects.
            this.ref.invoke(this, $method_rebindToNaming_7, new Object[]{name, new Integer(port)}, -7792008093836205863L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 7, 3078417590136928904L);

            try {
               ObjectOutput out = call.getOutputStream();
               // The name is written first and the port second, as a raw int; the remote side has
               // to read them in that order.
               out.writeObject(name);
               out.writeInt(port);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Operation 8, no arguments and no result, same shape as ping.
    */
   public void removeAllTasks() throws RemoteException {
      try {
         if(useNewInvoke) {
            this.ref.invoke(this, $method_removeAllTasks_8, (Object[])null, 5627317143016510318L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 8, 3078417590136928904L);
            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends the whole model as one serialized argument.
    */
   public void setScenarioModel(ScenarioModel model) throws RemoteException {
      try {
         if(useNewInvoke) {
            this.ref.invoke(this, $method_setScenarioModel_9, new Object[]{model}, 6966546247863835287L);
         } else {
            RemoteCall call = this.ref.newCall(this, operations, 9, 3078417590136928904L);

            try {
               ObjectOutput out = call.getOutputStream();
               // A model graph holding a non-serializable object throws NotSerializableException
               // here, an IOException, so it surfaces as MarshalException.
               out.writeObject(model);
            } catch (IOException e) {
               throw new MarshalException("error marshalling arguments", e);
            }

            this.ref.invoke(call);
            this.ref.done(call);
         }

      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   // Use the method-based RemoteRef.invoke when available, otherwise fall back to the operation-based calls.
   static {
      // Probes RemoteRef for invoke(Remote, Method, Object[], long) by building that exact
      // parameter list.
      try {
         Class refClass = class$java$rmi$server$RemoteRef == null?(class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef")):class$java$rmi$server$RemoteRef;
         Class[] paramTypes = new Class[4];
         Class paramType = class$java$rmi$Remote == null?(class$java$rmi$Remote = class$("java.rmi.Remote")):class$java$rmi$Remote;
         paramTypes[0] = paramType;
         paramType = class$java$lang$reflect$Method == null?(class$java$lang$reflect$Method = class$("java.lang.reflect.Method")):class$java$lang$reflect$Method;
         paramTypes[1] = paramType;
         paramType = array$Ljava$lang$Object == null?(array$Ljava$lang$Object = class$("[Ljava.lang.Object;")):array$Ljava$lang$Object;
         paramTypes[2] = paramType;
         paramType = Long.TYPE;
         paramTypes[3] = paramType;
         // getMethod throws NoSuchMethodException when that signature is absent, jumping to the
         // catch before useNewInvoke is set.
         refClass.getMethod("invoke", paramTypes);
         // Set before the per-method lookups; if any of those later throws NoSuchMethodException,
         // the catch turns it back to false.
         useNewInvoke = true;
         // executionStarted, executionStopped, getNextScenarioByRef, isExecuting, removeAllTasks
         // and setScenarioModel are resolved on TaskSpace; the other four on PureRemoteServer.
         Class declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         $method_executionStarted_0 = declaringClass.getMethod("executionStarted", new Class[0]);
         declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         $method_executionStopped_1 = declaringClass.getMethod("executionStopped", new Class[0]);
         declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         paramTypes = new Class[1];
         paramType = class$java$lang$String == null?(class$java$lang$String = class$("java.lang.String")):class$java$lang$String;
         paramTypes[0] = paramType;
         $method_getNextScenarioByRef_2 = declaringClass.getMethod("getNextScenarioByRef", paramTypes);
         declaringClass = class$com$brinoro$base$PureRemoteServer == null?(class$com$brinoro$base$PureRemoteServer = class$("com.brinoro.base.PureRemoteServer")):class$com$brinoro$base$PureRemoteServer;
         $method_getServerInfo_3 = declaringClass.getMethod("getServerInfo", new Class[0]);
         declaringClass = class$com$brinoro$base$PureRemoteServer == null?(class$com$brinoro$base$PureRemoteServer = class$("com.brinoro.base.PureRemoteServer")):class$com$brinoro$base$PureRemoteServer;
         $method_getVersion_4 = declaringClass.getMethod("getVersion", new Class[0]);
         declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         $method_isExecuting_5 = declaringClass.getMethod("isExecuting", new Class[0]);
         declaringClass = class$com$brinoro$base$PureRemoteServer == null?(class$com$brinoro$base$PureRemoteServer = class$("com.brinoro.base.PureRemoteServer")):class$com$brinoro$base$PureRemoteServer;
         $method_ping_6 = declaringClass.getMethod("ping", new Class[0]);
         declaringClass = class$com$brinoro$base$PureRemoteServer == null?(class$com$brinoro$base$PureRemoteServer = class$("com.brinoro.base.PureRemoteServer")):class$com$brinoro$base$PureRemoteServer;
         paramTypes = new Class[2];
         paramType = class$java$lang$String == null?(class$java$lang$String = class$("java.lang.String")):class$java$lang$String;
         paramTypes[0] = paramType;
         // Integer.TYPE is the primitive int class, needed to match an int parameter;
         // Integer.class would not match.
         paramTypes[1] = Integer.TYPE;
         $method_rebindToNaming_7 = declaringClass.getMethod("rebindToNaming", paramTypes);
         declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         $method_removeAllTasks_8 = declaringClass.getMethod("removeAllTasks", new Class[0]);
         declaringClass = class$com$brinoro$base$TaskSpace == null?(class$com$brinoro$base$TaskSpace = class$("com.brinoro.base.TaskSpace")):class$com$brinoro$base$TaskSpace;
         paramTypes = new Class[1];
         paramType = class$com$brinoro$task$model$ScenarioModel == null?(class$com$brinoro$task$model$ScenarioModel = class$("com.brinoro.task.model.ScenarioModel")):class$com$brinoro$task$model$ScenarioModel;
         paramTypes[0] = paramType;
         $method_setScenarioModel_9 = declaringClass.getMethod("setScenarioModel", paramTypes);
      } catch (NoSuchMethodException e) {
         // On this path the Method fields may be partly filled, but only the operations array and
         // newCall are used.
         useNewInvoke = false;
      }

   }
}
