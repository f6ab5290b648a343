/*
 * Builds a read-only property sheet for a server: a header pane with title and icon above a grid
 * of label and text-field rows. The constructor builds the header and then calls the overridable
 * initPropsPanel, to which subclasses append their own rows. setHeader sets the header, and
 * setObject copies values from a ServerInfo into the fields. The status text comes from the
 * package-private getStatus hook, so subclasses in this package can supply their own.
 */
package com.brinoro.gui.props;

import com.brinoro.base.ServerInfo;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pureit.swing.layout.AlignLayout;
import se.pureit.util.i18n.I18N;

/**
 * Displays the properties of a Server.
 */
public class ServerObjectPanel extends JPanel {

    private JPanel panel;
    private ObjectPropsHeaderPane header;
    
    private JTextField status;
    private JTextField serverType;
    private JTextField startedAt;
    private JTextField host;
    private JTextField port;
    private JTextField os;
    private JTextField jvmVendor;
    private JTextField jvmVersion;

    /**
     * One formatter shared by all instances, using the default locale's date and time style.
     */
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance();
    
    /**
     * Creates a ServerObjectPanel to display the properties of a server
     */
    public ServerObjectPanel() {
        // The constructor runs init, which calls initPropsPanel, so a subclass override runs
        // before the subclass's own field initializers.
        init();
	}
	
    private void init() {
        setLayout(new BorderLayout());
        
        // Header
        add(header = new ObjectPropsHeaderPane(), BorderLayout.NORTH);
        
        add(initPropsPanel(), BorderLayout.CENTER);
    }
    
    /**
     * Initiates the properties panel
     */
    protected JPanel initPropsPanel() {
        // Each row is added as a right-aligned label followed by its non-editable field. Labels
        // look up keys with getClass(), so a subclass passes its own class to I18N.
        panel = new JPanel(new AlignLayout());
        
        // Status
        panel.add(new JLabel(I18N.getString(getClass(), "server.status") + ":", JLabel.RIGHT));
        status = new JTextField(20);
        status.setEditable(false);
        panel.add(status);        
        
        // Type
        panel.add(new JLabel(I18N.getString(getClass(), "server.type") + ":", JLabel.RIGHT));
        serverType = new JTextField(20);
        serverType.setEditable(false);
        panel.add(serverType);        
        
        // Host
        panel.add(new JLabel(I18N.getString(getClass(), "server.host") + ":", JLabel.RIGHT));
        host = new JTextField(20);
        host.setEditable(false);
        panel.add(host);
        
        // Port
        panel.add(new JLabel(I18N.getString(getClass(), "server.port") + ":", JLabel.RIGHT));
        port = new JTextField(20);
        port.setEditable(false);
        panel.add(port);
        
        // Started
        panel.add(new JLabel(I18N.getString(getClass(), "server.started") + ":", JLabel.RIGHT));
        startedAt = new JTextField(20);
        startedAt.setEditable(false);
        panel.add(startedAt);
        
        // OS
        panel.add(new JLabel(I18N.getString(getClass(), "server.os") + ":", JLabel.RIGHT));
        os = new JTextField(20);
        os.setEditable(false);
        panel.add(os);
        
        // JVM
        panel.add(new JLabel(I18N.getString(getClass(), "jvm.vendor") + ":", JLabel.RIGHT));
        jvmVendor = new JTextField(20);
        jvmVendor.setEditable(false);
        panel.add(jvmVendor);
        panel.add(new JLabel(I18N.getString(getClass(), "jvm.version") + ":", JLabel.RIGHT));
        jvmVersion = new JTextField(20);
        jvmVersion.setEditable(false);
        panel.add(jvmVersion);	        
        
        return panel;
    }
    
    /**
     * Sets the header
     * @param headerTitle the title of the header
     * @param icon the header icon
     */
    protected void setHeader(String headerTitle, Icon icon) {
        // The header is created in init, so this works any time after construction.
        header.setTitle(headerTitle);
        header.setIcon(icon);
    }
    
    /**
     * Sets the properties to use
     * @param serverInfo the server info
     */
    public void setObject(ServerInfo serverInfo) {
        // getStatus is resolved at run time, so a subclass override supplies the text; this class
        // gives "Ok".
        status.setText(getStatus(serverInfo));
        serverType.setText(serverInfo.getServerTypeAsString());
        // The start time is taken as epoch milliseconds and formatted with the shared date format.
        startedAt.setText((dateFormat.format(new Date(serverInfo.getServerStartTime()))));
        host.setText(serverInfo.getHost() + " [" + serverInfo.getHostAdress() + "]");
        // Shown as a decimal string, for example 1099 becomes "1099".
        port.setText(Integer.toString(serverInfo.getPort()));
        
        // A missing key shows "Undefined". For example, with no os.name and an os.version of "10",
        // the OS field reads "Undefined 10".
        Properties props = serverInfo.getProperties();
        os.setText(props.getProperty("os.name", "Undefined") + " " +
        	props.getProperty("os.version", "Undefined"));
        jvmVendor.setText(props.getProperty("java.vendor", "Undefined"));
        jvmVersion.setText(props.getProperty("java.version", "Undefined"));
    }

    /**
     * Package-private so that subclasses in this package can override it;
     * ManagerObjectPanel.getStatus casts the info and can add an error message.
     */
    String getStatus(ServerInfo serverInfo) {
    	return "Ok";
    }

}
