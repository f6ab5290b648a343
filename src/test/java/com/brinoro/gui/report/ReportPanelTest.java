/*
 * Stores three time slots of results and builds a ReportPanel with some graph check boxes
 * selected. It calls generateReport for the HTML and generateGraphs for PNG files in a temporary
 * directory. The second test makes the graph step fail, then checks that a listener added to the
 * time slot table model is still registered.
 */
package com.brinoro.gui.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinoro.result.RunResults;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report holds the run's summary and links one PNG graph for each chosen metric, which are
 * drawn next to it. The graphs are drawn in a hidden frame, so this needs a display (Xvfb).
 */
class ReportPanelTest {

    @Test
    void reportHasOneGraphPerChosenMetric(@TempDir File tmp) throws Exception {
        Session.getSession().initProxies();
        RunResults.store(Session.getSession().getResultStore(), 1000000, 3);
        ReportPanel panel = new ReportPanel(null);
        ViewInfo[] metrics = ViewInfo.getSummaryViewInfos();
        // Check boxes 0 and 2 are expected to match metrics[0] and metrics[2] of
        // getSummaryViewInfos, whose names give the graph file names.
        panel.graphCheckBoxes[0].setSelected(true);
        panel.graphCheckBoxes[2].setSelected(true);

        String html = panel.generateReport(true).getBuffer().toString();
        panel.generateGraphs(tmp.getPath());

        assertTrue(html.contains("Logout"));
        List<String> graphs = List.of(metrics[0].getName() + ".png", metrics[2].getName() + ".png");
        for (String graph : graphs) {
            assertTrue(html.contains(graph), graph);
            assertEquals(700, ImageIO.read(new File(tmp, graph)).getWidth());
        }
        String[] files = tmp.list();
        // File.list returns no fixed order, so both lists are sorted; the equality also shows that
        // no other files were written.
        Arrays.sort(files);
        assertEquals(graphs.stream().sorted().toList(), List.of(files));
    }

    @Test
    void theResultViewsKeepUpdatingWhenAGraphCannotBeWritten(@TempDir File tmp) throws Exception {
        Session.getSession().initProxies();
        RunResults.store(Session.getSession().getResultStore(), 1000000, 3);
        AbstractTableModel model =
                (AbstractTableModel) Session.getSession().getResultAccess().getTimeSlotModel();
        TableModelListener view = e -> { };
        model.addTableModelListener(view);
        ReportPanel panel = new ReportPanel(null);
        panel.graphCheckBoxes[0].setSelected(true);

        // A directory that does not exist makes writing the graph throw IOException.
        assertThrows(IOException.class, () -> panel.generateGraphs(new File(tmp, "missing").getPath()));
        assertTrue(Arrays.asList(model.getTableModelListeners()).contains(view));
    }
}
