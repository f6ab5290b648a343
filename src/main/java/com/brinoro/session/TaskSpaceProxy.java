/*
 * Wraps the session's remote task space for scenario upload, execution start and stop, status
 * checks and clearing. Each operation fetches the task space through a private lookup that turns
 * naming and remote failures into a null result and, for every operation except the status check,
 * a proxy exception event. Scenario upload runs on a SwingWorker, so the remote call happens in
 * the background and its result or error is handled in done() on the Swing event thread. Remote
 * errors in the other operations are printed and turned into false or no result.
 */
package com.brinoro.session;

import com.brinoro.base.NamingException;
import com.brinoro.base.TaskSpace;
import com.brinoro.session.event.ProxyExceptionEvent;

import java.rmi.RemoteException;
import java.util.concurrent.ExecutionException;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.util.i18n.I18N;

/**
 * Proxy class for the task space.
 */
public final class TaskSpaceProxy
{
    private Session session;

    public TaskSpaceProxy(Session session)
    {
        this.session = session;
    }

    public void addScenariosToTaskSpace()
    {
        // A lookup failure has already been posted as an event, so null just ends the call.
        final TaskSpace ts = getTaskSpace(false, true);
        if( ts == null )
        {
            return;
        }

        SwingWorker<Void,Void> worker = new SwingWorker<Void, Void>()
        {
            @Override
            protected Void doInBackground() throws Exception
            {
                // The scenario model is read when the background task runs, not when the worker
                // was created.
                ts.setScenarioModel(Session.getSession().getScenarioModel());
                return null;
            }

            @Override
            protected void done()
            {
                try
                {
                    get();
                    // get() rethrows a background failure as ExecutionException; scenario event 2
                    // fires only on success.
                    Session.getSession().getEventManager().fireScenarioStateChanged(TaskSpaceProxy.this, 2, null);
                } catch (InterruptedException ee)
                {
                } catch (ExecutionException ee)
                {
                    // The message prefers the RemoteException's nested detail, then the cause's
                    // own message, then the wrapper's message.
                    String detailMsg = null;
                    Throwable th = ee;

                    if( ee.getCause() != null )
                    {
                        th = ee.getCause();
                    }

                    if( th instanceof RemoteException )
                    {
                        RemoteException re = (RemoteException)th;
                        if( re.detail != null )
                        {
                            detailMsg = re.detail.getMessage();
                        }
                    }

                    if( detailMsg == null )
                    {
                        detailMsg = th.getMessage();
                    }

                    String msg = I18N.getString(TaskSpaceProxy.class, "taskspace.error.addScenarios", new Object[]{detailMsg});
                    Session.getSession().getEventManager().fireProxyExceptionEvent(
                            TaskSpaceProxy.this, ProxyExceptionEvent.TASK_SPACE_EXCEPTION,
                            new ProxyException(msg));
                }
                finally
                {
                    // Runs after success and failure alike, so the start counts match the local
                    // scenario tree after every upload attempt.
                    TaskSpaceProxy.this.session.setNumberOfTasksAtStart (
                            Session.getSession().getScenarioModel().getScenarioTreeModel().getMetrics(true));
                }
            }
        };
        // Returns at once; the upload finishes asynchronously.
        worker.execute();
    }

    public boolean isExecuting()
    {
        return isTaskSpaceRunning();
    }

    public boolean startExecution()
    {
        return doTaskSpaceStart();
    }

    public void stopExecution()
    {
        doTaskSpaceStop();
    }

    private boolean doTaskSpaceStart()
    {
        TaskSpace ts = getTaskSpace(false, true);
        if (ts == null)
        {
            return false;
        }
        try
        {
            // False comes back both when the task space can't be found and when this remote call
            // fails.
            ts.executionStarted();
            return true;
        } catch (RemoteException ex)
        {
            error("Can't start task space", ex);
            return false;
        }
    }

    private void doTaskSpaceStop()
    {
        TaskSpace ts = getTaskSpace(false, true);
        if (ts != null)
        {
            try
            {
                ts.executionStopped();
            } catch (RemoteException ex)
            {
                // Unlike start and status errors, a failed stop is also posted as a proxy
                // exception event.
                error("Can't stop task space", ex);
                Session.getSession().getEventManager().fireProxyExceptionEvent(
                        this, ProxyExceptionEvent.TASK_SPACE_EXCEPTION,
                        new ProxyException("Can't stop task space: \n" + ex.getMessage()));
            }
        }
    }

    private boolean isTaskSpaceRunning()
    {
        // Lookup errors here post no event, and any failure counts as not executing.
        TaskSpace ts = getTaskSpace(true, false);
        if (ts == null)
        {
            return false;
        }
        try
        {
            return ts.isExecuting();
        } catch (RemoteException ex)
        {
            error("Task space error", ex);
            return false;
        }
    }

    public void clearTaskSpace()
    {
        TaskSpace ts = getTaskSpace(false, true);
        if (ts == null)
        {
            return;
        }

        try
        {
            ts.removeAllTasks();
            // Scenario event 3 fires only after the remote removal succeeds.
            Session.getSession().getEventManager().fireScenarioStateChanged(this, 3);
        }
        catch (RemoteException ex)
        {
            error("Can't clear task space", ex);
        }
    }

    /**
     * An event is posted only when postExceptionEvent is true and ignoreErrors is false; both
     * lookup failures are wrapped in a ProxyException with the same prefix.
     */
    private TaskSpace getTaskSpace(boolean ignoreErrors, boolean postExceptionEvent)
    {
        Exception savedEx = null;
        try
        {
            return session.getTaskSpace();
        } catch (NamingException ex)
        {
            savedEx = new ProxyException("Can't access task space: \n"
                    + ex.getMessage());
        } catch (RemoteException ex)
        {
            savedEx = new ProxyException("Can't access task space: \n"
                    + ex.getMessage());
        }
        if (postExceptionEvent && !ignoreErrors)
        {
            Session.getSession().getEventManager().fireProxyExceptionEvent(
                    this, ProxyExceptionEvent.TASK_SPACE_EXCEPTION, savedEx);
        }
        return null;
    }

    private void error(String msg, Exception ex)
    {
        // Errors are only written to standard output; callers decide on events themselves.
        System.out.println("Error: " + msg);
        if (ex != null)
        {
            System.out.println(ex.getMessage());
        }
    }
}
