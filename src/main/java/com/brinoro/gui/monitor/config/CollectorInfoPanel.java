/*
 * Builds the form for one collector model: an enable flag, host address, alias, proxy choice, one
 * text field per model property, and the Test section from the base class. setCollectorModel
 * rebuilds the whole form whenever a different model is set. Every edit calls apply, which writes
 * all field values back into the model and asks the owner to refresh the selected node when the
 * enable flag, host or alias has changed. The proxy choices are "None" followed by the manager
 * names from the session's manager proxy, and "None" is stored in the model as an empty string.
 */
package com.brinoro.gui.monitor.config;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.session.Session;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.textfield.IntegerTextField;

/**
 * Monitor Collector Info Panel
 * 
 */
@SuppressWarnings("serial")
class CollectorInfoPanel extends AbstractInfoPanel {
	
	private static final Icon COLLECTOR_ICON = 
		StdIconFactory.getIconFromCollection("MonitorCollector", 2);
	private static final String NO_PROXY = "None";
	private JCheckBox enableCB;
	private JTextField hostTF, aliasTF;
	private JComboBox proxyCB;
	private String[] proxyItems;

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	CollectorInfoPanel(MonitorInfoPanel owner) {
		super(owner);
	}
	
	@Override
	Icon getIcon() {
		return COLLECTOR_ICON;
	}
	
	/**
	 * The same instance is ignored, so selecting it again does not rebuild the form. A running
	 * test is cancelled before the swap. proxyItems must be fetched before addComps, because
	 * createDefaultComps builds the combo from it. The model must not be null, since its name is
	 * read at once.
	 */
	void setCollectorModel(CollectorModel collectorModel) {
		if (this.collectorModel == collectorModel)
			return;
		cancelTest();
		this.collectorModel = collectorModel;
		header.setTitle(collectorModel.getName());
		removeComps();
		proxyItems = getProxyItems();
		addComps();
	}
	
	@Override
	void test(StringBuilder sb) throws CollectException {
		Session.getSession().getMonitorRuntime().testExecute(collectorModel, null, sb);
	}
	
	@Override
	void apply() {
		// The change check runs before the setters, because afterwards the model and the fields
		// always match.
		boolean updateTree = false;
		if (enableCB.isSelected() != collectorModel.isEnabled() ||
				!hostTF.getText().equals(collectorModel.getHost()) ||
				!aliasTF.getText().equals(collectorModel.getAlias()))
			updateTree = true;
		collectorModel.setEnabled(enableCB.isSelected());
		collectorModel.setHost(hostTF.getText());
		collectorModel.setAlias(aliasTF.getText());
		String selectedProxy = (String)proxyCB.getSelectedItem();
		if (NO_PROXY.equals(selectedProxy))
			selectedProxy = "";
		collectorModel.setProxy(selectedProxy);
		
		// Only properties that have a field in fieldMap are written. An empty INTEGER field is
		// stored as "0"; for example, clearing a port field sets that property to "0".
		String[] propNames = collectorModel.getPropertyNames();
		for (String key : propNames) {
			JTextField field = fieldMap.get(key);
			if (field != null) {
				MonitorProperty property = collectorModel.getProperty(key);
				String str = field.getText();
				if (property.getType() == MonitorProperty.PropertyType.INTEGER && str.length() == 0)
					str = "0";
				property.set(str);
			}
		}
		
		if (updateTree) {
			// The focus owner is captured before the owner refreshes the node, then restored later
			// on the event thread, so typing in a field can continue after selectedNodeChanged.
			final Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			owner.selectedNodeChanged();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					focusComponent.requestFocusInWindow();
				}
			});
		}
	}
    
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void addComps() {
		// The enable row passes incLine false because it is the first row. The Test section comes
		// last, with a 7-row result area.
		initPanelLayout();
        createDefaultComps();
        // Values are set before addDefaultComps and addPropertyComps register listeners, so
        // filling the form does not trigger apply.
        enableCB.setSelected(collectorModel.isEnabled());
		String tip = "Select to enable collector";
        addLabelAndComponent("Enable", tip, enableCB, tip, false, false);
        builder.appendSeparator("Remote Host");
        addDefaultComps();
        builder.appendSeparator("Properties");
        addPropertyComps();
        builder.appendSeparator("Test");
        addTestComps(7);
	}
	
	private void createDefaultComps() {
		enableCB = new JCheckBox();
        hostTF= new JTextField(20);
        aliasTF = new JTextField(20);
        proxyCB = new JComboBox(proxyItems);
	}
	
    private void addDefaultComps() {
		hostTF.setText(collectorModel.getHost());
		String tip = "Remote Host Address (name or IP address)";
        addLabelAndComponent("Address", tip, hostTF, tip, false);
		aliasTF.setText(collectorModel.getAlias());
		tip = "Host Alias (symbolic name or description)";
        addLabelAndComponent("Alias", tip, aliasTF, tip, false);
		setProxy();
		tip = "Proxy Host (Worker Manager)";
        addLabelAndComponent("Proxy", tip, proxyCB, tip, false);

        // Listeners
        addListeners(enableCB);
        addListeners(hostTF);
        addListeners(aliasTF);
        addListeners(proxyCB);
	}
    
    /**
     * Maps the model's proxy to a combo item. An empty or null proxy selects None. A name that is
     * not in the list prints a warning, selects None and resets the model's proxy to "".
     */
    private void setProxy() {
		String proxy = collectorModel.getProxy();
		if (proxy == null || proxy.length() == 0)
			proxy = NO_PROXY;
		else {
			boolean found = false;
			ComboBoxModel cModel = proxyCB.getModel();
			for (int i=0; i<cModel.getSize(); i++) {
				if (proxy.equals(cModel.getElementAt(i))) {
					found = true;
					break;
				}
			}
			if (!found) {
				System.out.println("Warning: an unknown proxy/manager specified: "+proxy+" (None will be used)");
				proxy = NO_PROXY;
				collectorModel.setProxy("");
			}
		}
		proxyCB.setSelectedItem(proxy);
    }
	
	/**
	 * The field type follows the property type: a password field for hidden strings, an 8-column
	 * IntegerTextField for integers, and otherwise a 20-column text field. Each field is filled
	 * before its listeners are added and is registered in fieldMap under its property name, so
	 * apply can find it.
	 */
	private void addPropertyComps() {
		String[] propNames = collectorModel.getPropertyNames();
		for (String key : propNames) {
			MonitorProperty property = collectorModel.getProperty(key);
			JTextField tf;
			if (property.getType() == MonitorProperty.PropertyType.STRING_HIDDEN)
				tf = new JPasswordField(20);
			else if (property.getType() == MonitorProperty.PropertyType.INTEGER)
				tf = new IntegerTextField(8);
			else
				tf = new JTextField(20);
			tf.setText(property.getStringValue());
			addListeners(tf);
			fieldMap.put(key, tf);
			addLabelAndComponent(property.getLabel(),
					property.getDescription(),
						tf, property.getDescription(), false);
		}
		// Revalidates and repaints so the rebuilt rows are laid out and painted.
		compPanel.revalidate();
		compPanel.repaint();
	}
	
	/**
	 * None always comes first. If the session returns null managers, None is the only choice.
	 */
	private String[] getProxyItems() {
		List<String> itemList = new ArrayList<String>();
		itemList.add(NO_PROXY);
		String[] managers = Session.getSession().getManagerProxy().getManagers();
		if (managers != null) 
			itemList.addAll(Arrays.asList(managers));
		return itemList.toArray(new String[itemList.size()]);
	}

}
