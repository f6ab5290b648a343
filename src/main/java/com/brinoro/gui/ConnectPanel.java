/*
 * Asks the user for the naming host and port in a modal dialog and records the choice as the most
 * recently used one. The initial values come from the first "host:port" entry of the user's
 * naming-host list, else from the default naming host, else from the naming.host and naming.port
 * system properties. showInDialog builds the dialog on first use and blocks until it closes. OK
 * runs check, which validates the input, calls saveProperties and sets the result flag. Cancel
 * only hides the dialog, so false is returned.
 */
package com.brinoro.gui;

import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * Panel for entering the naming host and port to connect to.
 */
public class ConnectPanel
extends JPanel
{
	private JDialog 	connectDialog ;
	/**
	 * Entries are "host:port" strings split at the first colon. saveProperties removes matches
	 * from this list object itself before writing a fresh list.
	 */
	private List<String> 	hostList ;
	private JTextField 	hostField ;
	private JTextField 	portField ; 
	/**
	 * Set false on each showInDialog and true only by a check that passes, so it reports whether
	 * OK was accepted.
	 */
	private boolean 	isOk ;

	/**
	 * Constructor
	 */
	public ConnectPanel()
	{
		init() ;
	}

	private void init()
	{
		setLayout(new BorderLayout()) ;

		hostList = Session.getSession().getUserProps().getNamingHosts() ;

		///////////////////////////
		// Naming Host Panel 
		///////////////////////////
		add(initFieldPanel()) ;
	}

	private JPanel initFieldPanel()
	{
		JPanel pan ;
		JPanel root = new JPanel(new BorderLayout()) ;
		root.setBorder(BorderFactory.createTitledBorder(I18N.getString(getClass(), "identifyNaming"))) ;

		Icon namingIcon = StdIconFactory.getIconFromCollection("Naming", 2) ;
		if (namingIcon != null)
		{
			JLabel iconLabel = new JLabel(namingIcon) ;
			iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)) ;
			root.add(iconLabel, BorderLayout.WEST) ;
		}

		String host ;
		int port ;
		if (hostList.isEmpty())
		{
			String hostItem = Session.getSession().getUserProps().getDefaultNamingHost() ;

			if (hostItem == null || hostItem.length() == 0)
			{
				host = System.getProperty("naming.host") ;
				// Both system properties must be set here, or Integer.parseInt fails with a
				// NumberFormatException.
				port = Integer.parseInt(System.getProperty("naming.port")) ;
			}
			else
			{
				// An item without a colon makes indexOf return -1, and substring then throws.
				int colonIndex = hostItem.indexOf(":") ;
				host = hostItem.substring(0, colonIndex) ;
				port = Integer.parseInt(hostItem.substring(colonIndex + 1)) ;
			}
		}
		else
		{
			String listItem = hostList.get(0) ;
			int colonIndex = listItem.indexOf(":") ;
			host = listItem.substring(0, colonIndex) ;
			port = Integer.parseInt(listItem.substring(colonIndex + 1)) ;
		}

		pan = new JPanel(new AlignLayout()) ;
		pan.setBorder(BorderFactory.createEmptyBorder(10, 4, 10, 4)) ;

		pan.add(new JLabel(I18N.getString(getClass(), "namingHost") + ":", SwingConstants.RIGHT)) ;
		hostField = new JTextField(host, 10) ;
		hostField.setEditable(true) ;
		pan.add(hostField) ;
		
		pan.add(new JLabel(I18N.getString(getClass(), "namingPort") + ":", SwingConstants.RIGHT)) ;
		portField = new JTextField(10) ;
		portField.setText(Integer.toString(port)) ;
		portField.setEditable(true) ;
		pan.add(portField) ;
		root.add(pan, BorderLayout.CENTER) ;

		return root ;
	}

	public String getNamingHost()
	{
		return hostField.getText() ;
	}

	public int getNamingPort()
	{
		// Throws NumberFormatException for text that isn't a number; check catches it, but
		// saveProperties does not.
		return Integer.parseInt(portField.getText()) ;
	}

	private void saveProperties()
	{
		String host = getNamingHost() ;
		int port = getNamingPort() ;
		boolean isFirstElement = false ;

		// A port of -1 never reaches this point, because check returns early for it.
		if (host != null && port != -1)
		{
			// Worked case: with the list ["a:1","b:2"] and input b:2, "b:2" is removed and the
			// written list becomes ["b:2","a:1"]. With input a:1 the match is the first element,
			// so nothing is written.
			for (int i = 0; i < hostList.size(); i++)
			{
				String tmpItem = hostList.get(i) ;
				int colonIndex = tmpItem.indexOf(":") ;
				String tmpHost = tmpItem.substring(0, colonIndex) ;
				int tmpPort = Integer.parseInt(tmpItem.substring(colonIndex + 1)) ;

				if (host.equals(tmpHost) && port == tmpPort)
				{
					// The match is compared with the first entry by value, so an equal string
					// anywhere in the list counts as the first element.
					if (hostList.get(0).equals(tmpItem))
						isFirstElement = true ;
					else
						hostList.remove(i) ;
				}
			}

			if (!isFirstElement)
			{
				List<String> list = new ArrayList<String>() ;
				list.add(host + ":" + port) ;
				for (String aHost : hostList)
					list.add(aHost) ;
				Session.getSession().getUserProps().setNamingHosts(list) ;
			}
		}
	}

	protected void check()
	{
		String host = getNamingHost() ;
		int port ;
		try
		{
			port = getNamingPort() ;
		}
		catch (NumberFormatException e)
		{
			port = -1 ;
		}

		// Rejects an empty host, or a port of -1, which also stands for text that failed to parse.
		// The dialog stays open so the user can correct the input.
		if (((host == null || host.length() == 0) || (host != null && port == -1)))
		{
			JOptionPane.showMessageDialog(null,
			I18N.getString(getClass(), "hostPortMustBeSpecified"),
			I18N.getString(ConnectPanel.class, "connect.errorLabel"),
			JOptionPane.ERROR_MESSAGE) ;
			return ;
		}

		saveProperties() ;

		connectDialog.setVisible(false) ;
		isOk = true ;
	}

	public boolean showInDialog(JFrame owner)
	{
		// The dialog is created with the first owner passed. Later calls reuse it even with a
		// different owner, though centring uses the new owner.
		if (connectDialog == null)
		{
			createDialog(owner) ; // Delayed creation.
		}

		isOk = false ;

		connectDialog.pack() ;
		PureSwingUtil.centerWindowOnWindow(connectDialog, owner) ;
		// The dialog is modal, so this call blocks, and isOk is read only after the user closes
		// it.
		connectDialog.setVisible(true) ;

		return isOk ;
	}

	/**
	 * Creates the JDialog.
	 */
	private void createDialog(JFrame owner)
	{
		connectDialog = new JDialog(owner, 
		I18N.getString(getClass(), "identifyNaming"), true) ;

		Container cont = connectDialog.getContentPane() ;

		// Keeps the dialog content in step with look-and-feel switches. It is registered once,
		// because createDialog runs only once per panel.
		UIManager.addPropertyChangeListener(new UISwitchListener((JComponent) cont)) ;

		cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS)) ;
		cont.add(this) ;
		cont.add(new JSeparator()) ;

		///////////////////
		// Adds buttons.
		///////////////////
		Box box = Box.createHorizontalBox() ;

		JButton connectButt = new JButton(I18N.getString(getClass(), "ok")) ;
		connectButt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				check() ;
			}
		}) ;
		box.add(connectButt) ;
		// Pressing Enter in either field triggers OK through the default button.
		connectDialog.getRootPane().setDefaultButton(connectButt) ;

		JButton cancelButt = new JButton(I18N.getString(getClass(), "cancel")) ;
		cancelButt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				connectDialog.setVisible(false) ;
			}
		}) ;
		box.add(cancelButt) ;

		cont.add(box) ;
	}

}
