/*
 * Tests an SSH connection to a Unix host. It connects with the model's settings, then either tests
 * the one given resource or runs a ping test and then "uname -a", copying each output line into
 * the caller's log. disconnect is called whether the test succeeds or throws.
 */
package com.brinoro.monitor.collector.unix;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.collector.generic.GenericSSHCollector;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.resource.Resource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class UnixCollector extends GenericSSHCollector {
    public UnixCollector(String name) {
        super(name);
    }

    public void testExecute(CollectorModel model, Resource resource,
                            StringBuilder logSB)
            throws CollectException {
        try {
            connect(model);

            if (resource != null) {
                testExecuteResource(resource, logSB);
            }
            else {
                testPing(logSB);

                try {
                    logSB.append("Executing \"uname -a\" ...\n");
                    // Only the first array returned by execCommand is read. It is decoded with the
                    // platform default charset and appended line by line, each line ending in a
                    // newline.
                    byte[][] bytes = execCommand("uname -a", logSB);
                    BufferedReader rdr = new BufferedReader(
                            new InputStreamReader(
                                    new ByteArrayInputStream(bytes[0])));
                    String line = rdr.readLine();
                    while (line != null) {
                        logSB.append(line).append('\n');
                        line = rdr.readLine();
                    }
                }
                catch (IOException ioe) {
                    // The IOException is replaced without its cause, so the caller sees only this
                    // fixed message.
                    throw new CollectException("Can't execute uname -a");
                }
            }
        }
        finally {
            disconnect();
        }
    }

}
