/*
 * Collects values by running each resource's shell command over SSH and letting its script turn
 * the output into a number. execute connects, which does nothing when already connected, and walks
 * the model's enabled resources whose execution status is ok. It records one value or one
 * exception per resource in a CollectResult, and the connection stays open for later cycles.
 * testExecute runs a single resource, or a ping when no resource is given, logs every step, and
 * disconnects afterwards even on failure.
 */
package com.brinoro.monitor.collector.generic;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.collector.SSHCollector;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.ScriptableCommandResource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GenericSSHCollector extends SSHCollector {

    /**
     * Script executors keyed by resource unique id persist across cycles, so each script is
     * defined only once. init empties this cache, which is also the only way a changed script
     * takes effect.
     */
    private final Map<Integer, CommandScriptExecutor> scriptExecutors = new HashMap<Integer, CommandScriptExecutor>();

    public GenericSSHCollector(String name) {
        super(name);
    }

    public void init() throws CollectException {
        scriptExecutors.clear();
    }

    public void testExecute(CollectorModel model, Resource resource, StringBuilder logSB) throws CollectException {
        try {
            connect(model);
            if (resource != null) {
                testExecuteResource(resource, logSB);
            } else {
                testPing(logSB);
            }
        } finally {
            disconnect();
        }
    }

    protected void testExecuteResource(Resource resource, StringBuilder logSB) throws CollectException {
        // No command cache is passed, so the command always runs; logSB must be non-null because
        // the result line is appended unconditionally.
        ScriptableCommandResource cmdResource = (ScriptableCommandResource) resource;
        String cmd = cmdResource.getCommand();
        String script = cmdResource.getScript();
        double res = execute(cmd, script, resource, null, logSB);
        logSB.append(resource.getAlias()).append(" : ").append(res).append('\n');
    }

    protected void testPing(StringBuilder logSB) throws CollectException {
        logSB.append("Sending \"ping\" to remote host...\n");
        ping();
        logSB.append("Ok!\n");
    }

    public CollectResult execute(long time, CollectorModel model) throws CollectException {
        connect(model);
        CollectResult result = new CollectResult(time);
        executeResources(model, result);
        return result;
    }

    private void executeResources(CollectorModel model, CollectResult result) {
        // Per-cycle cache: resources that share the same command string reuse one parser, so that
        // command runs once per cycle. For example, two resources whose command is 'uptime' cause
        // a single remote call.
        Map<String, CommandParser> commandMap = new HashMap<String, CommandParser>();
        Resource[] resources = model.getResources();
        for (Resource resource : resources) {
            if (resource.isEnabled() && resource.isExecutionStatusOk()) {
                // The cast requires every resource handled here to be a ScriptableCommandResource.
                ScriptableCommandResource cmdResource = (ScriptableCommandResource) resource;
                String cmd = cmdResource.getCommand();
                String script = cmdResource.getScript();
                execute(cmd, script, resource, commandMap, result);
            }
        }
    }

    private void execute(String cmd, String script, Resource resource, Map<String, CommandParser> commandMap, CollectResult result) {
        try {
            double res = execute(cmd, script, resource, commandMap, (StringBuilder) null);
            result.addResult(resource, res, null);
        } catch (CollectException ce) {
            // The 0.0 is discarded, because CollectResult stores ERROR_RESULT whenever an
            // exception is given; one failing resource does not stop the others.
            result.addResult(resource, 0.0d, ce);
        }
    }

    protected double execute(String cmd, String script, Resource resource, Map<String, CommandParser> commandMap, StringBuilder logSB) throws CollectException {

        CommandParser parser;
        try {
            parser = executeCmd(cmd, commandMap, logSB);
        } catch (Throwable th) {
            String errMsg = th.getMessage();
            if (logSB != null) logSB.append(errMsg).append('\n');
            throw new CollectException(errMsg);
        }

        CommandScriptExecutor executor = scriptExecutors.get(resource.getUniqueId());
        if (executor == null) {
            executor = new CommandScriptExecutor(script);
            scriptExecutors.put(resource.getUniqueId(), executor);
        }
        double res = executor.executeScript(parser, logSB);
        if (logSB != null) {
            logSB.append("Parsed Result [row, col]:").append('\n');
            logSB.append(parser.parsedResultToString()).append('\n');
        }
        return res;

    }

    private CommandParser executeCmd(String cmd, Map<String, CommandParser> commandMap, StringBuilder logSB) throws IOException, CollectException {
        CommandParser parser = null;
        if (commandMap != null) {
            parser = commandMap.get(cmd);
        }
        if (parser == null) {
            if (logSB != null) logSB.append("Execute: ").append(cmd).append('\n');
            byte[][] bytes = execCommand(cmd, logSB);
            parser = new CommandParser(bytes);
            if (logSB != null) {
                logSB.append("Result:").append('\n');
                logSB.append(parser.getUnparsedResult());
            }
            // A parser is stored only for a command that was freshly run, and only when a cache
            // was supplied.
            if (commandMap != null) commandMap.put(cmd, parser);
        }
        return parser;
    }

}
