/*
 * A Swing panel that shows a TimeSlotModel in a table, with a combo box below it that chooses
 * which view of the model the cells show. Picking an entry sets the model's data view and asks the
 * inner table to resize and repaint. The table does that only while it sits in a displayed
 * hierarchy, which an ancestor listener tracks, and it repaints once each time it is added. The
 * panel and its table share the same TimeSlotModel, which also serves as the table's model.
 */
package com.brinoro.gui.result;

import com.brinoro.gui.BrinoRoCSVTableAdapter;
import com.brinoro.result.TimeSlotModel;
import com.brinoro.result.ViewInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableModel;

import se.pureit.swing.table.PureNumberCellRenderer;
import se.pureit.util.i18n.I18N;

public class TimeSlotSummaryPanel extends JPanel {

	/**
	 * May be null; showSerie then does nothing.
	 */
	private TimeSlotModel model;
	private TimeSlotTable table;
	private JComboBox showSeriesCombo;
	
	public TimeSlotSummaryPanel(TimeSlotModel model) {
		this.model = model;
		init();
	}
	
	private void init() {
		setLayout(new BorderLayout());
		
		// The footer is built first, but its combo reaches the table only through showSerie on a
		// later user selection, after the table exists.
		JPanel footer = initControlsPanel();
		table = new TimeSlotTable(model);
		
		add(table.getScrollPane(), BorderLayout.CENTER);
		add(footer, BorderLayout.SOUTH);
		
		// showSerie dereferences table, so the initial view can only be applied after the table is
		// created above.
		showSerie(ViewInfo.TASK_SEC);
	}
	
	/** creates the controls panel
	 */
	private JPanel initControlsPanel() {
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout());
		
		showSeriesCombo = new JComboBox(ViewInfo.getComboViewInfos());
		showSeriesCombo.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				ViewInfo vi = (ViewInfo)showSeriesCombo.getSelectedItem();
				showSerie(vi);
			}
		});
	
		controlPanel.add(new JLabel(getText("columnContent") + ": "));
		controlPanel.add(showSeriesCombo);
		return controlPanel;
	}
	
	/** Displays one serie in the table 
	 */
	private void showSerie(ViewInfo vi) {
		// With no model there is nothing to switch, so the table is left untouched.
		if (getTimeSlotModel() == null)
			return;

		// Only the model's view type changes; the table reads cells through the same model, so a
		// repaint is enough to show the new values.
		getTimeSlotModel().setDataView(vi.getType());
		table.update();
	}
	
	
	
	/** Gets related time slot model
	 */
	public TimeSlotModel getTimeSlotModel() {
		return model;
	}
	
	/** gets related table model
	 */
	public TableModel getTableModel() {
		// Returns the model given to the table in its constructor, which is the same TimeSlotModel
		// this panel holds.
		return table.getModel();
	}
	
	public void updateTable() {
		// Puts the model into its time-slot view before the table repaints, so the repaint
		// reflects that view.
		getTimeSlotModel().setTimeSlotView(true);
		table.update();
		
	}

	/** gets text from resource files
	 */
	private String getText(String key) {
		return I18N.getString(getClass(), key);
	}
	
	
	/**
	 * A JTable that repaints on request only while it is shown, and lends itself to the CSV
	 * adapter.
	 */
	class TimeSlotTable extends JTable {
		JScrollPane scrollPane;
		/**
		 * True between ancestorAdded and ancestorRemoved; update checks it.
		 */
		boolean	displayed = false;
		
		TimeSlotTable(TimeSlotModel model) {
			super.setModel(model);
			setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			PureNumberCellRenderer.setPureNumberCellRenderer(this, false);

			addAncestorListener(new AncestorListener() {

				// Refreshes on becoming visible, so model changes made while hidden show up at
				// once.
				public void ancestorAdded(AncestorEvent e) {
					displayed = true;
					update();
				}

				public void ancestorMoved(AncestorEvent e) {
				}

				public void ancestorRemoved(AncestorEvent e) {
					displayed = false;
				}
			});
			
			BrinoRoCSVTableAdapter.installAdapter(this);
		}
		
		
		public JScrollPane getScrollPane() {
			// Created once and reused, so repeated calls return the same scroll pane with a
			// 300x100 preferred and 200x100 minimum size.
			if (scrollPane == null) {
				scrollPane = new JScrollPane(this);
				scrollPane.setPreferredSize(new Dimension(300,100));
				scrollPane.setMinimumSize(new Dimension(200,100));
			}
			return scrollPane;
		}
		
		/**
		 * Does nothing while hidden; the next ancestorAdded repaints instead.
		 */
		public void update() {
			if (displayed)
				resizeAndRepaint();
		}
	}
}
