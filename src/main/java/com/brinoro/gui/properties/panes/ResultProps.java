/*
 * Builds the result-table settings pane: one checkbox per summary view column, plus a bits or
 * bytes choice for transfer rates. Selecting or clearing the bits button changes ViewInfo's global
 * transfer flag at once and relabels the byte-related checkboxes. Whenever an ancestor is added,
 * and during initProps and applyProps, those byte checkboxes are enabled only if the shared
 * PropertiesPanel reports byte counting as selected. applyProps stores the unit choice and a
 * comma-separated list of the chosen column types, then has TaskSummaryColumnInfo reinitialise its
 * columns.
 */
package com.brinoro.gui.properties.panes;

import com.brinoro.gui.properties.PropertiesPanel;
import com.brinoro.gui.result.TaskSummaryColumnInfo;
import com.brinoro.result.ViewInfo;
import com.brinoro.session.UserProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import se.pureit.swing.layout.AlignLayout;

/**
 * Sets the table columns for the result window and adjust how number of bytes are viewed, i.e if
 * the number of of bytes read (downloaded) or written (uploaded) are viewed in bits or bytes.
 *
 */
public class ResultProps extends AbstractPropsPane {

	/**
	 * Shared settings panel; read only for the byte-counting choice made on another pane.
	 */
	private PropertiesPanel propsPanel;
	private javax.swing.JRadioButton[] transferRateButtons;
	/**
	 * Indexed in step with ViewInfo.getSummaryViewInfos(); each loop in this class depends on that
	 * call returning the same order and length every time.
	 */
	private javax.swing.JCheckBox[] columnCheckBoxes;

	/**
	 * Creates the result properties pane. Collects all view informations needed and all the
	 * checkBoxes needed.
	 *
	 * @param propsPanel The current configuration panel.
	 */
	public ResultProps(PropertiesPanel propsPanel) {
		super("Result", new FlowLayout());
		this.propsPanel = propsPanel;
		JPanel panel = new JPanel(new BorderLayout());

		// Columns
		JPanel gridPanel = new JPanel(new GridLayout(0, 2));
		// A grid of 0 rows and 2 columns grows rows as needed, e.g. 7 view infos give 4 rows, the
		// last holding one box.
		ViewInfo viewInfos[] = ViewInfo.getSummaryViewInfos();
		columnCheckBoxes = new JCheckBox[viewInfos.length];
		for (int i = 0; i < viewInfos.length; i++) {
			ViewInfo vi = viewInfos[i];
			columnCheckBoxes[i] = new JCheckBox(vi.getLabel());
			columnCheckBoxes[i].setToolTipText(vi.getLabel());
			gridPanel.add(columnCheckBoxes[i]);
		}
		panel.add(gridPanel, BorderLayout.NORTH);

		JPanel alignPanel = new JPanel(new AlignLayout());

		JPanel tmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		ButtonGroup group = new ButtonGroup();
		// Index 0 is bits and index 1 is bytes; setTransferRateState and applyProps read only
		// index 0.
		transferRateButtons = new JRadioButton[2];

		transferRateButtons[0] = new JRadioButton(getText(".bits"));
		// Only the bits button has a listener: inside the ButtonGroup, choosing bytes deselects
		// bits, which fires an item event on this same button, so one listener covers both
		// directions.
		transferRateButtons[0].addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				setTransferRateState();
			}
		});
		group.add(transferRateButtons[0]);
		tmp.add(transferRateButtons[0]);

		transferRateButtons[1] = new JRadioButton(getText(".bytes"));
		group.add(transferRateButtons[1]);
		tmp.add(transferRateButtons[1]);

		JLabel label = new JLabel(getText(".rate") + ":", SwingConstants.RIGHT);
		alignPanel.add(label);
		alignPanel.add(tmp);

		panel.add(alignPanel, BorderLayout.SOUTH);

		addItem(panel);

		// Re-checking on ancestorAdded picks up a byte-counting change made on another pane when
		// this pane is shown again.
		addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorAdded(AncestorEvent e) {
				setColumnInfoState();
			}

			@Override
			public void ancestorMoved(AncestorEvent e) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent e) {
			}
		});
	}

	/**
	 * Sets if the transfer rate should be measured in bytes or bits.
	 */
	private void setTransferRateState() {
		boolean viewAsBits = false;
		// Bytes is the result unless the buttons exist and bits is selected.
		if (transferRateButtons != null && transferRateButtons[0].isSelected()) {
			viewAsBits = true;
		}
		// The flag is global in ViewInfo and set before relabelling, so the getLabel calls below
		// already give the new unit's text.
		ViewInfo.setDoViewTransferAsBits(viewAsBits);
		if (columnCheckBoxes != null) {
			ViewInfo viewInfos[] = ViewInfo.getSummaryViewInfos();
			for (int i = 0; i < viewInfos.length; i++) {
				ViewInfo vi = viewInfos[i];
				// Only these six KBYTES entries are relabelled; the other checkboxes keep their
				// text.
				if (vi == ViewInfo.KBYTES
						|| vi == ViewInfo.KBYTES_SEC
						|| vi == ViewInfo.KBYTES_READ
						|| vi == ViewInfo.KBYTES_READ_SEC
						|| vi == ViewInfo.KBYTES_WRITTEN
						|| vi == ViewInfo.KBYTES_WRITTEN_SEC) {
					columnCheckBoxes[i].setText(vi.getLabel());
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public void initProps() {
		UserProperties up = getUserProps();
		// Calling setSelected below may fire the bits listener, which sets the same flag again and
		// relabels the byte checkboxes.
		boolean viewAsBits = up.getShowTransferAsBits().booleanValue();
		ViewInfo.setDoViewTransferAsBits(viewAsBits);
		if (viewAsBits) {
			transferRateButtons[0].setSelected(true);
			transferRateButtons[1].setSelected(false);
		} else {
			transferRateButtons[0].setSelected(false);
			transferRateButtons[1].setSelected(true);
		}
		setColumnInfoState();
		TaskSummaryColumnInfo colInfo = TaskSummaryColumnInfo.getInstance();
		ViewInfo curViewInfos[] = colInfo.getColumns();
		ViewInfo viewInfos[] = ViewInfo.getSummaryViewInfos();
		// Each box is cleared, then checked if its ViewInfo is among the current columns, compared
		// by identity: e.g. current [A, C] against summary infos [A, B, C] checks boxes 0 and 2.
		for (int i = 0; i < viewInfos.length; i++) {
			columnCheckBoxes[i].setSelected(false);
			for (int j = 0; j < curViewInfos.length; j++) {
				if (curViewInfos[j] == viewInfos[i]) {
					columnCheckBoxes[i].setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Enables the byte count columns only when counting of bytes is selected.
	 */
	private void setColumnInfoState() {
		// Disabling leaves a box's selected state alone, so a checked byte column that is disabled
		// is still saved by applyProps.
		boolean doCountBytes = propsPanel.isCountBytesSelected();
		ViewInfo viewInfos[] = ViewInfo.getSummaryViewInfos();
		for (int i = 0; i < viewInfos.length; i++) {
			ViewInfo vi = viewInfos[i];
			if (vi == ViewInfo.KBYTES
					|| vi == ViewInfo.KBYTES_SEC
					|| vi == ViewInfo.KBYTES_READ
					|| vi == ViewInfo.KBYTES_READ_SEC
					|| vi == ViewInfo.KBYTES_WRITTEN
					|| vi == ViewInfo.KBYTES_WRITTEN_SEC) {
				columnCheckBoxes[i].setEnabled(doCountBytes);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
        @Override
	public boolean applyProps() {
		UserProperties up = getUserProps();
		up.setShowTransferAsBits(new Boolean(transferRateButtons[0].
				isSelected()));
		setColumnInfoState();
		ViewInfo viewInfos[] = ViewInfo.getSummaryViewInfos();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < viewInfos.length; i++) {
			if (columnCheckBoxes[i].isSelected()) {
				// Each selected column adds its type and a comma, so the string keeps a trailing
				// comma, e.g. types 1 and 4 give "1,4,"; with nothing selected it is empty.
				buf.append("" + viewInfos[i].getType() + ",");
			}
		}
		up.setSummaryColumns(buf.toString());
		// Runs only after both the unit and the column list have been written.
		TaskSummaryColumnInfo.getInstance().initColumns();
		return true;
	}
}
