/*
 * Stores three time slots of results in the session and runs the export wizard twice, once for CSV
 * and once for Excel. It then checks the files written to a temporary directory. runWizard clicks
 * through the pages on the Swing event thread and asserts that only the OK count metric was
 * chosen. It then runs the export handler on the test thread, while button finds each control by
 * its text.
 */
package com.brinoro.gui.export.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportManager;
import com.brinoro.gui.export.wizard.ExportWizard;
import com.brinoro.result.RunResults;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The choices made on the export wizard's pages (contents, format, tasks, metrics) reach
 * ExportManager, whose handlers write the CSV files or the Excel workbook. Needs a display (Xvfb).
 */
class ExportWizardTest {

    @Test
    void wizardChoicesAreExportedAsCsvAndExcel(@TempDir File tmp) throws Exception {
        Session.getSession().initProxies();
        // The 3 passed here gives the three slot rows that follow the header line in each table.
        RunResults.store(Session.getSession().getResultStore(), 1000000, 3);
        ExportManager.getInstance().getExportInfo().setOutputDestination(tmp);
        String ok = ViewInfo.OK_COUNT.getLabel();

        runWizard("CSV", ok);
        List<String> okTable = Files.readAllLines(new File(tmp, ViewInfo.OK_COUNT.getFileName() + ".csv").toPath());
        assertEquals(4, okTable.size()); // column names and three slots
        // Fields are tab separated; the test skips field 0, and fields 1 to 3 must name the three
        // task paths.
        assertEquals(List.of("Scen", "Scen/Login", "Scen/Logout"), List.of(okTable.get(0).split("\t")).subList(1, 4));
        assertEquals("3", okTable.get(3).split("\t")[2]);
        assertEquals(true, new File(tmp, "summary.csv").exists());

        runWizard("Excel", ok);
        try (FileInputStream in = new FileInputStream(new File(tmp, "result.xls"))) {
            // The sheet is looked up by the metric's label; row 3, cell 2 must hold the same count
            // of 3 as the CSV.
            HSSFSheet sheet = new HSSFWorkbook(in).getSheet(ok);
            assertEquals(3.0, sheet.getRow(3).getCell(2).getNumericCellValue());
        }
    }

    /** Makes the choices on pages 1 to 4 as a user would, then exports as Finish does. */
    private static void runWizard(String format, String metric) throws Exception {
        // Components are created and clicked on the event dispatch thread; invokeAndWait blocks
        // until every click has run, so the export info read below is complete.
        SwingUtilities.invokeAndWait(() -> {
            ExportWizard wizard = new ExportWizard(null, ExportManager.getInstance());
            Container dialog = wizard.getDialog().getContentPane();
            // The three contents are unchecked on the first page before Next is pressed.
            wizard.setCurrentPanel("page1");
            button(dialog, "Failed tasks").setSelected(false);
            button(dialog, "Monitored resources").setSelected(false);
            button(dialog, "Comparer data (result.cd)").setSelected(false);
            button(dialog, "Next >").doClick();
            button(dialog, format).doClick();
            button(dialog, "Include column names").setSelected(true);
            button(dialog, "Next >").doClick();
            button(dialog, "Select All").doClick();
            button(dialog, "Next >").doClick();
            // The metric is picked by its label; the assertion after invokeAndWait requires it to
            // be the only selected view.
            button(dialog, metric).setSelected(true);
            button(dialog, "Next >").doClick();
            // The dialog is disposed without pressing Finish, and doExport below performs the
            // export step instead.
            wizard.getDialog().dispose();
        });
        ExportInfo info = ExportManager.getInstance().getExportInfo();
        assertEquals(List.of(ViewInfo.OK_COUNT), List.of(info.getSelectedViewInfos()));
        ExportManager.getInstance().createExportHandler((done, total) -> { }).doExport();
    }

    /** @return the first button with the text on the shown page or the button bar */
    private static AbstractButton button(Container c, String text) {
        // Searches depth first and skips containers that are not visible, so a matching text on a
        // hidden wizard page is not found; when nothing matches it returns null, and the caller
        // then fails with a NullPointerException.
        for (Component comp : c.getComponents()) {
            if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            if (comp instanceof Container && comp.isVisible()) {
                AbstractButton b = button((Container) comp, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
