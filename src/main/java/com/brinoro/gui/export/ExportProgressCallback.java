package com.brinoro.gui.export;

/**
 * Interface to report on export progression from the ExportHandler.
 */
public interface ExportProgressCallback {

    /**
     * ProgressCallback. Rows processed and total rows is given back so the
     * size of the table can be known.
     */
    public void exportProcessing(int rowsProcessed, int rowsTotal);
}
