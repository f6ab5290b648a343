package com.brinoro.task.result;

import com.brinoro.task.api.TaskExecuteException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * The error of a failed task: the exception's message and, if asked for, its stack trace (that of
 * the nested exception when a TaskExecuteException wraps one).
 */
public class TaskExecutionError implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorMessage;
    private String stackTrace;

    public TaskExecutionError(Throwable ex, boolean saveStackTrace) {
        errorMessage = ex.getMessage();
        if (saveStackTrace) {
            if (ex instanceof TaskExecuteException
                    && ((TaskExecuteException) ex).getNestedException() != null) {
                ex = ((TaskExecuteException) ex).getNestedException();
            }
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            stackTrace = writer.toString();
        }
    }

    /**
     * @return the message, or null if the exception had none
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return the stack trace, or null if it was not saved
     */
    public String getStackTrace() {
        return stackTrace;
    }
}
