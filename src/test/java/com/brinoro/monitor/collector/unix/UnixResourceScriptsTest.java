/*
 * Adds a copy of every resource of the Unix template and polls them through a UnixCollector
 * subclass that answers each command from a fixed table. It then checks the resulting values.
 * OUTPUT maps each exact command string to its sample output, and SampleHost skips the connection,
 * records each command and returns that output. The second test mixes a working resource with two
 * whose output or script fails.
 */
package com.brinoro.monitor.collector.unix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.monitor.collector.CollectResult;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.model.CollectorModelFactory;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.UnixCustomCommandResource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The Unix templates' commands and scripts turn Debian command output into values, fed by a
 * collector whose SSH connection is replaced by sample output.
 */
class UnixResourceScriptsTest {
    private static final Map<String, String> OUTPUT = new HashMap<>();

    static {
        OUTPUT.put("vmstat 1 2",
              "procs -----------memory---------- ---swap-- -----io---- -system-- ------cpu-----\n"
            + " r  b   swpd   free   buff  cache   si   so    bi    bo   in   cs us sy id wa st\n"
            + " 6  0      0 23873804  12520 460020    0    0   372    56  293  529 29  3 68  0  0\n"
            + " 9  0      0 23873804  12520 460020    0    0     0     0 2188 5833 93  5  2  0  0\n");
        OUTPUT.put("grep -E '^(MemTotal|MemAvailable):' /proc/meminfo",
            "MemTotal:       24000000 kB\nMemAvailable:   18000000 kB\n");
        OUTPUT.put("cat /proc/loadavg", "4.61 1.75 0.69 10/207 14503\n");
        OUTPUT.put("df -P /", "Filesystem     1024-blocks     Used Available Capacity Mounted on\n"
            + "/dev/vda         264212084 22675764  83715148      22% /\n");
        OUTPUT.put("echo n/a", "n/a\n");
    }

    /** Answers each command with its sample output and records the commands it was sent. */
    static class SampleHost extends UnixCollector {
        final List<String> commands = new ArrayList<>();

        SampleHost() {
            super("Unix");
        }

        @Override
        protected void connect(CollectorModel model) {
        }

        @Override
        protected byte[][] execCommand(String cmd, StringBuilder logSB) {
            commands.add(cmd);
            // A command missing from the table gets null here and fails with a
            // NullPointerException, so every command a resource sends must be a key.
            byte[] out = OUTPUT.get(cmd).getBytes();
            // Both entries of the returned array get the same bytes.
            return new byte[][] {out, out};
        }
    }

    @Test
    void commandOutputBecomesValues() throws Exception {
        CollectorModel unix = CollectorModelFactory.createCollectorModel("Unix");
        Map<String, Resource> resources = new HashMap<>();
        for (Resource available : unix.getAvailableResources()) {
            Resource resource = available.copy();
            unix.addResource(resource);
            resources.put(resource.getName(), resource);
        }
        SampleHost host = new SampleHost();
        host.init();
        CollectResult result = host.execute(7, unix);

        // 98 agrees with the second vmstat row, where us 93 plus sy 5 is 98 and id is 2. Memory
        // usage 25 is (24000000 − 18000000) / 24000000 × 100, 22 is the Capacity column of df, and
        // 4.61 is the first field of loadavg.
        assertEquals(98.0, result.getResult(resources.get("CPU usage")), 1e-9);
        assertEquals(25.0, result.getResult(resources.get("Memory usage")), 1e-9);
        assertEquals(18000000.0, result.getResult(resources.get("Available memory")), 1e-9);
        assertEquals(4.61, result.getResult(resources.get("Load average")), 1e-9);
        assertEquals(22.0, result.getResult(resources.get("Disk usage")), 1e-9);
        // The custom command gives the same 4.61 as the load average resource.
        assertEquals(4.61, result.getResult(resources.get("Custom command")), 1e-9);
        // a command shared by several resources runs once per poll
        assertEquals(4, host.commands.size());
    }

    @Test
    void outputThatIsNoNumberFailsOnlyItsResource() throws Exception {
        CollectorModel unix = CollectorModelFactory.createCollectorModel("Unix");
        UnixCustomCommandResource custom = (UnixCustomCommandResource) unix.getAvailableResource("Custom command").copy();
        custom.setCommand("echo n/a");
        unix.addResource(custom);
        Resource load = unix.getAvailableResource("Load average").copy();
        unix.addResource(load);
        UnixCustomCommandResource broken = (UnixCustomCommandResource) custom.copy();
        broken.setCommand("cat /proc/loadavg");
        // The script asks for row 5, column 0 of the one-line loadavg output, and no such row
        // exists.
        broken.setScript("result.set(parser.get(5, 0));");
        unix.addResource(broken);

        CollectResult result = new SampleHost().execute(1, unix);

        // "n/a" cannot become a number, so the custom resource gets ERROR_RESULT and its own
        // exception; the load average from the same poll still gets 4.61.
        assertEquals(CollectResult.ERROR_RESULT, result.getResult(custom));
        assertTrue(result.getException(custom).getMessage().contains("Error parsing string into a number: n/a"));
        assertTrue(result.getException(broken).getMessage().contains("Row out of bounds: 5"));
        assertEquals(4.61, result.getResult(load), 1e-9);
    }
}
