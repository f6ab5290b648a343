/*
 * Builds an environment-check panel of settings rows and shows it in a modal dialog. init reads
 * the session's user properties and, through addLabel, adds a label and one editor per row to
 * itemPanel. The rows cover GUI update frequency, worker-thread reporting, byte counting and
 * worker logging; a unique-task-path row and a standalone row appear only when their condition
 * holds. showInDialog builds the dialog once and blocks until it closes. Its OK button calls
 * apply, which writes the edited values back, asks the session to apply worker properties and
 * calls propertiesChanged. userResponse then tells the caller which button ended the dialog.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.swing.util.MultiLineLabelUI;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * Sets the environmentcheck panel.
 */
public final class EnvCheckPanel
extends JPanel
{
	private JDialog 		dialog ;
	/**
	 * These editors are created by init and read only by apply. apply's null checks skip any
	 * editor that was never built.
	 */
	private IntegerTextField autoUpdateFreq ;
	private JCheckBox 		reportWorkerThreads ;
	private JCheckBox 		ignoreWorkerLog ;
	private IntegerTextField workerLogSize ;
	private JCheckBox 		countBytes ;
	private UserProperties 	userProps ;
	private JPanel 			itemPanel ;
	
	/**
	 * Return values of showInDialog and getUserResponse: YES_OPTION after OK, NO_OPTION after
	 * Cancel or closing the window.
	 */
	public static final int YES_OPTION = 0 ;
	public static final int NO_OPTION  = 1 ;
	
	/**
	 * Reset at the start of every showInDialog, so any close other than OK yields NO_OPTION.
	 */
	private int userResponse = NO_OPTION ;
	
	/**
	 * Threshold for the unique-task-path row: a count of 150 adds the row, a count of 149 does
	 * not.
	 */
	private static final int UNIQUE_TASKPATHS = 150 ;

	/**
	 * Constructor
	 */
	public EnvCheckPanel()
	{
		init() ;
	}

	private void init()
	{
		// Leaves 5 pixels horizontally and 20 vertically between the title, icon and item areas.
		setLayout(new BorderLayout(5, 20)) ;
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)) ;

		userProps = Session.getSession().getUserProps() ;
		
		// Each init method below adds a label and then exactly one component, which keeps rows in
		// label/value order.
		itemPanel = new JPanel(new AlignLayout()) ;
		
		// Checks for auto update frequenzy
		initCheckAutoUpdate(itemPanel) ;
		
		// Checks for reporting worker threads
		initCheckReportWorkerThreadInformation(itemPanel) ;
		
		// Checks for count bytes object
		initCheckCountBytes(itemPanel) ;
		
		// Checks for worker log
		initCheckWorkerLog(itemPanel) ;
		
		// Checks for scenario tree paths
		initCheckUniqueTaskPathEntries(itemPanel) ;
		
		// Checks for demo mode
		initCheckDemoMode(itemPanel) ;
		
		add(itemPanel, BorderLayout.CENTER) ;
		
		// Bordered title panel
		JLabel label = new JLabel(getText("envCheck.borderedTitle")) ;
		label.setUI(new MultiLineLabelUI()) ;
		label.setBorder(
		BorderFactory.createCompoundBorder(
		BorderFactory.createEtchedBorder(),
		BorderFactory.createEmptyBorder(5, 5, 5, 5))) ;
		add(label, BorderLayout.NORTH) ;
		
		// Information icon
		add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")), BorderLayout.WEST) ;
		
		// This is just filler area...
		add(new JLabel(""), BorderLayout.SOUTH) ;
	}

	/**
	 * Add auto update
	 * <pre>
	 * Auto Update Frequency: 5 (Seconds)
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckAutoUpdate(JPanel alignPanel)
	{
		// The value is turned into text with toString below, so a null value here would throw.
		Integer autoUpdateFreqProp = userProps.getUpdateGUIFrequency() ;
		
		addLabel(alignPanel, "properties.autoUpdateFreq") ;
		
		JPanel autoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
		autoUpdateFreq = new IntegerTextField(3) ;
		autoUpdateFreq.setAllowSignedValue(false) ;
		autoUpdateFreq.setToolTipText(getText("properties.autoUpdateFreq.info")) ;
		autoUpdateFreq.setText(autoUpdateFreqProp.toString()) ;
		autoPanel.add(autoUpdateFreq) ;
		autoPanel.add(new JLabel(" " + getText("properties.autoUpdateFreqType"), 
		SwingConstants.RIGHT)) ;
		alignPanel.add(autoPanel) ;
	}
	
	/**
	 * Add report worker threads information
	 * <pre>
	 * Reports worker threads: [ ]
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckReportWorkerThreadInformation(JPanel alignPanel)
	{
		boolean reportWorkerThreadInformation = userProps.getWorkerReportThreads() ;
		addLabel(alignPanel, 
		"envCheck.reportthreads") ;
		reportWorkerThreads = new JCheckBox() ;
		reportWorkerThreads.setToolTipText(
		getText(
		"envCheck.reportthreads.info")) ;
		reportWorkerThreads.setSelected(reportWorkerThreadInformation) ;
		alignPanel.add(reportWorkerThreads) ;
	}
	
	/**
	 * Add the count bytes
	 * <pre>
	 * Count bytes: [ ]
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckCountBytes(JPanel alignPanel)
	{
		boolean countBytesProp = userProps.getCountBytes() ;
		
		addLabel(alignPanel, "properties.countBytes") ;
		
		countBytes = new JCheckBox() ;
		countBytes.setToolTipText(getText("properties.countBytes.info")) ;
		countBytes.setSelected(countBytesProp) ;
		alignPanel.add(countBytes) ;
	}
	
	/**
	 * Enable worker logs
	 * <pre>
	 * Disable worker logs: [ ] Worker threads log size: [1000] MB
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckWorkerLog(JPanel alignPanel)
	{
		// Worker logging counts as off only when the stored level equals Integer.MAX_VALUE; any
		// other level counts as on.
		boolean ignoreLogProp = userProps.getWorkerLogLevel().intValue() 
		== Integer.MAX_VALUE ;
		String ignoreLogPropSize = userProps.getWorkerLogSize().toString() ;
		
		addLabel(alignPanel, "properties.ignoreWorkerLog") ;
		
		JPanel autoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
		ignoreWorkerLog = new JCheckBox() ;
		ignoreWorkerLog.setToolTipText(getText("properties.ignoreWorkerLog.info")) ;
		// A checked box means logging is on, which matches the inverted test in apply.
		ignoreWorkerLog.setSelected(! ignoreLogProp) ;
		autoPanel.add(ignoreWorkerLog) ;
		autoPanel.add(new JLabel(getText("properties.ignoreWorkerLogSize") + ": ", 
		SwingConstants.LEFT)) ;
		workerLogSize = new IntegerTextField(6) ;
		workerLogSize.setText(ignoreLogPropSize) ;
		workerLogSize.setToolTipText(getText("properties.ignoreWorkerLogSize.info")) ;
		autoPanel.add(workerLogSize) ;
		autoPanel.add(new JLabel(" " + getText("properties.ignoreWorkerLogSizeType"))) ;
		alignPanel.add(autoPanel) ;
	}
	
	/**
	 * Check to many uniques entries for scenario tree paths
	 * <pre>
	 * Unique taskpaths found: [ 1234 ]
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckUniqueTaskPathEntries(JPanel alignPanel)
	{
		// Walks the current session's scenario tree each time a panel is built.
		int uniqueTaskPaths = Session.getSession().getScenarioModel()
		.getScenarioTreeModel().calcNumberOfUniqueTaskNodes() ;
		// For example, a count of 149 returns without adding a row, while 150 shows a read-only
		// field containing 150.
		if (uniqueTaskPaths < UNIQUE_TASKPATHS)
		{
			// At least 150 unique task paths indicate that we might
			// have too many tasks.
			return ;
		}

		addLabel(alignPanel, "envCheck.uniqueTaskPaths") ;
		
		JPanel autoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) ;
		IntegerTextField uniqueTaskPathsNum = new IntegerTextField(5) ;
		uniqueTaskPathsNum.setText(Integer.toString(uniqueTaskPaths)) ;
		// Shown for information only: the field lives in a local variable, and apply never reads
		// it.
		uniqueTaskPathsNum.setEditable(false) ;
		uniqueTaskPathsNum.setToolTipText(getText("envCheck.uniqueTaskPaths.info")) ;
		autoPanel.add(uniqueTaskPathsNum) ;
		alignPanel.add(autoPanel) ;
	}
	
	/**
	 * Notify that brinoRo are run in demo mode
	 * <pre>
	 * Standalone mode (limited task loader): [true]
	 * </pre>
	 * 
	 * @param alignPanel
	 */
	private void initCheckDemoMode(JPanel alignPanel)
	{
		// Non-standalone sessions return before any label is added, so the row is either complete
		// or absent.
		if (Session.IS_STANDALONE)
		{
			// We only want to indicate if running in "standalone mode.
		}
		else
		{
			return ;
		}
		
		addLabel(alignPanel, "envCheck.standaloneMode") ;
		JLabel label = new JLabel(getText("envCheck.standaloneMode.true"), SwingConstants.LEFT) ;
		label.setToolTipText(getText("envCheck.standaloneMode.info")) ;
		alignPanel.add(label) ;
	}
	
	/**
	 * Applies the properties.
	 */
	public void apply()
	{
		// Each write is guarded so that apply only touches editors that init created.
		if (autoUpdateFreq != null)
		{
			userProps.setUpdateGUIFrequency(autoUpdateFreq.getIntValue()) ;
		}
		
		if (reportWorkerThreads != null)
		{
			userProps.setWorkerReportThreads(reportWorkerThreads.isSelected()) ;
		}
		
		if (countBytes != null)
		{
			userProps.setCountBytes(countBytes.isSelected()) ;
		}
		
		// An unchecked box writes the level Integer.MAX_VALUE, which turns worker logging off. A
		// checked box turns it on again at the default level, 40000, and else keeps the level.
		if (ignoreWorkerLog != null && ! ignoreWorkerLog.isSelected())
		{
			userProps.setWorkerLogLevel(Integer.MAX_VALUE) ;
		}
		else if (ignoreWorkerLog != null
		&& userProps.getWorkerLogLevel().intValue() == Integer.MAX_VALUE)
		{
			userProps.setWorkerLogLevel(40000) ;
		}
		
		if (workerLogSize != null)
		{
			// Empty text is stored as 0, as the worker log preferences do.
			userProps.setWorkerLogSize(new Integer(workerLogSize.getIntValue())) ;
		}
		
		// Worker settings reach the session only after every field is stored, and
		// propertiesChanged is called last, once all values are in place.
		Session.getSession().applyWorkerProperties() ;

		userProps.propertiesChanged() ;
	}

	
	public boolean needToDisplay()
	{
		// itemPanel holds two components per row built by init, so this counts rows times two.
		Component[] comps = itemPanel.getComponents() ;
		return comps.length > 0 ;
	}

	
	public int getUserResponse()
	{
		return userResponse ;
	}
	
	public int showInDialog(JFrame owner)
	{
	    // Reset before showing, so a reused dialog doesn't return the previous answer.
	    userResponse = NO_OPTION ;
	    
		// Built on the first call only and reused afterwards, so the owner from that first call
		// stays its parent.
		if (dialog == null)
		{
			// Delayed creation.
			dialog = new JDialog(owner,
			(System.getProperty("application.title", "application.title") +
			" - " +
			I18N.getString(getClass(), "envCheck.title")), true) ;
			
			Container cont = dialog.getContentPane() ;

			// Registered once per panel, because the dialog is built once.
			UIManager.addPropertyChangeListener(new UISwitchListener((JComponent) cont)) ;

			cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS)) ;
			cont.add(this) ;
			cont.add(new JSeparator()) ;
			
			JPanel temp = new JPanel(new FlowLayout()) ;
			JLabel label = new JLabel(
			I18N.getString(getClass(), "envCheck.disableChecker") + ": ") ;
			label.setToolTipText(I18N.getString(
			getClass(), "envCheck.disableChecker.info")) ;
			temp.add(label) ;
			
			JCheckBox stateCheck = new JCheckBox() ;
			stateCheck.setToolTipText(I18N.getString(
			getClass(), "envCheck.disableChecker.info")) ;
			// Each click writes straight to the user properties, whether the dialog then ends with
			// OK or Cancel.
			stateCheck.setSelected(Session.getSession().getUserProps()
			.getShowCheckState()) ;
			
			stateCheck.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent e)
				{
					JCheckBox src = (JCheckBox) e.getSource() ;
					Session.getSession().getUserProps().setShowCheckState(src.isSelected()) ;
				}
				
			}) ;
			
			temp.add(stateCheck) ;
			cont.add(temp) ;
			
			///////////////////
			// Adds buttons.
			///////////////////
			JPanel box = new JPanel(new FlowLayout()) ;

			JButton startButt = new JButton(I18N.getString(getClass(), "ok")) ;
			startButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) 
				{
					// apply runs before dispose, and userResponse is set before the blocked
					// setVisible call in showInDialog returns.
					apply() ;
					userResponse = YES_OPTION ;
					dialog.dispose() ;
				}
			}) ;
			box.add(startButt) ;
			// getRootPane resolves to the dialog's root pane because this panel was just added to
			// the dialog's content pane.
			getRootPane().setDefaultButton(startButt) ;

			JButton helpButt = new JButton(I18N.getString(getClass(), "helpButt")) ;
			helpButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) 
				{
					// A new help dialog is built on every click. It is owned by the check dialog
					// and is modal over it.
					HelpDialog helpDialog = new HelpDialog(dialog) ;

					helpDialog.setVisible(true) ;
				}
			}) ;
			box.add(helpButt) ;

			JButton cancelButt = new JButton(I18N.getString(getClass(), "cancel")) ;
			cancelButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) 
				{
					// Cancel disposes without calling apply, which leaves userResponse at
					// NO_OPTION.
					dialog.dispose() ;
				}
			}) ;
			box.add(cancelButt) ;

			cont.add(box) ;
		}

		dialog.pack() ;
		PureSwingUtil.centerWindowOnWindow(dialog, owner) ;
		dialog.setVisible(true) ;
		
		// Read only after the modal dialog has closed.
		return userResponse ;
	}
	
	/////////////////////////////////////////
	// Private methods
	/////////////////////////////////////////
	private static void addLabel(JPanel panel, String key)
	{
		// Every key needs a matching ".info" entry, which serves as the tooltip.
		JLabel label = new JLabel(getText(key) + ": " , SwingConstants.RIGHT) ;
		label.setToolTipText(getText(key + ".info")) ;
		panel.add(label) ;
	}
	
	private static String getText(String key)
	{
		return I18N.getString(EnvCheckPanel.class, key) ;
	}

	/////////////////////////////////////////
	// Inner classes
	/////////////////////////////////////////
	
	private static final class HelpDialog
	{
		/**
		 * Wraps a modal JDialog instead of extending it; setVisible sizes and centres that dialog
		 * on each show.
		 */
		JDialog dialog ;
		Dialog  owner ;

		HelpDialog(Dialog owner)
		{
			this.owner = owner ;

			dialog = new JDialog(owner,
			(System.getProperty("application.title", "application.title") + " - " +
			 I18N.getString(EnvCheckPanel.class, "envCheck.title")), true) ;
			Container cont = dialog.getContentPane() ;
			// Six rows, one per check key and in the same order as the panel's rows. Each row
			// shows the "<key>.details" text under a title taken from "<key>".
			JPanel helpPanel = new JPanel(new GridLayout(6, 1)) ;

			addHelpLabel(helpPanel, "properties.autoUpdateFreq") ;
			addHelpLabel(helpPanel, "envCheck.reportthreads") ;
			addHelpLabel(helpPanel, "properties.countBytes") ;
			addHelpLabel(helpPanel, "properties.ignoreWorkerLog") ;
			addHelpLabel(helpPanel, "envCheck.uniqueTaskPaths") ;
			addHelpLabel(helpPanel, "envCheck.standaloneMode") ;
			
			cont.add(helpPanel, BorderLayout.CENTER) ;

			JPanel flow = new JPanel(new FlowLayout()) ;
			JButton closeButt = new JButton("Close") ;

			closeButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) 
				{
					dialog.dispose() ;
				}
			}) ;

			flow.add(closeButt) ;

			cont.add(flow, BorderLayout.SOUTH) ;
		}

		public void setVisible(boolean bool)
		{
			// The fixed 550 by 550 size is applied on every show.
			dialog.setSize(550, 550) ;
			PureSwingUtil.centerWindowOnWindow(dialog, owner) ;
			dialog.setVisible(bool) ;
		}

		private static void addHelpLabel(JPanel panel, String key)
		{
			// Uses the outer class's static getText, so all texts come from EnvCheckPanel's
			// bundle.
			JLabel label = new JLabel(getText(key + ".details")) ;
			label.setVerticalTextPosition(SwingConstants.TOP) ;
			label.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(getText(key)), 
			BorderFactory.createEmptyBorder(5, 5, 5, 5))) ;
			panel.add(label) ;
		}
	}
}
