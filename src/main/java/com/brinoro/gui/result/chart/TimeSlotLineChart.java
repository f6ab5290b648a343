/*
 * A LineChart that plots a time slot model against slot time, with one combo per y axis choosing
 * the view. On the second axis the combo's "none" entry removes the second data view, and any
 * other entry adds it with its own data source. initDataSource builds new data sources whenever
 * the session reports an execution state change of type 0. Each new source copies its data view's
 * hole value, and the combo selections are then applied again. encode renders the chart into a
 * frame with a white background and writes it to a file.
 */
package com.brinoro.gui.result.chart;

import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.PlotArea;
import com.brinoro.gui.chart.LineChart;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.Session;
import com.brinoro.session.event.ExecutionStateChangedEvent;
import com.brinoro.session.event.SessionEventAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeSlotLineChart extends LineChart {
	
	/** TimeSlotModel as base */
	private TimeSlotModel timeSlotModel;
	private JComboBox showSeriesCombo;
	private JComboBox showSeriesCombo2;
		
	public TimeSlotLineChart(TimeSlotModel model, boolean use2YAxis) {
		super(use2YAxis);
		
		timeSlotModel = model;
		showSerie(ViewInfo.TASK_SEC);
		
		Session.getSession().getEventManager().addListener(new EventAdapter());
	}

	
	/** Displays one serie in the graph 
	 */
	public void showSerie(ViewInfo vi) {
	
		chart.setBatched(true);
		((JLabel) chart.getHeader()).setText(vi.getLabel());
		
		yAxis1Title.setText(vi.getAxisLabel());
		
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
		
		// With no data source only header, axis title and precision change; batching still has to
		// be ended before returning.
		if (getDataSource() == null) {
			chart.setBatched(false);
			return;
		}
		updateDataView(vi);
		getDataSource().fireChartDataEvent(12, 0, 0);
		chart.setBatched(false);
	}
	
	/**
	 * Shows or hides the second data view and labels the second axis. It also overwrites the
	 * shared header with this view's label.
	 */
	public void showSerie2(ViewInfo vi) {
		chart.setBatched(true);
		
		// 999 is the "none" view
		if (vi.getType() == ViewInfo.NONE_TYPE) {
			if (has2ndDataView()) {
				remove2ndDataView();
			}
		} else {
			// A data view added here needs its own data source, with that view's hole value,
			// before it can plot.
			if (!has2ndDataView()) {
				add2ndDataView();
				initDataSource2();
			}
		}
		((JLabel) chart.getHeader()).setText(vi.getLabel());
		
		yAxis2Title.setText(vi.getAxisLabel());
		
		switch (vi.getType()) {
		case ViewInfo.MIN_TIME_TYPE:
		case ViewInfo.AVERAGE_TIME_TYPE:
		case ViewInfo.MAX_TIME_TYPE:
			yAxis2.setPrecision(3);
			yAxis2.setMaxPrecision(3);
			yAxis2.setTimeUnit(1000L);
			break;
		default:
			yAxis2.setPrecision(0);
			yAxis2.setMaxPrecision(0);
			break;
		}
		
		if (getDataSource2() == null) {
			chart.setBatched(false);
			return;
		}
		updateDataView2(vi);
		getDataSource2().fireChartDataEvent(12, 0, 0);
		chart.setBatched(false);
	}
	
	
	
	/** encode the chart and display in a frame
	 */
	public void encode(JFrame frame, ViewInfo vi, Dimension size, String file) throws IOException {

		// New data sources are built before showSerie so that showSerie can apply vi to them;
		// updateGraph(true) then refreshes even though the chart may not be displayed.
		initDataSource();
		
		chart.setBackground(Color.white);
		chart.setBorder(BorderFactory.createEtchedBorder());
		
		JCChartArea chartArea = chart.getChartArea();
		chartArea.setBackground(Color.white);
		chartArea.setBorder(null);
		
		PlotArea plotArea = chartArea.getPlotArea();
		plotArea.setBackground(GRAY_BG);
		
		showSerie(vi);
		updateGraph(true);
		
		chart.setSize(size);
		frame.getContentPane().setLayout(new GridLayout(1, 1));
		frame.getContentPane().add(chart);
		frame.setSize(size);

		encodeGraph(file);
	}
	
	/** Creates the datasources of <code>JCChart</code> 
	 * not same datasource for different dataviews, i.e. holevalue is different  
	 */
	public void initDataSource() {
		
		chart.setBatched(false);

		TimeSlotModel model = getTimeSlotModel(); 
		
		// create first the datasource 
		TimeSlotTableModelDataSource tmds = new TimeSlotTableModelDataSource(model);
		// Each call replaces the previous data source with a new one over the current model.
		setDataSource(tmds);
		// set hole value 
		tmds.setHoleValue(chart.getDataView(0).getHoleValue());
		
		if (has2ndDataView()) {
			initDataSource2();	
		}

		// New data sources start at TASK_SEC, so the combos' current choices are applied again
		// here.
		updateDataViews();
		
		chart.setBatched(false);
	}
	
	/** initializes the second datasource with its own hole value
	 */
	protected void initDataSource2() {
		TimeSlotModel model = getTimeSlotModel(); 
		
		// create first the datasource 
		TimeSlotTableModelDataSource tmds = new TimeSlotTableModelDataSource(model);
		setDataSource2(tmds);
		// set hole value 
		tmds.setHoleValue(chart.getDataView(1).getHoleValue());
	}

	/** Set data view to be displayed
	 */
	private void updateDataViews() {

		if (getDataSource() != null) {
			ViewInfo vi = (ViewInfo)showSeriesCombo.getSelectedItem();
			updateDataView(vi);
		}
		
		if (getDataSource2() != null) {
			ViewInfo vi = (ViewInfo)showSeriesCombo2.getSelectedItem();
			updateDataView2(vi);
		}
	}
	
	/** update data view of the datasource of <code>JCChart</code>
	 */
	private void updateDataView(ViewInfo vi) {
		if (getDataSource() != null) {
			((TimeSlotTableModelDataSource)getDataSource()).setDataView(vi.getType());
			((TimeSlotTableModelDataSource)getDataSource()).setDataSourceName("<html><b>" + vi.getLabel() + "</b></html>");
		}
	}

	/** update data view of the second datasource of <code>JCChart</code>
	 */
	private void updateDataView2(ViewInfo vi) {
		if (getDataSource2() != null) {
			((TimeSlotTableModelDataSource)getDataSource2()).setDataView(vi.getType());
			((TimeSlotTableModelDataSource)getDataSource2()).setDataSourceName("<html><b>" + vi.getLabel() + "</b></html>");
		}
	}
	
	/** returns the TimeSlotModel used by this chart
	 */
	protected TimeSlotModel getTimeSlotModel() {
		// The check runs on each call, so with no model given the session's current model is used.
		if (timeSlotModel != null) {
			return timeSlotModel;
		} else {
			return Session.getSession().getResultAccess().getTimeSlotModel();
		}
	}

	protected JPanel createControlButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		
		showSeriesCombo = new JComboBox(ViewInfo.getComboViewInfos());
		showSeriesCombo.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				ViewInfo vi = (ViewInfo)showSeriesCombo.getSelectedItem();
				showSerie(vi);
			}
		});
		
		buttonPanel.add(new JLabel("Y-Axis 1:"));
		buttonPanel.add(showSeriesCombo);
		
		if (isSupport2ndDataView()) {
			// the second y axis also offers "none", selected by default
			showSeriesCombo2 = new JComboBox(ViewInfo.getComboViewInfosWithNone());
			// The default is selected before the listener is added, so setting it does not call
			// showSerie2.
			showSeriesCombo2.setSelectedItem(ViewInfo.NONE);
			showSeriesCombo2.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					ViewInfo vi = (ViewInfo)showSeriesCombo2.getSelectedItem();
					showSerie2(vi);
				}
			});
			
			buttonPanel.add(new JLabel("Y-Axis 2:"));
			buttonPanel.add(showSeriesCombo2);
		}
		
		buttonPanel.add(createResetZoomButton());
		buttonPanel.add(createCustomizeButton());
		
		return buttonPanel;
	}

	class EventAdapter extends SessionEventAdapter {
		
		public void executionStateChanged(ExecutionStateChangedEvent e) {
			switch (e.getType()) {
			// Only type 0 rebuilds the data sources and redraws; other types are ignored.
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
