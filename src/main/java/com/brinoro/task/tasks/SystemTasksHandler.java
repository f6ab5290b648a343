package com.brinoro.task.tasks;

import com.brinoro.task.tasks.basic.SleepTask;

import java.util.HashMap;
import java.util.Map;

import se.pureit.util.PureUtil;

/**
 * The task types that come with the program.
 */
public class SystemTasksHandler {

    private static final String[] SYSTEM_TASK_TYPES = { SleepTask.class.getName() };

    /**
     * @return the class names of the system task types
     */
    public static String[] getSystemTaskTypes() {
        return SYSTEM_TASK_TYPES.clone();
    }

    /**
     * @return the class names of the system task types of the web edition
     */
    public static String[] getWebSystemTaskTypes() {
        return getSystemTaskTypes();
    }

    /**
     * @return the class names of the system task types by their short class names
     */
    public static Map<String, String> getGenericTasksMapping() {
        Map<String, String> mapping = new HashMap<String, String>();
        for (String type : SYSTEM_TASK_TYPES) {
            mapping.put(PureUtil.getClassName(type), type);
        }
        return mapping;
    }
}
