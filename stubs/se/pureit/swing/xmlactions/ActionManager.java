/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: binds the menu items and tool bar buttons that UIFactory builds from the
 * definition <name>.xml (next to this class) to the action commands registered under their ids.
 */
package se.pureit.swing.xmlactions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import se.pureit.swing.util.ActionCommand;

public class ActionManager {
    /** getJComponent type of a menu. */
    public static final int MENU = 2;

    private final Document definition;
    private final UIFactory uiFactory = new UIFactory(this);
    private final Map<String, ActionCommand> staticCommands = new HashMap<>();
    private final Map<String, List<ActionCommand>> contextCommands = new HashMap<>();
    private final Map<String, List<AbstractButton>> items = new HashMap<>();
    private final Map<String, JMenu> menus = new HashMap<>();
    private JComponent currentContext;

    /**
     * @param name the name of the definition resource, name + ".xml"; without one no menus or
     *        tool bars are built
     */
    public ActionManager(String name) {
        Document doc = null;
        try (InputStream in = ActionManager.class.getResourceAsStream(name + ".xml")) {
            if (in != null) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read action definition " + name + ".xml", e);
        }
        definition = doc;
    }

    public UIFactory getUIFactory() {
        return uiFactory;
    }

    /** Binds the command to its id whatever the context. */
    public void addStaticActionCommand(ActionCommand command) {
        staticCommands.put(command.getId(), command);
        listen(command);
    }

    /** Adds a command that serves its id while its owner is the current context. */
    public void addActionCommand(ActionCommand command) {
        contextCommands.computeIfAbsent(command.getId(), k -> new ArrayList<>()).add(command);
        listen(command);
    }

    public void setCurrentContext(JComponent context) {
        currentContext = context;
        for (String id : items.keySet()) {
            refresh(id);
        }
    }

    /**
     * @return the built component of the type (MENU) with the id, or null
     */
    public JComponent getJComponent(int type, String id) {
        return type == MENU ? menus.get(id) : null;
    }

    Document getDefinition() {
        return definition;
    }

    void addMenu(String id, JMenu menu) {
        menus.put(id, menu);
    }

    /** Makes the item run, and follow the state of, the command with the id. */
    void bind(final String id, AbstractButton item) {
        items.computeIfAbsent(id, k -> new ArrayList<>()).add(item);
        item.addActionListener(e -> {
            ActionCommand command = getCommand(id);
            if (command != null && command.isEnabled()) {
                command.execute();
            }
        });
        refresh(id);
    }

    private void listen(final ActionCommand command) {
        command.addChangeListener(e -> refresh(command.getId()));
        refresh(command.getId());
    }

    private ActionCommand getCommand(String id) {
        ActionCommand command = staticCommands.get(id);
        if (command == null && contextCommands.containsKey(id)) {
            for (ActionCommand c : contextCommands.get(id)) {
                if (c.getOwner() == currentContext) {
                    command = c;
                }
            }
        }
        return command;
    }

    private void refresh(String id) {
        if (items.containsKey(id)) {
            ActionCommand command = getCommand(id);
            for (AbstractButton item : items.get(id)) {
                item.setEnabled(command != null && command.isEnabled());
            }
        }
    }
}
