/*
 * Shows and edits one resource of a collector: its enabled flag and alias, plus either a command
 * and script or a form of typed fields built from the resource's dynamic properties. setMonitor
 * rebuilds the form whenever a different resource is shown. apply writes the fields back into the
 * resource. test runs the resource through the session's monitor runtime against the collector
 * model set by setCollectorModel. A changed name or enabled flag also refreshes the owning tree.
 */
package com.brinoro.gui.monitor.config;

import com.brinoro.monitor.collector.CollectException;
import com.brinoro.monitor.model.CollectorModel;
import com.brinoro.monitor.properties.MonitorProperty;
import com.brinoro.monitor.resource.DynamicResource;
import com.brinoro.monitor.resource.Resource;
import com.brinoro.monitor.resource.UnixCustomCommandResource;
import com.brinoro.session.Session;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.textfield.IntegerTextField;

/**
 * Panel to change parameters of a resource node.
 */
@SuppressWarnings("serial")
class ResourceInfoPanel extends AbstractInfoPanel {
	private static final Icon RESOURCE_ICON = StdIconFactory.getIconFromCollection("MonitorResource", 2);
	private Resource resource;
	private JCheckBox enableCB;
	private JTextField nameTF;
	/**
	 * Created once and reused; setMonitor changes only its text, and each rebuild adds it to the
	 * form again.
	 */
	private final JLabel descriptionLabel = new JLabel("");
	private JTextField commandTF;
	private JTextArea scriptTA;

	ResourceInfoPanel(MonitorInfoPanel owner) {
		super(owner);
	}

	Icon getIcon() {
		return RESOURCE_ICON;
	}

	/**
	 * The same resource returns early, so reselecting a node keeps the form and any running test.
	 * Otherwise the running test is cancelled before the fields are rebuilt for the new resource.
	 */
	void setMonitor(Resource info) {
		if (resource == info) {
			return;
		}

		cancelTest();

		resource = info;
		header.setTitle(info.getName());
		descriptionLabel.setText(info.getDescription());

		removeComps();
		addComps();
	}

	/**
	 * Must be set before test runs, since the runtime executes the resource against this collector
	 * model.
	 */
	void setCollectorModel(CollectorModel collectorModel) {
		this.collectorModel = collectorModel;
	}

	@Override
	void test(StringBuilder sb) throws CollectException {
		Session.getSession().getMonitorRuntime().testExecute(collectorModel, resource, sb);
	}

	@Override
	void apply() {
		// Decided before the setters below run; after them, screen and resource would always match
		// and the tree would never refresh.
		boolean updateTree = false;

		// Has name/enable changed
		if (enableCB.isSelected() != resource.isEnabled() || !nameTF.getText().equals(resource.getAlias())) {
			updateTree = true;
		}

		// Set name/enable
		resource.setEnabled(enableCB.isSelected());
		resource.setAlias(nameTF.getText());

		// Update resource from screen
		if (resource instanceof UnixCustomCommandResource) {
			// Update custom command resource from screen
			((UnixCustomCommandResource) resource).setCommand(commandTF.getText());
			((UnixCustomCommandResource) resource).setScript(scriptTA.getText());
		} else if (resource instanceof DynamicResource) {

			// Update dynamic resources from screen
			String[] propNames = ((DynamicResource) resource).getPropertyNames();
			for (String key : propNames) {
				JTextField field = fieldMap.get(key);
				if (field != null) {
					MonitorProperty property = ((DynamicResource) resource).getProperty(key);
					String str = field.getText();
					// An empty integer field is stored as "0" rather than as an empty string, so
					// clearing such a field sets it to 0.
					if (property.getType() == MonitorProperty.PropertyType.INTEGER && str.length() == 0) {
						str = "0";
					}

					property.set(str);
				}
			}
		}

		// Update tree
		if (updateTree) {
			// The focus owner is captured before the tree update, which re-sorts and refreshes the
			// parent node's children. The focus request is queued with invokeLater so it runs
			// after pending events, returning focus to the field being edited.
			final Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

			owner.selectedNodeChanged();

			// Set focus back to same component
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					focusComponent.requestFocusInWindow();
				}
			});
		}
	}

	/**
	 * Builds the form for the current resource: enable box, description and name, then
	 * type-specific fields and test controls. Listeners are added to every editable component.
	 */
	private void addComps() {
		initPanelLayout();

		enableCB = new JCheckBox();
		enableCB.setSelected(resource.isEnabled());
		String tip = "Select to enable collector";
		addLabelAndComponent("Enable", tip, enableCB, tip, false, false);

		builder.appendSeparator("Description");
		builder.nextLine();
		builder.append(descriptionLabel, 3);

		builder.appendSeparator("Properties");

		nameTF = new JTextField(20);
		nameTF.setText(resource.getAlias());
		tip = "Resource name";
		addLabelAndComponent("Name", tip, nameTF, tip, false);

		if (resource instanceof UnixCustomCommandResource) {

			// Add custom command properties
			commandTF = new JTextField(40);
			commandTF.setText(((UnixCustomCommandResource) resource).getCommand());
			addLabelAndComponent("Command", "The unix command path", commandTF, "The unix command path", true);

			scriptTA = new JTextArea();
			scriptTA.setText(((UnixCustomCommandResource) resource).getScript());
			JScrollPane taScrollPane = new JScrollPane(scriptTA);
			taScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			taScrollPane.setPreferredSize(new Dimension(150, 120));
			addLabelAndComponent("Script", "The script to parse and set result", taScrollPane, "The script to parse and set result", true);

			builder.nextLine();

			addListeners(commandTF);
			addListeners(scriptTA);
		} else if (resource instanceof DynamicResource) {

			// Add dynamic available properties
			String[] propNames = ((DynamicResource) resource).getPropertyNames();
			for (String key : propNames) {
				MonitorProperty property = ((DynamicResource) resource).getProperty(key);

				JTextField tf;
				// Field type follows the property type: hidden strings use a password field,
				// integers an 8-column IntegerTextField, and all others a 40-column text field.
				if (property.getType() == MonitorProperty.PropertyType.STRING_HIDDEN) {
					tf = new JPasswordField(20);
				} else if (property.getType() == MonitorProperty.PropertyType.INTEGER) {
					tf = new IntegerTextField(8);
				} else {
					tf = new JTextField(40);
				}

				tf.setText(property.getStringValue());

				addListeners(tf);
				// Stored under the property name so apply can look the field up by the same key.
				fieldMap.put(key, tf);

				addLabelAndComponent(key, property.getDescription(), tf, property.getDescription(), false);
			}

			builder.nextLine();
		}

		addListeners(enableCB);
		addListeners(nameTF);

		builder.appendSeparator("Test");

		// Add test components
		addTestComps(14);

		// Revalidate component panel
		compPanel.revalidate();
	}
}
