package com.brinoro.task.runtime.exec;

import com.brinoro.task.datasource.DataSourceModel;
import com.brinoro.task.runtime.TaskException;

/**
 * A scenario as the task space sees it: its name and the data sources its tasks refer to, from
 * which it draws the values of each instance.
 */
public class ScenarioDataNode {

    private final String name;
    private final String[] variables;
    private DataSourceModel dataSourceModel;

    /**
     * @param variables the names of the data sources, in the order of the drawn values
     */
    ScenarioDataNode(String name, String[] variables) {
        this.name = name;
        this.variables = variables;
    }

    public String getName() {
        return name;
    }

    public void initDataSourceVariables(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;
    }

    /**
     * @return the next value of each data source, one per name
     * @throws TaskException if a data source is missing or has no values
     */
    public String[] generateData() throws TaskException {
        String[] values = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            try {
                dataSourceModel.checkReference(variables[i]);
            } catch (IllegalArgumentException ex) {
                throw new TaskException(ex.getMessage(), ex);
            }
            values[i] = dataSourceModel.nextValue(variables[i]);
        }
        return values;
    }
}
