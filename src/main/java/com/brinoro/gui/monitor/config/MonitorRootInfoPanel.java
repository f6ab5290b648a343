/*
 * Edits the monitor's poll interval, shown in seconds while the model keeps it in milliseconds.
 */
package com.brinoro.gui.monitor.config;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.MonitorModel;

import javax.swing.Icon;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.textfield.IntegerTextField;

/**
 * Panel to change parameters of monitor root node.
 */
@SuppressWarnings("serial")
class MonitorRootInfoPanel extends AbstractInfoPanel {
	private static final Icon COLLECTOR_ICON = StdIconFactory.getIconFromCollection("MonitorRoot", 2);

	private MonitorModel monitorModel;
	private IntegerTextField intervalTF;

	MonitorRootInfoPanel(MonitorInfoPanel owner) {
		super(owner);
		header.setTitle("Monitor");
		init();
	}

	Icon getIcon() {
		return COLLECTOR_ICON;
	}

	public void setMonitorModel(MonitorModel monitorModel) {
		this.monitorModel = monitorModel;
		// Integer division drops the fraction: 90000 ms shows as 90, and 1500 ms shows as 1.
		intervalTF.setText("" + monitorModel.getCollectInterval() / 1000);
	}

	@Override
	void test(StringBuilder sb) throws CollectException {
	}

	@Override
	void apply() {
		// Seconds typed are turned back into milliseconds, so 90 is stored as 90000; a value
		// truncated on display is saved back in whole seconds.
		monitorModel.setCollectInterval(intervalTF.getIntValue() * 1000);
	}

	private void init() {
		initPanelLayout();

		builder.appendSeparator("Properties");

		intervalTF = new IntegerTextField(6);
		String tip = "Monitor poll interval (seconds)";
		addLabelAndComponent("Poll Interval", tip, intervalTF, tip, false);

		addListeners(intervalTF);
	}
}
