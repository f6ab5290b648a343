/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: builds menu bars and tool bars from the action manager's definition.
 *
 * Definition format (element ids are command ids; labels come from the bundle of this package,
 * key = id, tool tip key = id + ".tooltip"; icon = a StdIconFactory icon name):
 *   <actions>
 *     <menubar id="..."> <menu id="..."> <item id="..." icon="..."/> <separator/> <menu .../> </menu> </menubar>
 *     <toolbar id="..."> <item id="..." icon="..."/> <separator/> </toolbar>
 *   </actions>
 */
package se.pureit.swing.xmlactions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

public class UIFactory {
    private final ActionManager manager;

    UIFactory(ActionManager manager) {
        this.manager = manager;
    }

    /** @return the menu bar with the id, or null if the definition has none */
    public JMenuBar createMenuBar(String id) {
        Element def = find("menubar", id);
        if (def == null) {
            return null;
        }
        JMenuBar bar = new JMenuBar();
        for (Element child : children(def)) {
            bar.add(createMenu(child));
        }
        return bar;
    }

    /** @return the tool bar (a JToolBar) with the id, or null if the definition has none */
    public JComponent createToolBar(String id) {
        Element def = find("toolbar", id);
        if (def == null) {
            return null;
        }
        JToolBar bar = new JToolBar();
        for (Element child : children(def)) {
            if (child.getTagName().equals("separator")) {
                bar.addSeparator();
            } else {
                String itemId = child.getAttribute("id");
                JButton button = new JButton(text(itemId));
                String tip = I18N.getString(ActionManager.class, itemId + ".tooltip");
                button.setToolTipText(tip != null ? tip : text(itemId));
                setIcon(button, child);
                button.setFocusable(false);
                manager.bind(itemId, button);
                bar.add(button);
            }
        }
        return bar;
    }

    private JMenu createMenu(Element def) {
        JMenu menu = new JMenu(text(def.getAttribute("id")));
        manager.addMenu(def.getAttribute("id"), menu);
        for (Element child : children(def)) {
            if (child.getTagName().equals("separator")) {
                menu.addSeparator();
            } else if (child.getTagName().equals("menu")) {
                menu.add(createMenu(child));
            } else {
                JMenuItem item = new JMenuItem(text(child.getAttribute("id")));
                setIcon(item, child);
                manager.bind(child.getAttribute("id"), item);
                menu.add(item);
            }
        }
        return menu;
    }

    private static void setIcon(AbstractButton button, Element def) {
        if (def.hasAttribute("icon")) {
            button.setIcon(StdIconFactory.getIconFromCollection(def.getAttribute("icon")));
        }
    }

    private static String text(String id) {
        String text = I18N.getString(ActionManager.class, id);
        return text != null ? text : id;
    }

    private Element find(String tag, String id) {
        if (manager.getDefinition() == null) {
            return null;
        }
        NodeList list = manager.getDefinition().getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute("id").equals(id)) {
                return (Element) list.item(i);
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
