package com.brinoro.worker.storage;

import com.brinoro.base.ManagerSummary;
import com.brinoro.task.result.storage.StorageException;

import java.io.File;

/**
 * The WorkerStorageManager utility class is used to create a WorkerStorage
 * instance.
 * <p>
 * The BrinoRo worker usually stores all task results in a WorkerStorage.
 * The only way to create a WorkerStorage instance is to call
 * WorkerStorageManager.createWorkerStorage().
 * <p>
 * WorkerStorageManager is an utility class for accessing all underlying
 * storages implementation. 
 * <p>
 * The default root directory for all storages on the local machine is the
 * system property worker.tmpdir if defined, java.io.tmpdir if defined or
 * /tmp if neither of these properties is defined.
 *
 * Under the default root directory a subdirectory called brinoro-storage
 * is used as root storage directory.
 * 
 * @exclude
 * @see com.brinoro.worker.storage.WorkerStorage
 */
public class WorkerStorageManager {

    private static final String DEF_ROOT_DIR = "/tmp";
    private static final String SUB_DIR = "brinoro-storage";
    
    /**
     * The name of the subdirectory containing the failed tasks.
     */
    public static final String FAILED_TASKS = "failed";

    private static File rootDirectory;
    
    private WorkerStorageManager() {
    }
    
    public static WorkerStorage createWorkerStorage(
        String workerName
    ) {
        // The root is resolved lazily, so it must be set before the field is used; it stays null
        // until the first call.
        initRootDirectory();
        
        return new WorkerStorage(rootDirectory, workerName);
    }

    public static ManagerSummaryHandler getManagerSummaryHandler()
        throws StorageException
    {
        initRootDirectory();
        
        String[] names = getWorkerNames();
        
        // With no readable root there are no stored results, and null is returned instead of an
        // empty handler.
        if (names == null) {
            return null;
        }
        
        return new ManagerSummaryHandler(rootDirectory, names);
    }

    /**
     * Removes all storage directories and it's contents.
     */
    public static void clean() {
        initRootDirectory();
        
        String[] names = getWorkerNames();
        
        // A missing root means there is nothing to remove.
        if (names == null) {
            return;
        }
        
        for (String element : names) {
            WorkerStorage.cleanStorageDirectory(rootDirectory, element);
        }
    }
    
    public static File getRootDirectory() {
        initRootDirectory();
        
        return rootDirectory;
    }

    /**
     * The root is resolved once and cached. Later changes to worker.tmpdir or java.io.tmpdir are
     * not seen. Precedence is worker.tmpdir, then java.io.tmpdir, then /tmp; for example
     * java.io.tmpdir=/var/tmp gives /var/tmp/brinoro-storage.
     */
    private static void initRootDirectory() {
        if (rootDirectory != null) {
            return;
        }

        // Can be used by the worker to set temp/storage directory to something else
        String tmpDirName = System.getProperty("worker.tmpdir");
        
        if (tmpDirName == null) {
            // Get generic java temp static directory
            tmpDirName = System.getProperty("java.io.tmpdir");
            
            if (tmpDirName == null) {
                // Set to default if not found
                tmpDirName = DEF_ROOT_DIR;
            }
        }
        
        File rootDir = new File(tmpDirName);
        
        rootDirectory = new File(rootDir, SUB_DIR);
    }
    
    /**
     * Every entry directly under the root, file or directory, counts as a worker name. Returns
     * null when listFiles gives null, as for a missing root directory.
     */
    private static String[] getWorkerNames() {
        File[] files = rootDirectory.listFiles();
    
        if (files == null) {
            return null;
        }
        
        String[] names = new String[files.length];
    
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        
        return names;
    }
    
    public static void main(
        String[] argv
    ) throws Exception {
        System.out.println("Create ManagerSummaryHandler...");
        
        ManagerSummaryHandler msHandler = getManagerSummaryHandler();
        
        if (msHandler == null) {
            System.out.println("No stored results.");
            return;
        }
        
        System.out.println(msHandler);

        // Don't read more than 200 slots...
        int noOfSlots
            = Math.min(msHandler.getNoOfSlots(), 200);
        
        if (noOfSlots <= 0) {
            System.out.println("No slots to read.");
            return;
        }
        
        long execTime = msHandler.getEndTime() - msHandler.getStartTime();
        long slotInterval = (execTime / noOfSlots);

        System.out.println("Read " + noOfSlots + " slots...");

        long from = msHandler.getStartTime();
        
        for (int i = 0; i < noOfSlots; i++) {
            long to = from + slotInterval;

            ManagerSummary ms
                = msHandler.getManagerSummary("myHost", from, to, true);

            System.out.println(ms);

            // Windows are back to back: each one starts where the previous one ended.
            from += slotInterval;
        }
    }
}
