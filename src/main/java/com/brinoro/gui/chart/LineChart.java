package com.brinoro.gui.chart;

import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.util.swing.encode.PNGEncoder;
import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Line chart panel with an optional second data view on its own right-hand y axis; the x axis is
 * time from the current session's start time.
 */
public class LineChart extends JPanel {

  // Chart dataSource
  private ChartDataSupport dataSource;
  private ChartDataSupport dataSource2;
  // Chart
  protected Chart chart;
  // Axes
  protected JCAxis xaxis;
  protected JCAxis yaxis1;
  protected JCAxisTitle yAxis1Title;
  protected JCAxis yAxis2;
  protected JCAxisTitle yAxis2Title;
  // control panel
  private LineChartControlPanel controlPanel;
  private boolean support2ndDataView;

  // updating
  private boolean displayed = false; // are we visible on screen
  // store last xmin and xmax to avoid reading from chart objects
  protected int lastZoomMin = -Integer.MAX_VALUE;
  protected int lastZoomMax = Integer.MAX_VALUE;

  protected static final Color GRAY_BG = Chart.GRAY_BG;

  protected LineChart(boolean support2ndDataView) {
    this.support2ndDataView = support2ndDataView;
    init();
  }
  
  Chart getChart() {
    return chart;
  }
  
  public void updateGraph() {
    updateGraph(false);
  }

  /*
   *  Trigger update (query data)
   */
  public void updateGraph(boolean forceUpdate) {
    doUpdateGraph(forceUpdate);
  }
  
  /*
   *  Write PNG image to file
   */
  public void encodeGraph(String filename) throws IOException {
    // I/O failures are thrown to the caller and any other failure is printed; the stream is closed
    // whenever it was opened.
    PNGEncoder png;
    FileOutputStream fos = null;
    try {
      png = new PNGEncoder();
      File file = new File(filename);
      fos = new FileOutputStream(file);
      png.encode(chart.snapshot(), fos);
    } catch (IOException ioe) {
      throw ioe;
    } catch (Exception ee) {
      ee.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (java.io.IOException ioe) {
          // tried my best!
        }
      }
    }
  }

  public boolean isSupport2ndDataView() {
    return support2ndDataView;
  }
  
  protected boolean has2ndDataView() {
    // Relies on getDataView(1) returning null until add2ndDataView has created the view.
    return chart.getDataView(1) != null;
  }

  protected void add2ndDataView() {
    ChartDataView dataView = chart.addDataView(1);
    dataView.setName("");
    // The new view gets view 0's x axis and the shared second y axis.
    addSecondYAxis(dataView);
  }

  /**
   * Precondition: the second view exists, otherwise dataView is null and the next line throws. The
   * y axis is detached from the view and the chart area before the view is removed.
   */
  protected void remove2ndDataView() {
    ChartDataView dataView = chart.getDataView(1);
    dataView.setYAxis(null);
    chart.getChartArea().setYAxis(1, null);
    chart.removeDataView(1);
  }
  
  protected void setStartTime() {
    xaxis.setTimeBase(getCurrentStartTime());
  }

  protected Date getCurrentStartTime() {
    // Date(long) takes milliseconds since the epoch.
    return new Date(Session.getSession().
      getResultAccess().getStartTime());
  }

  protected void setDataSource(ChartDataSupport dataSource) {
    this.dataSource = dataSource;

    // The time base is set before the data is attached, so the first values are placed against the
    // current start time.
    setStartTime();
    xaxis.setMaxIsDefault(false);
    xaxis.setMinIsDefault(true);
    xaxis.setMin(0);
    // if we set the source we need to create the axes.
    chart.getDataView(0).setDataSource((ChartDataModel) dataSource);
  }

  
  public ChartDataSupport getDataSource() {
    return dataSource;
  }
  
  public ChartDataSupport getDataSource2() {
    return dataSource2;
  }
  
  /**
   * Precondition: add2ndDataView has run, otherwise getDataView(1) is null and this throws.
   */
  protected void setDataSource2(ChartDataSupport dataSource) {
    this.dataSource2 = dataSource;
    chart.getDataView(1).setDataSource((ChartDataModel) dataSource);
  }

  /** 
   * Section contains initialization routines for the chart.
   */
  private void init() {
    // Installs the shared palette before the first chart is created. initAxes must follow
    // initChart, since it reads the chart's data view 0.
    ChartUtil.initChartDefaults();
    initChart();
    initAxes(); // maybe do one at a time if needed
    // add components        
    setLayout(new BorderLayout());
    add(chart, BorderLayout.CENTER);
    // add control buttons
    add(createControlButtonPanel(), BorderLayout.SOUTH);
    // add component listeners
    addAncestorListener(new AncestorListener() {

      public void ancestorAdded(AncestorEvent event) {
        // Set before updateGraph, because doUpdateGraph returns early while displayed is false.
        displayed = true;
        // TODO this will make the chart redraw because a ancestorAdded
        //      is caused if the component is added to (another parent)
        updateGraph();
      }

      public void ancestorMoved(AncestorEvent event) {
        //  Do nothing. Only interested when display is shown or hidden.
      }

      public void ancestorRemoved(AncestorEvent event) {
        displayed = false;
      }
    });
  }

  private void initChart() {
    chart = new Chart();
    chart.setBackground(getBackground());
  }

  private void initAxes() {
    // ** create x axes **
    ChartDataView dataView = chart.getDataView(0);
    xaxis = dataView.getXAxis();
    JCAxisTitle xAxisTitle = new JCAxisTitle("Time of day");
    xaxis.setTitle(xAxisTitle);
    xaxis.setTimeUnit(1000L);
    xaxis.setAnnotationMethod(2);
    xaxis.setPlacement(1);
    // ** create y axes **
    yaxis1 = chart.getChartArea().getYAxis(0);
    yaxis1.setGridVisible(true);
    yaxis1.getGridStyle().getLineStyle().setColor(Color.gray);
    yAxis1Title = new JCAxisTitle("");
    yAxis1Title.setRotation(3);
    yAxis1Title.setPlacement(2);
    yaxis1.setTitle(yAxis1Title);
  }

  private void addSecondYAxis(ChartDataView dataView) {
    // The axis and its title are built once and reused across add and remove cycles, so a title
    // set earlier survives.
    if (yAxis2 == null) {
      yAxis2 = new JCAxis();
      yAxis2.setPlacement(2);
      yAxis2.setVertical(true);
      yAxis2.getGridStyle().getLineStyle().setColor(Color.gray);
      yAxis2Title = new JCAxisTitle("");
      yAxis2Title.setRotation(3);
      yAxis2Title.setPlacement(1);
      yAxis2.setTitle(yAxis2Title);
    }
    chart.getChartArea().setYAxis(1, yAxis2);
    // we should also change the dataView x axis
    // unless both views have their own x axis
    dataView.setXAxis(chart.getDataView(0).getXAxis());
    dataView.setYAxis(yAxis2);
  }

  private void NOTUSEDupdateChart() {
    if (dataSource == null) {
      return;
    }

    int newXMin = (int) Math.
      floor(xaxis.getMin());
    int newXMax = (int) Math.ceil(xaxis.getMax());
    System.out.println("x min: " + newXMin + " x max: " + newXMax);
    // set last zoom values to the first axis values
    if (lastZoomMin == -Integer.MAX_VALUE || lastZoomMax == Integer.MAX_VALUE) {
      lastZoomMin = newXMin;
      lastZoomMax = newXMax;
    }
    if (newXMin != lastZoomMin || newXMax != lastZoomMax) {
      // store the new values
      lastZoomMin = newXMin;
      lastZoomMax = newXMax;
    }
  }

  /* Note: will be triggerd by setVisible
   * Note: will overwrite chart axes min-max values
   */
  protected void doUpdateGraph(boolean forceUpdate) {
    // Hidden charts skip querying unless forced, but the start time check below still runs when
    // there is data to show.
    if (!displayed && !forceUpdate) {
      // TODO should we be able to start query by UI?
      return;
    }
    // check start time and adjust axis if needed
    checkStartTime();
    if (dataSource == null && dataSource2 == null) {
      return;
    }
    // else update data
    lastZoomMin = -Integer.MAX_VALUE;
    lastZoomMax = Integer.MAX_VALUE;

    // Batching wraps both data events, so the chart redraws once after both sources have been
    // refreshed.
    chart.setBatched(true);
    xaxis.setMaxIsDefault(true);
    xaxis.setMinIsDefault(false);
    xaxis.setMin(0);
    if (dataSource != null) {
      dataSource.fireChartDataEvent(12, 0, 0);
    }
    if (dataSource2 != null) {
      dataSource2.fireChartDataEvent(12, 0, 0);
    }
    chart.setBatched(false);
  }

  private void checkStartTime() {
    // get x axis start time
    Date xAxisStartTime = xaxis.getTimeBase();
    // get start time from result access
    // the start time is taken from main result
    Date resultStartTime = getCurrentStartTime();
    // Date.equals compares millisecond values; the time base is null until one has been set.
    if (xAxisStartTime == null || !xAxisStartTime.equals(resultStartTime)) {
      // update x Axis dates, which will reset min/max to date
      xaxis.setTimeBase(resultStartTime);
    }
  }

  /********** Control panel *************************/
  /*
   *  Create reset button panel
   */
  protected JPanel createControlButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    // add reset button
    panel.add(createResetZoomButton());
    // add configure button
    panel.add(createCustomizeButton());
    return panel;
  }

  /*
   * Create reset zoom button.
   */
  protected JButton createResetZoomButton() {
    JButton button = new JButton("Reset");
    button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // reset last zoom values
        lastZoomMin = -Integer.MAX_VALUE;
        lastZoomMax = Integer.MAX_VALUE;

        chart.setBatched(true);
        // reset x axis
        chart.resetZoom();

        if (dataSource != null) {
          dataSource.fireChartDataEvent(12, 0, 0);
        }
        if (dataSource2 != null) {
          dataSource2.fireChartDataEvent(12, 0, 0);
        }

        chart.setBatched(false);
      }
    });
    return button;
  }

  /*
   * Create customize button.
   */
  protected JButton createCustomizeButton() {
    JButton button = new JButton("Customize...");
    button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        customize();
      }
    });
    return button;
  }

  /**
   * Section contains methods used to configure the chart area.
   */
  protected void customize() {
    // Created lazily on first use and then reused, so later dialogs show the same panel.
    if (controlPanel == null) {
      controlPanel = new LineChartControlPanel(this);
    }
    controlPanel.showInDialog();
  }
}
