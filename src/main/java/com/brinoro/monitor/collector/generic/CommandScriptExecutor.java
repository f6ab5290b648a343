/*
 * Runs a BeanShell script against a CommandParser to produce one double. On first use, the script
 * body is wrapped into a method named scriptEvalMethod and defined in a new interpreter. Each call
 * binds the parser and a new CommandResultHolder as the variables parser and result, then invokes
 * the method. It returns whatever the script stored in result, or 0.0 if the script stored
 * nothing.
 */
package com.brinoro.monitor.collector.generic;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;
import bsh.TargetError;

import com.brinoro.monitor.collector.CollectException;

class CommandScriptExecutor {

    private final static String EVAL_METHOD = "scriptEvalMethod()";

    private final String script;
    private Interpreter bshInterpreter;
    /**
     * Set when defining the script fails. The interpreter already exists at that point, so this
     * flag is what makes every later call fail at once.
     */
    private boolean initialError;

    public CommandScriptExecutor(String script) {
        this.script = script;
    }

    public double executeScript(CommandParser parser, StringBuilder logSB) throws CollectException {
        if (initialError) {
            throw new CollectException("Can't evaluate script. Inital evaluation failed.");
        }
        try {
            return doExecuteScript(parser);
        } catch (TargetError te) {
            Throwable t = te.getTarget();
            log(t.toString(), logSB);
            throw new CollectException(t.toString());
        } catch (ParseException pe) {
            log(pe.toString(), logSB);
            throw new CollectException(pe.toString());
        } catch (EvalError ee) {
            log(ee.toString(), logSB);
            throw new CollectException(ee.toString());
        }
    }

    private double doExecuteScript(CommandParser parser) throws EvalError {
        if (bshInterpreter == null) {
            bshInterpreter = createBshInterpreter();
            try {
                evalScriptMethod();
            } catch (EvalError ee) {
                initialError = true;
                throw ee;
            }
        }
        bshInterpreter.set("parser", parser);
        CommandResultHolder result = new CommandResultHolder();
        bshInterpreter.set("result", result);
        bshInterpreter.eval(EVAL_METHOD);
        return result.get();
    }

    private void evalScriptMethod() throws EvalError {
        StringBuilder sb = new StringBuilder();
        sb.append(EVAL_METHOD).append(" { ").append(script).append(" }");
        bshInterpreter.eval(sb.toString());
    }

    private void log(String str, StringBuilder logSB) {
        if (logSB != null)
            logSB.append(str).append('\n');
    }

    private static Interpreter createBshInterpreter() {
        Interpreter interpreter = new Interpreter();
        // Loose mode lets scripts use untyped variables.
        interpreter.setStrictJava(false);
        return interpreter;
    }

}
