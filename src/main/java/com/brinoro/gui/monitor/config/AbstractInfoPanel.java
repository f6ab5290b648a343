/*
 * Base panel for editing a collector model, with a header (icon and title) above a form area laid
 * out by a JGoodies DefaultFormBuilder. Subclasses must call initPanelLayout first, because
 * addLabelAndComponent and addTestComps both work on the builder it creates. Every field edit goes
 * through listeners that call the subclass's apply, so the model follows the form as the user
 * types. The Test button runs the subclass's test on a SwingWorker background thread while the
 * panel is disabled, and shows the collected text when it finishes. removeComps strips listeners
 * and components so the form can be rebuilt for another model.
 */
package com.brinoro.gui.monitor.config;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.CollectorModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.util.PureSwingUtil;

public abstract class AbstractInfoPanel extends JPanel {
	
	CollectorModel collectorModel;
	final MonitorInfoPanel owner;
	final HeaderPane header;
	final JPanel compPanel;
    DefaultFormBuilder builder;
	private Action executeTestAction, cancelTestAction;
	private JTextArea testTA;
	/**
	 * Maps property names to their text fields. Subclasses fill it while building the form and
	 * read it in apply; removeComps clears it.
	 */
	final Map<String, JTextField> fieldMap = new HashMap<String, JTextField>();
	/**
	 * Worker from the most recent executeTest; it is null until the first test runs, and
	 * cancelTest checks for that.
	 */
	private SwingWorker testExecutionWorker;
	
	AbstractInfoPanel(MonitorInfoPanel owner) {
		this.owner = owner;
		setLayout(new BorderLayout());
		this.header = new HeaderPane();
		// getIcon is called while the superclass constructor runs, so an implementation must not
		// depend on subclass instance fields, which are still unset at that point.
		header.setIcon(getIcon());
		add(header, BorderLayout.NORTH);
		add(compPanel = new JPanel(), BorderLayout.CENTER);
	}
	
	abstract Icon getIcon();
	abstract void test(StringBuilder sb) throws CollectException;
	abstract void apply();
	
	void initPanelLayout() {
        FormLayout layout = new FormLayout(
        		"3dlu, right:pref, 3dlu, left:default:grow, 3dlu", "");
        builder = new DefaultFormBuilder(layout, compPanel);
        builder.setLineGapSize(Sizes.DLUY2);
        builder.setParagraphGapSize(Sizes.DLUY2);
        // A leading offset of 1 makes each new line start in column 2, skipping the left gap.
        // nextColumn moves the starting cursor there as well, so the first label lands in the
        // label column.
        builder.setLeadingColumnOffset(1);
        builder.nextColumn();
        builder.getPanel();
	}
	
	/**
	 * Strips the listeners from text fields, text areas, combo boxes and check boxes before
	 * removing them, so the discarded components can no longer call apply on the newly set model.
	 */
	void removeComps() {
		Component[] comps = compPanel.getComponents();
		for (Component comp : comps) {
			if (comp instanceof JTextField)
				removeListeners((JTextField) comp);
			else if (comp instanceof JTextArea)
				removeListeners((JTextArea) comp);
			else if (comp instanceof JComboBox)
				removeListeners((JComboBox) comp);
			else if (comp instanceof JCheckBox)
				removeListeners((JCheckBox) comp);
			compPanel.remove(comp);
		}
		// Cleared so that a later apply does not write values from removed fields into the model.
		fieldMap.clear();
	}
	
	/**
	 * Appends two rows to the form in column 4: first the Test/Cancel buttons, then a scrolling
	 * result area with textrows rows. Each row is preceded by a line-gap row. Cancel starts
	 * disabled and is enabled only while a test runs.
	 */
	void addTestComps(int textrows) {
		//Test button
		executeTestAction = new AbstractAction("Test") {
			public void actionPerformed(ActionEvent e) {
				executeTest();
			}
		};
		JButton tstBtn = new JButton(executeTestAction);
		
		cancelTestAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				cancelTest();
			}
		};
		cancelTestAction.setEnabled(false);
		JButton cancelBtn = new JButton(cancelTestAction);

		JPanel btnPanel = new JPanel(new FlowLayout());
		btnPanel.add(tstBtn);
		btnPanel.add(cancelBtn);
		
		RowSpec rowSpec = new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 0);
        builder.appendRow(builder.getLineGapSpec());
        builder.appendRow(rowSpec);
		// Moves two rows down, past the gap row, to the content row just appended.
		builder.nextRow(2);
		
		CellConstraints cc = new CellConstraints();
		// Left alignment keeps the button panel at its preferred width instead of stretching it
		// across the column.
		cc.xywh(4, builder.getRow(), 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT);
		builder.add(btnPanel, cc);
		
		//Test results area
		testTA = new JTextArea(textrows, 20);
		JScrollPane sp = new JScrollPane(testTA);
		sp.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		builder.appendRow(builder.getLineGapSpec());
        builder.appendRow(rowSpec);
		builder.nextRow(2);

		cc = new CellConstraints();
		cc.xywh(4, builder.getRow(), 1, 1, CellConstraints.FILL, CellConstraints.FILL);
		builder.add(sp, cc);
	}
	
	//Actions 
	
	void cancelTest() {
		// The null check covers Cancel before any test has started. cancel(true) also interrupts
		// the background thread if it is running.
		if (testExecutionWorker != null)
			testExecutionWorker.cancel(true);
	}
	
	void executeTest() { // Run test via SwingWorker
		setBusy(true);
		testTA.setText("");
		// apply runs first, so the model holds the current field values before test reads it on
		// the background thread.
		apply();
		executeTestAction.setEnabled(false);
		cancelTestAction.setEnabled(true);
		
		testExecutionWorker = new SwingWorker<StringBuilder, Void>() {
			
			// Each worker has its own buffer. test appends to it on the background thread, and
			// done reads it only after doInBackground has ended.
			StringBuilder sb = new StringBuilder();

			@Override
			protected StringBuilder doInBackground() throws Exception {
				AbstractInfoPanel.this.test(sb);
				return sb;
			}
			
			// done runs on the event dispatch thread after doInBackground ends or the worker is
			// cancelled, so the timed get normally returns at once. A failure inside test comes
			// back as an ExecutionException.
			protected void done() {
				String errorMsg = null;
				try {
					get(25, TimeUnit.SECONDS);
				} catch (TimeoutException te) {
					errorMsg = "Timeout";
				} catch (InterruptedException ie) {
					errorMsg = "Test Interrupted";
				} catch (CancellationException ce) {
					errorMsg = "Test Cancelled";
				} catch (ExecutionException ee) {
					// The message of the exception thrown by test is preferred. Only when neither
					// it nor the wrapper has a message is the stack trace printed and a generic
					// text shown.
					Throwable cause = ee.getCause();
					if (cause != null)
						errorMsg = cause.getMessage();
					else
						errorMsg = ee.getMessage();
					if (errorMsg == null) { // no msg - must be unexpected error
						ee.printStackTrace();
						errorMsg = "Unknown error?";
					}
				}
				if (errorMsg != null)
					JOptionPane.showMessageDialog(AbstractInfoPanel.this, errorMsg, "Error!", JOptionPane.ERROR_MESSAGE);
				
				// Output written before a failure or a cancel is still shown, after the modal
				// error dialog has been closed.
				if (sb != null) 
					testTA.setText(sb.toString());
				
				// Components are re-enabled first, and then the Test/Cancel states are set, so
				// those two states are the last ones applied.
				setBusy(false);
				executeTestAction.setEnabled(true);
				cancelTestAction.setEnabled(false);
			}
		};
		
		testExecutionWorker.execute();
	}
	
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    // Layout helpers
	
	void addLabelAndComponent(String label, String labelToolTip, JComponent comp, String compToolTip, boolean hGrow) {
		// Same as the six-argument form, with incLine true, so each call starts a new form line.
		addLabelAndComponent(label, labelToolTip, comp, compToolTip, hGrow, true);
	}
	
    /**
     * Starts a new line unless incLine is false (as for a first row), then appends the label with
     * a ":" suffix and sets the tooltips that are not null. With hGrow, the component fills the
     * next cell in both directions; otherwise the builder appends it with default alignment.
     * Finally the row is set to a centered, default-size row with no grow weight.
     */
    void addLabelAndComponent(String label, String labelToolTip, JComponent comp, String compToolTip, boolean hGrow, boolean incLine) {
    	if (incLine)
    		builder.nextLine();
        JLabel lbl = builder.append(label+":");
        if (labelToolTip != null)
            lbl.setToolTipText(labelToolTip);
        if (compToolTip != null)
            comp.setToolTipText(compToolTip);
		RowSpec rowSpec = new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 0);
        if (hGrow) {
            CellConstraints cc = new CellConstraints();
            cc.xywh(builder.getColumn(), builder.getRow(), 1, 1, "fill, fill");
            builder.add(comp, cc);
        } else {
            builder.append(comp);
        }
        // Replaces the row's spec so the row never takes extra vertical space.
        builder.getLayout().setRowSpec(builder.getRow(), rowSpec);
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    
    //Listeners that apply changes to the model
	
	void addListeners(JCheckBox cb) {
		// Each toggle writes all of the form's values to the model through apply.
		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
	}
    
    void addListeners(JTextField tf) {
    	tf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
    	// A text field calls apply both on Enter and on every document change, so each keystroke
    	// updates the model.
    	addDocumentListener(tf);
    }

    void addListeners(JTextArea ta) {
    	addDocumentListener(ta);
    }

    /**
     * Insert, remove and attribute changes all route to apply.
     */
    private void addDocumentListener(final JTextComponent tc) {
    	tc.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				apply();
			}
    	});
    }
    
    void addListeners(JComboBox cb) {
    	cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
    }
    
    /**
     * Removes every action listener on the component, including any that this class did not add.
     */
    private void removeListeners(JCheckBox cb) {
    	ActionListener[] actionListeners = cb.getActionListeners();
    	for (ActionListener actionListener : actionListeners)
    		cb.removeActionListener(actionListener);
    }
	
    private void removeListeners(JTextField tf) {
    	ActionListener[] actionListeners = tf.getActionListeners();
    	for (ActionListener actionListener : actionListeners)
    		tf.removeActionListener(actionListener);
    	removeDocumentListeners(tf);
    }
    
    private void removeListeners(JTextArea ta) {
    	removeDocumentListeners(ta);
    }
    
    void removeListeners(JComboBox cb) {
    	ActionListener[] actionListeners = cb.getActionListeners();
    	for (ActionListener actionListener : actionListeners)
    		cb.removeActionListener(actionListener);
    }
    
    private void removeDocumentListeners(JTextComponent tc) {
    	// Casts to AbstractDocument to list the listeners, so a component whose document is of
    	// another type would throw ClassCastException here.
    	DocumentListener[] docListeners = ((AbstractDocument)tc.getDocument()).getDocumentListeners();
    	for (DocumentListener docListener : docListeners)
    		tc.getDocument().removeDocumentListener(docListener);
    }
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    
    private void setBusy(boolean busy) {
        // While a test runs, a wait cursor is shown and the panel's components are disabled; done
        // reverses both.
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        if (busy)
        	PureSwingUtil.disableComponents(this);
        else
        	PureSwingUtil.enableComponents(this);
    }
}
