/*
 * Builds a small panel of checkboxes and combo boxes that edits the chart held by the owning
 * LineChart, and can show it in a lazily created non-modal dialog. Each control's listener calls
 * applySettings with one bit flag, so a change writes only that setting to the chart and then
 * calls controlsUpdated. Before the dialog is shown, matchSettingsWithChart copies the chart's
 * current state into the controls while the ignoreFires guard drops the listener calls this
 * triggers. A shared ChartCustomizer opens the advanced editor on the same chart.
 */
package com.brinoro.gui.chart;

import com.ideit.jclass.chart.SimpleChart;
import com.klg.jclass.chart.customizer.ChartCustomizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.PureSwingUtil;

class LineChartControlPanel extends JPanel {
  private LineChart owner;
  private JDialog dialog;
  private JCheckBox showSymbols;
  private JCheckBox show3d;
  private JComboBox chartType;
  private JComboBox fillPattern;
  private JButton launchCustomizerButton;
  /**
   * Static, so every panel reuses one customizer, pointed at whichever chart launched it last.
   */
  private static ChartCustomizer customizer;
  /**
   * Distinct bits so several settings can be OR-ed into one mask for applySettings.
   */
  private final int SHOW_SYMBOLS = 1;
  private final int SHOW_3D = 2;
  private final int GRAPH_TYPE = 4;
  private final int FILL_PATTERN = 8;
  /**
   * True only while matchSettingsWithChart runs, so selection events it triggers do not write the
   * chart's own values back to it.
   */
  private boolean ignoreFires = false;

  public LineChartControlPanel(LineChart owner) {
    this.owner = owner;
    init();
  }

  /**
   * The dialog is built on the first call only, with the Frame found from the owner. Later calls
   * reuse it, but the controls are still resynced each time.
   */
  public void showInDialog() {
    if (dialog == null) {
      createDialog(PureSwingUtil.getFrame(owner));
    }
    matchSettingsWithChart();
    dialog.setVisible(true);
  }

  private void init() {
    setLayout(new BorderLayout());
    add(createControls(), BorderLayout.CENTER);
  }

  private void initControls() {
    showSymbols = new JCheckBox();
    showSymbols.setHorizontalTextPosition(SwingConstants.RIGHT);
    showSymbols.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applySettings(SHOW_SYMBOLS);
      }
    });
    show3d = new JCheckBox();
    show3d.setSelected(false);
    show3d.setHorizontalTextPosition(SwingConstants.RIGHT);
    show3d.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applySettings(SHOW_3D);
      }
    });
    chartType = new JComboBox();
    addComboItems(chartType, SimpleChart.CHART_TYPES);
    chartType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applySettings(GRAPH_TYPE);
      }
    });
    fillPattern = new JComboBox();
    addComboItems(fillPattern, SimpleChart.FILL_PATTERNS);
    fillPattern.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applySettings(FILL_PATTERN);
      }
    });
    launchCustomizerButton = new JButton("Start Editor...");
    launchCustomizerButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        launchCustomizer();
        // Hides this dialog so the customizer editor is used on its own.
        dialog.setVisible(false);
      }
    });
  }

  private void launchCustomizer() {
    if (customizer == null) {
      customizer = new ChartCustomizer();
    }
    customizer.setObject(owner.getChart());
    customizer.launch();
  }

  private JPanel createControls() {
    initControls();
    JPanel alignPanel = new JPanel(new AlignLayout());
    alignPanel.add(new JLabel("Show Symbols:", SwingConstants.RIGHT));
    alignPanel.add(showSymbols);
    alignPanel.add(new JLabel("3D:", SwingConstants.RIGHT));
    alignPanel.add(show3d);
    alignPanel.add(new JLabel("Chart Type:", SwingConstants.RIGHT));
    alignPanel.add(chartType);
    alignPanel.add(new JLabel("Fill Pattern:", SwingConstants.RIGHT));
    alignPanel.add(fillPattern);
    alignPanel.add(new JLabel("Advanced Settings:", SwingConstants.RIGHT));
    alignPanel.add(launchCustomizerButton);
    return alignPanel;
  }

  /**
   * Shows the first element of each row. Items are later selected by the chart's string value, so
   * that value must equal one of these first elements.
   */
  private void addComboItems(JComboBox comp, Object[][] arr) {
    for (Object[] anArr : arr) {
      comp.addItem(anArr[0]);
    }
  }

  private void matchSettingsWithChart() {
    ignoreFires = true;
    showSymbols.setSelected(owner.getChart().isSymbolsVisible());
    show3d.setSelected(owner.getChart().is3D());
    chartType.setSelectedItem(owner.getChart().getChartTypeAsString());
    fillPattern.setSelectedItem(owner.getChart().getFillPatternAsString());
    ignoreFires = false;
  }

  /**
   * Mask 1|2|4|8 = 15 applies all four settings.
   */
  public void applySettings() {
    applySettings(SHOW_SYMBOLS | SHOW_3D | GRAPH_TYPE | FILL_PATTERN);
  }

  /**
   * Example: a chart type change passes 4. Then 4&1 and 4&2 are 0, 4&4 is nonzero and 4&8 is 0, so
   * only the chart type is set. controlsUpdated runs for any mask.
   */
  private void applySettings(int what) {
    if (ignoreFires) {
      return;
    }
    String val;
    if ((what & SHOW_SYMBOLS) != 0) {
      owner.getChart().setSymbolsVisible(showSymbols.isSelected());
    }
    if ((what & SHOW_3D) != 0) {
      owner.getChart().set3D(show3d.isSelected());
    }
    if ((what & GRAPH_TYPE) != 0) {
      val = (String) chartType.getSelectedItem();
      // A combo box with no selection returns null, and the chart is then left unchanged.
      if (val != null) {
        owner.getChart().setChartTypeFromString(val);
      }
    }
    if ((what & FILL_PATTERN) != 0) {
      val = (String) fillPattern.getSelectedItem();
      if (val != null) {
        owner.getChart().setFillPatternFromString(val);
      }
    }
    owner.getChart().controlsUpdated();
  }

  private void createDialog(Frame owner) {
    dialog = new JDialog(owner, "Chart Customizer", false);
    dialog.getContentPane().add(this, BorderLayout.CENTER);
    dialog.getContentPane().add(createDialogButtons(), BorderLayout.SOUTH);
    dialog.pack();
    PureSwingUtil.centerWindowOnWindow(dialog, owner);
    // Registered once per panel, because createDialog runs only on the first showInDialog.
    UIManager.addPropertyChangeListener(new UISwitchListener(this));
  }

  private JPanel createDialogButtons() {
    JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    JButton butt = new JButton("Cancel");
    butt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
      }
    });
    flow.add(butt);
    return flow;
  }
}
