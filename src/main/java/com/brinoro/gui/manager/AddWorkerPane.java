/*
 * Asks for a number of workers and threads in a modal dialog and checks the answer. showDialog
 * builds the pane, shows it with OK and Cancel, and on OK sends it through checkNoOfWorkers or
 * checkNoOfThreads. The caller gets the pane back to read the counts, or null when the user
 * cancels or a check fails. The worker combo box exists only when adding workers, and getValue
 * falls back to 1 when it is missing.
 */
package com.brinoro.gui.manager;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.combobox.IntegerComboBoxEditor;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * A panel that asks the user how many workers and task threads to add
 * to the worker manager.
 *  
 */
class AddWorkerPane extends JPanel
{
	private JComboBox	noOfWorkers;
	private JComboBox	noOfThreads;

	/**
	 * These are only suggestions, because the combo boxes are editable and take any typed integer.
	 */
	private static String[] defaultWorkerChoices	= { "1", "2", "3", "4", "5" };
	private static String[] defaultThreadChoices	= { "1", "5", "10", "50", "100", "500" };
	/**
	 * A worker count above this asks for confirmation: 6 asks, 5 does not.
	 */
	private static int		WARN_WORKER_LIMIT		= 5;

	public static AddWorkerPane showDialog( Component parentComponent, boolean addWorkers ) {
	    final AddWorkerPane addPane    = new AddWorkerPane( addWorkers );

		String               title     = addWorkers ? getText("addWorkers") : getText("addWorkerThreads");
		Object[]             options   = new Object[] { getText("ok"), getText("cancel") };

		final JOptionPane    pane      = new JOptionPane(addPane, JOptionPane.QUESTION_MESSAGE, 
													   JOptionPane.OK_CANCEL_OPTION, null, 
													   options, options[0]);
		pane.setInitialValue( options[0] );
		
		// With no parent, the orientation is taken from the option pane's shared root frame.
		Component orientationSource = parentComponent == null ?
                JOptionPane.getRootFrame() : parentComponent;
	    pane.setComponentOrientation(orientationSource.getComponentOrientation());

	    final JDialog dialog = pane.createDialog(parentComponent, title);
        // The focus is set once the dialog is shown, when the thread field can take it, so the
        // user can type over the selected default straight away.
        dialog.addComponentListener(new ComponentAdapter() {
        	@Override
        	public void componentShown(ComponentEvent e) {
        		addPane.initFocus();
        	}
        });
		// The dialog is modal, so this blocks until it closes, and after that it is disposed.
		dialog.setVisible(true);
		dialog.dispose();

		Object selectedValue = pane.getValue();
		// Only the OK label counts as acceptance; Cancel or a null value from closing the window
		// returns null.
		if(selectedValue != null && options[0].equals(selectedValue)) {
			if( addWorkers )
				return checkNoOfWorkers( parentComponent, addPane );
		
			return checkNoOfThreads( parentComponent, addPane );
		}

		return null;
	}

	private static AddWorkerPane checkNoOfWorkers( Component parentComponent, AddWorkerPane pane ) {
		int noOfWorkers = pane.getNoOfWorkers();
		if( noOfWorkers>WARN_WORKER_LIMIT ) {
			Object[] options = new Object[] { getText("ok"), getText("cancel") };
			String   msg     = getText("manyWorkersQuestion", noOfWorkers);
			// Cancel is the second option, at index 1, which equals NO_OPTION, and only that
			// answer rejects; any other answer goes on to the thread check.
			int      rc      = JOptionPane.showOptionDialog(parentComponent, msg, getText("manyWorkersQuestionLabel"), 
					                         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					                         null, options, options[0]);
			if( rc == JOptionPane.NO_OPTION )
				return null;
		}
		return checkNoOfThreads( parentComponent, pane );
	}

	private static AddWorkerPane checkNoOfThreads( Component parentComponent, AddWorkerPane pane ) {
		// A count of zero or less rejects the whole dialog, for example a typed "0".
		if( pane.getNoOfThreads() <= 0 )
			return null;
		return pane;
	}

	AddWorkerPane( boolean addWorkers ) {
		this.add( createPanel( addWorkers ) );
	}

	public int getNoOfWorkers() {
		return getValue( noOfWorkers );
	}
	
	public int getNoOfThreads() {
		return getValue( noOfThreads );
	}
	
	/**
	 * A missing combo box (worker count in thread-only mode) or text that does not parse, such as
	 * "abc", both give 1.
	 */
	private int getValue(JComboBox combo ) {
		if( combo == null ) 
			return 1;
		
		String strValue = PureSwingUtil.getJComboBoxValue( combo );
		try {
			return Integer.parseInt( strValue );
		} catch ( Exception ex ) {
			return 1;
		}
	}

	private JPanel createPanel( boolean addWorkers ) {
		
		JPanel panel = new JPanel( new AlignLayout() );
		
		// Check for workers.
		if( addWorkers ) {
			panel.add( new JLabel( AddWorkerPane.getText("numOfWorkers") ) );
			noOfWorkers = createComboBox( true );
			panel.add( noOfWorkers );
		}
		
		// The required parts.
		panel.add( new JLabel( AddWorkerPane.getText("numOfThreads") ) );
		noOfThreads = createComboBox( false );
		panel.add( noOfThreads );
		
		return panel;
	}
	
	private JComboBox createComboBox( boolean workers ) {
		JComboBox combo = new JComboBox( workers ? defaultWorkerChoices : defaultThreadChoices );
		combo.setEditable( true );
		combo.setEditor( new IntegerComboBoxEditor(false) );
		String def = workers ? defaultWorkerChoices[0] : defaultThreadChoices[0];
		// The editor text and the selected item are both set to the first choice, "1", so they
		// agree before the user touches them.
		combo.getEditor().setItem( def );
		combo.setSelectedItem( def );
		return combo;
	}
	
	private void initFocus() {
		// This cast assumes the editor component installed by IntegerComboBoxEditor is a
		// JTextField.
		JTextField tf = (JTextField)noOfThreads.getEditor().getEditorComponent();
		tf.selectAll();
		tf.requestFocus();
	}
	
	private static String getText( String key ) {
		return I18N.getString( AddWorkerPane.class, "addWorker."+key );
	}

	private static String getText( String key, int val  ) {
		// The count is passed as a message argument so the localized text can embed it.
		return I18N.getString( AddWorkerPane.class, "addWorker."+key, new Object[] {new Integer(val)} );
	}

}
