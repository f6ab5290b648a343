/*
 * A panel holding a JClass bar chart of per-task totals for the view chosen in a combo box. The
 * data source does not exist at first. It is created when the session's event manager reports an
 * execution state change of type 0, and the same adapter then asks for a redraw. Redraws run only
 * while the panel is displayed, which an ancestor listener tracks, unless forceUpdate is set.
 * showSerie changes the header, the y-axis title and the precision, and it also updates the data
 * source once one exists. encodeGraph writes a snapshot of the chart to a PNG file.
 */
package com.brinoro.gui.result.chart;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.chart.JCBarChartFormat;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.PlotArea;
import com.klg.jclass.util.swing.encode.PNGEncoder;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class TaskSummaryBarChart extends JPanel {

	private JCChart chart;
	private JCAxis xaxis;
	private JCAxis yaxis1;
	private JCAxisTitle title1;
	private JComboBox showSeriesCombo;
	/**
	 * Set and cleared by the ancestor listener; updateGraph reads it.
	 */
	private boolean displayed = false;
	/**
	 * Null until the first initDataSource; every later call keeps this instance.
	 */
	private TaskSummaryDataSource dataSource;
	
	 // background color
    static final Color GRAY_BG = new Color(229, 229, 229);
	
	public TaskSummaryBarChart() {

		addAncestorListener(new AncestorListener() {
			
			// Redraws when the panel becomes visible, so data that arrived while it was hidden
			// appears.
			public void ancestorAdded(AncestorEvent e) {
				displayed = true;
				updateGraph();
			}
			
			public void ancestorMoved(AncestorEvent e) {}
			public void ancestorRemoved(AncestorEvent e) {
				displayed = false;
			}
		});
		
		setLayout(new BorderLayout());

		Session.getSession().getEventManager().addListener(new EventAdapter());

		// initAxes reads the chart's data view and creates title1, so it must follow initChart;
		// showSerie below needs both yaxis1 and title1.
		initChart();
		initAxes();
		

		add(chart, BorderLayout.CENTER);
		// initControlPanel creates showSeriesCombo, which initDataSource later reads for the
		// selected view.
		add(initControlPanel(), BorderLayout.SOUTH);
		
		// No data source exists yet, so only the header, axis title and precision are set. A data
		// source created later takes the type selected in the combo.
		showSerie(ViewInfo.TASK_SEC);
	}

	/** initializes the graph
	 */
	private void initChart() {

		chart = new JCChart();

		ChartDataView view0 = chart.getDataView(0);
		// bar chart
		view0.setChartType(9);

		chart.getLegend().setVisible(true);
		chart.getLegend().setBorder(BorderFactory.createEtchedBorder());
		chart.setFont(new Font("Helvetica", Font.PLAIN, 10));
		chart.setForeground(Color.black);

		// Adds triggers to chart 
		chart.setTrigger(0, new EventTrigger(0, 4));
		chart.setTrigger(1, new EventTrigger(4, 6));

		chart.setAllowUserChanges(true);

		JCChartArea chartArea = chart.getChartArea();

		chartArea.setFont(new Font("Helvetica", Font.PLAIN, 10));
		chartArea.setBackground(GRAY_BG);
		chartArea.setOpaque(true);
		chartArea.setAxisBoundingBox(true);
		chartArea.setBorder(BorderFactory.createEtchedBorder());

		chartArea.setFastAction(true);

		PlotArea plotArea = chartArea.getPlotArea();
		plotArea.setBackground(GRAY_BG);

		JLabel header = (JLabel) chart.getHeader();
		header.setVisible(true);
		header.setForeground(Color.black);
		header.setFont(new Font("Helvetica", Font.BOLD, 14));

	}

	/** initializes axes of the graph
	 */
	private void initAxes() {
		
		// Changes between setBatched(true) and setBatched(false) are applied to the chart
		// together.
		chart.setBatched(true);	
		ChartDataView view0 = chart.getDataView(0);
		JCBarChartFormat format = (JCBarChartFormat) view0.getChartFormat();
		format.setClusterOverlap(-4);

		xaxis = view0.getXAxis();
		xaxis.setAnnotationMethod(1);

		yaxis1 = chart.getChartArea().getYAxis(0);
		yaxis1.setGridVisible(true);
		yaxis1.getGridStyle().getLineStyle().setColor(Color.gray);
		
		// Empty until showSerie puts the selected view's axis label here.
		title1 = new JCAxisTitle("");
		title1.setPlacement(18);
		// use the JCAxis.setTitle() method to attach a JCAxisTitle 
		// object to an axis. 
		yaxis1.setTitle(title1);

		chart.setBatched(false);
	}
	
	public JPanel initControlPanel() {
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		
		showSeriesCombo = new JComboBox(ViewInfo.getComboViewInfos());
		showSeriesCombo.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				ViewInfo vi = (ViewInfo)showSeriesCombo.getSelectedItem();
				showSerie(vi);
			}
		});
		
		buttonPanel.add(new JLabel("Graph Type: "));
		buttonPanel.add(showSeriesCombo);
		
		controlPanel.add(buttonPanel, BorderLayout.CENTER);
		
		return controlPanel;
	}
	
	/**
	 * Not forced, so nothing happens while the panel is hidden.
	 */
	public void updateGraph() {
		updateGraph(false);
	}
	
	/** Updates the chart
	 */
	public void updateGraph(boolean forceUpdate) {
		// if not shown just return
		if (!displayed && !forceUpdate)
			return;
		
		// Without a data source there is nothing to refresh, even when forced.
		if (dataSource != null)
			dataSource.update();
	}
	
	/**
	 * Resets the x-axis range to defaults on every call. It builds the data source only once, from
	 * the session's time slot model, and copies the combo's current view into it, because earlier
	 * showSerie calls only changed labels.
	 */
	public void initDataSource() {
		
		chart.setBatched(true);
		xaxis.setMinIsDefault(true);
		xaxis.setMaxIsDefault(true);	
		
		// The early return must end batching itself, or the chart would stay batched.
		if (dataSource != null) {
			chart.setBatched(false);
			return;
		}
		
		dataSource = new TaskSummaryDataSource(Session.getSession().getResultAccess().getTimeSlotModel());
		ViewInfo vi = (ViewInfo) showSeriesCombo.getSelectedItem();
		// The selection is null only for an empty combo; the data source then keeps its TASK_SEC
		// default.
		if (vi != null)
			dataSource.setDataView(vi.getType());
		
		chart.getDataView(0).setDataSource(dataSource);
		chart.setBatched(false);
	}
	
	/** Displays one serie in the graph 
	 */
	private void showSerie(ViewInfo vi) {
		
		chart.setBatched(true);
		
		((JLabel) chart.getHeader()).setText(vi.getLabel());
		
		title1.setText(vi.getAxisLabel());
		
		// time based views are shown in seconds
		switch (vi.getType()) {
		case ViewInfo.MIN_TIME_TYPE:
		case ViewInfo.AVERAGE_TIME_TYPE:
		case ViewInfo.MAX_TIME_TYPE:
			yaxis1.setPrecision(3);
			yaxis1.setMaxPrecision(3);
			yaxis1.setTimeUnit(1000L);
			break;
		default:
			yaxis1.setPrecision(0);
			yaxis1.setMaxPrecision(0);
			break;
		}
		
		chart.setBatched(false);
		
		chart.setBatched(false);
		
		// Before a data source exists only labels and precision change; initDataSource later
		// applies the combo's selection.
		if (dataSource == null)
			return;

		dataSource.setDataView(vi.getType());
		// Tells the chart its data changed so it reloads the new view from the data source.
		dataSource.fireChartDataEvent(12, 0, 0);
	}

	/** encodes current graph into a png file
	 */
	public void encodeGraph(String file) throws IOException {
		// Any failure, including opening the file, is printed here and passed to the caller.
		FileOutputStream out = null;
		// Any exception is printed and rethrown as an IOException carrying its text; the finally
		// block closes the stream if it was opened, and an IOException from close also reaches the
		// caller.
		try {
			PNGEncoder png = new PNGEncoder();
			out = new FileOutputStream(new File(file));
			png.encode(chart.snapshot(), out);
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new IOException(ee.toString());
		} finally {
			if (out != null)
				out.close();
		}
	}

	class EventAdapter extends SessionEventAdapter {

		public void executionStateChanged(ExecutionStateChangedEvent e) {
			switch (e.getType()) {
			// Only type 0 creates the data source and redraws; updateGraph still skips drawing
			// while hidden.
			case 0:
				initDataSource();
				updateGraph();
				break;
			default:
				break;
			}
		}
	}
}
