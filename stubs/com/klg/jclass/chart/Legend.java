/*
 * Stand-in for the commercial JClass Chart library (com.klg.jclass, not available), written from
 * this program's calls: lists each view's source name (may be HTML) and a colour swatch with the
 * label of each series, read from the sources when painted. The anchor is not used; the legend
 * sits on the chart's right.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class Legend extends JComponent {
    private static final int PAD = 4;

    private final JCChart chart;
    private final JLabel renderer = new JLabel();
    private final CellRendererPane rendererPane = new CellRendererPane();

    /** One line: a text with a swatch, or without one (color null) for a source name. */
    private record Row(String text, Color color) {
    }

    Legend(JCChart chart) {
        this.chart = chart;
        add(rendererPane);
    }

    public void setAnchor(int anchor) {
    }

    /** Each series takes the next palette colour, as in the chart area. */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        int n = 0;
        for (ChartDataView view : chart.views.values()) {
            if (view.model == null) {
                continue;
            }
            String name = view.getSourceName();
            if (name != null && !name.isEmpty()) {
                rows.add(new Row(name, null));
            }
            int count = view.model.getNumSeries();
            String[] labels = count > 0 ? view.model.getSeriesLabels() : null;
            for (int i = 0; i < count; i++) {
                rows.add(new Row(labels[i], JCStyle.color(n++)));
            }
        }
        return rows;
    }

    private JLabel render(Row row) {
        renderer.setFont(getFont());
        renderer.setForeground(getForeground());
        renderer.setText(row.text);
        renderer.setIcon(row.color == null ? null : new Swatch(row.color));
        return renderer;
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        int width = 0;
        int height = 0;
        for (Row row : rows()) {
            Dimension d = render(row).getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
        }
        return new Dimension(width + 2 * PAD + in.left + in.right, height + 2 * PAD + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        int y = in.top + PAD;
        for (Row row : rows()) {
            Dimension d = render(row).getPreferredSize();
            rendererPane.paintComponent(g, renderer, this, in.left + PAD, y, d.width, d.height);
            y += d.height;
        }
    }

    private static final class Swatch implements Icon {
        private final Color color;

        Swatch(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, 10, 10);
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    }
}
