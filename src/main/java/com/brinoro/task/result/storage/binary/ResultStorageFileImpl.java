/*
 * Persists sequence results to one file. createStorage truncates the file and writes a
 * length-prefixed serialized header, store appends one record per result through the open stream,
 * and listResults opens the file separately to read records back. The writer's state (out, count,
 * scheme, spec) is shared by the synchronized methods. listResults uses only what the file holds,
 * so it needs no prior createStorage on this instance. Every record has the same layout because
 * writer and reader walk the same scheme tree in pre-order and handle the same spec fields.
 */
package com.brinoro.task.result.storage.binary;

import com.brinoro.task.result.SequenceResult;
import com.brinoro.task.result.TaskSummary;
import com.brinoro.task.result.storage.ResultStorage;
import com.brinoro.task.result.storage.StorageException;
import com.brinoro.task.result.storage.StorageIterator;
import com.brinoro.task.result.storage.TaskSummarySpec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A result storage in one binary file. The file starts with its own header (scheme and spec,
 * serialized), so a reopened file is read without createStorage. Each result follows as
 * runtime id, start, stop and execute time, status, and the values of the scheme's nodes in
 * pre-order. Results are appended and flushed one by one, so a reader sees them in time order.
 */
public class ResultStorageFileImpl implements ResultStorage {

    private File file;
    private TaskSummary scheme;
    private TaskSummarySpec spec;
    private int maxResults;
    /**
     * Counts results written since the last createStorage; store refuses once it reaches
     * maxResults, so with maxResults 2 the third call throws.
     */
    private int count;
    /**
     * Open append stream. It is null before createStorage, after close and after a failed create,
     * and store checks it first.
     */
    private DataOutputStream out;

    public ResultStorageFileImpl(File file) {
        this.file = file;
    }

    public void destroyStorage() throws StorageException {
        // Closing first releases the write stream before the file is deleted.
        close();
        if (file.exists() && !file.delete()) {
            throw new StorageException("Can't delete storage: " + file);
        }
    }

    public synchronized void createStorage(TaskSummary scheme, TaskSummarySpec spec,
            int maxResults) throws StorageException {
        // Any previous stream is closed before the file is reopened and truncated for the new
        // header.
        close();
        this.scheme = scheme;
        this.spec = spec;
        this.maxResults = maxResults;
        count = 0;
        try {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(header);
            oos.writeObject(scheme);
            oos.writeObject(spec);
            oos.close();
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // The header length goes first so a reader can load exactly the header bytes into its
            // own buffer and continue with the first record right after it.
            out.writeInt(header.size());
            header.writeTo(out);
            out.flush();
        } catch (IOException e) {
            // Leaves out null, so a later store reports the storage as not created.
            close();
            throw new StorageException("Can't create storage " + file + ": " + e);
        }
    }

    public synchronized void store(SequenceResult result) throws StorageException {
        if (out == null) {
            throw new StorageException("Storage not created: " + file);
        }
        if (count >= maxResults) {
            throw new StorageException("Storage full: " + file);
        }
        try {
            out.writeUTF(result.getRuntimeID());
            out.writeLong(result.getStartTime());
            out.writeLong(result.getStopTime());
            out.writeLong(result.getExecuteTime());
            out.writeInt(result.getExecutionStatus());
            // The record is counted only after a full write and flush; a failed write throws
            // before count changes.
            writeValues(scheme, result.getTaskSummary());
            out.flush();
            count++;
        } catch (IOException e) {
            throw new StorageException("Can't write to storage " + file + ": " + e);
        }
    }

    public StorageIterator listAll(int max) throws StorageException {
        return listResults(max, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public StorageIterator listResults(int max, long from, long to) throws StorageException {
        List<SequenceResult> results = new ArrayList<SequenceResult>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(file)))) {
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(header));
            // The file's own scheme and spec are used rather than this instance's fields, so a
            // file written by another instance can be read.
            TaskSummary fileScheme = (TaskSummary) ois.readObject();
            TaskSummarySpec fileSpec = (TaskSummarySpec) ois.readObject();
            try {
                // Stops once max results are kept, so with max 0 no record is read. Records before
                // from are read but do not count toward max.
                while (results.size() < max) {
                    SequenceResult res = new SequenceResult();
                    res.setRuntimeID(in.readUTF());
                    res.setStartTime(in.readLong());
                    res.setStopTime(in.readLong());
                    res.setExecuteTime(in.readLong());
                    res.setExecutionStatus(in.readInt());
                    // Each result gets its own deep copy of the scheme, which readValues fills
                    // node by node in the writer's pre-order.
                    TaskSummary ts = fileScheme.clone();
                    readValues(in, fileSpec, ts);
                    res.setTaskSummary(ts);
                    // Records are in time order, so the first one starting at or after the
                    // exclusive bound to ends the read.
                    if (res.getStartTime() >= to) {
                        break;
                    }
                    if (res.getStartTime() >= from) {
                        results.add(res);
                    }
                }
            } catch (EOFException eof) {
                // End of file, or a result still being written.
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new StorageException("Can't read storage " + file + ": " + e);
        }
        // All matching results are loaded before returning, so the iterator never throws
        // StorageException and is unaffected by later writes to the file.
        final Iterator<SequenceResult> it = results.iterator();
        return new StorageIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public SequenceResult next() {
                return it.next();
            }
        };
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
        // Set to null even if close failed, so the stream is not closed twice and store then
        // reports the storage as not created.
        out = null;
    }

    /**
     * Writes the tasks count and the spec's values of each scheme node, taken from the summary's
     * node of the same name (zeros where it has none).
     */
    private void writeValues(TaskSummary schemeNode, TaskSummary ts) throws IOException {
        // A missing summary node is written as eleven zeros; otherwise index 0 holds the tasks
        // count and index i + 1 holds spec field i.
        long[] v = ts == null ? new long[11] : new long[] { ts.getTasksCount(),
                ts.getTasksIgnoredCount(), ts.getTasksTimedoutCount(), ts.getTasksFailedCount(),
                ts.getTasksOkCount(), ts.getTransactionCount(), ts.getMinTime(), ts.getMaxTime(),
                ts.getTotalTime(), ts.getBytesRead(), ts.getBytesWritten() };
        out.writeLong(v[0]);
        // Only the tasks count is written unconditionally. For example, a spec keeping just ok (3)
        // and max time (6) writes three longs per node: v[0], v[4] and v[7].
        for (int i = 0; i < 10; i++) {
            if (spec.isStored(i)) {
                out.writeLong(v[i + 1]);
            }
        }
        // Children follow in the scheme's order, each matched by name in the summary, so the
        // record shape depends only on the scheme and spec, not on which nodes the result has.
        for (Object child : schemeNode.getSummaries()) {
            String name = ((TaskSummary) child).getName();
            writeValues((TaskSummary) child, ts == null ? null : ts.getTaskSummary(name));
        }
    }

    private static void readValues(DataInputStream in, TaskSummarySpec spec, TaskSummary ts)
            throws IOException {
        // Fields the spec does not keep stay 0 here, matching the zeros the spec promises for
        // values not kept.
        long[] v = new long[11];
        v[0] = in.readLong();
        for (int i = 0; i < 10; i++) {
            if (spec.isStored(i)) {
                v[i + 1] = in.readLong();
            }
        }
        ts.setTasksCount(v[0]);
        ts.setTasksIgnoredCount(v[1]);
        ts.setTasksTimedoutCount(v[2]);
        ts.setTasksFailedCount(v[3]);
        ts.setTasksOkCount(v[4]);
        ts.setTransactionCount(v[5]);
        ts.setMinTime(v[6]);
        ts.setMaxTime(v[7]);
        ts.setTotalTime(v[8]);
        ts.setBytesRead(v[9]);
        ts.setBytesWritten(v[10]);
        // Recurses in the same child order in which writeValues walked the scheme, which the
        // cloned scheme preserves.
        for (Object child : ts.getSummaries()) {
            readValues(in, spec, (TaskSummary) child);
        }
    }
}
