/*
 * Builds a preferences editor with a tree of section names on the left and a card panel on the
 * right, where each card holds the panes of one section. The bit flags given to the constructor
 * decide which optional sections exist, and the same tests are made when building both the cards
 * and the tree. Tree node names equal card names, so selecting a node shows the card of that name,
 * and the info card is shown when nothing is selected. initProps and applyProps walk the card
 * hierarchy recursively to reach every AbstractPropsPane. showInFrame builds an OK/Apply/Cancel
 * frame around this panel on first use and reloads the pane values each time it is shown.
 */
package com.brinoro.gui.properties;

import com.brinoro.gui.BrinoRo;
import com.brinoro.gui.properties.panes.AbstractPropsPane;
import com.brinoro.gui.properties.panes.AutoUpdateProps;
import com.brinoro.gui.properties.panes.BrowserProps;
import com.brinoro.gui.properties.panes.DebugDestinationProps;
import com.brinoro.gui.properties.panes.ExportCSVProps;
import com.brinoro.gui.properties.panes.InfoPropsPane;
import com.brinoro.gui.properties.panes.LookAndFeelProps;
import com.brinoro.gui.properties.panes.MaxTimeSlotsProps;
import com.brinoro.gui.properties.panes.ResultProps;
import com.brinoro.gui.properties.panes.WorkerCountBytesProps;
import com.brinoro.gui.properties.panes.WorkerLogProps;
import com.brinoro.gui.properties.panes.WorkerPersistenceProps;
import com.brinoro.gui.properties.panes.WorkerShowThreadsProps;
import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.layout.CardPanel;
import se.pureit.swing.layout.VerticalLayout;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

/**
 * PropsPanel
 */
public class PropertiesPanel extends JPanel {

  /**
   * Created lazily by the first showInFrame call and reused after that; closing only hides it.
   */
  private JFrame propsFrame;

  private JTree tree;
  private CardPanel cards;

  /**
   * These section names are both card keys and tree node labels, and they must match for
   * showSelectedNode to find a card.
   */
  private final static String EMPTY = "empty";
  private final static String APPEARANCE = "General";
  private final static String DEBUG = "Debug";
  private final static String EXPORT = "Export";
  private final static String WORKER = "Workers";
  private final static String RESULT = "Result";

  /**
   * Bit flags combined with OR into the constructor's type argument; only TABLE_EXPORT,
   * WORKER_PROPS and PRES_PROPS are tested, so the General and Debug sections appear for any
   * value.
   */
  public final static int GENERAL = 0x0001;
  public final static int TABLE_EXPORT = 0x0002;
  public final static int AUTO_UPDATE = 0x0004;
  public final static int WORKER_PROPS = 0x0008;
  public final static int PRES_PROPS = 0x0010;

  // client properties
  private boolean doCountBytes;

  public PropertiesPanel() {
    // All five flags are set, so every optional section is shown.
    this(GENERAL | TABLE_EXPORT | AUTO_UPDATE | WORKER_PROPS | PRES_PROPS);
  }

  /**
   * Use the type parameter to specify which optional panes you want to show
   *
   * @param type
   */
  public PropertiesPanel(int type) {

    // Registered before init so that look-and-feel switches reach this panel and its children.
    UIManager.addPropertyChangeListener(new UISwitchListener(this));

    init(type);
  }

  /**
   * Plain flag stored on the panel; this class reads or writes it only through these accessors.
   */
  public boolean isCountBytesSelected() {
    return this.doCountBytes;
  }

  public void setCountBytesSelected(boolean bool) {
    this.doCountBytes = bool;
  }


  private void init(int type) {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // Must run before the scroll pane is built and before cards is added and shown below.
    initPanes(type);
    initTree(type);
    JScrollPane scrollPane = new JScrollPane(tree);

    // Adds 25 pixels to the tree's preferred width and keeps its height; for example, a tree 120
    // wide gives a scroll pane 145 wide.
    Dimension d = new Dimension(tree.getPreferredSize().width + 25, tree.getPreferredSize().height);
    scrollPane.setPreferredSize(d);

    add(scrollPane, BorderLayout.WEST);
    add(cards, BorderLayout.CENTER);

    // No tree node is selected yet, so the info card is shown first.
    cards.showCard(EMPTY);
  }

  private void initPanes(int type) {
    cards = new CardPanel();
    cards.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    // Shown whenever the selection is empty.
    cards.add(new InfoPropsPane(EMPTY), EMPTY);

    AbstractPropsPane panes[];

    panes = new AbstractPropsPane[]{
      new LookAndFeelProps(),
      new BrowserProps(),
      new AutoUpdateProps(),
      new MaxTimeSlotsProps()
    };
    // layoutBottom is false in every call here, so each section stacks its panes with
    // VerticalLayout.
    addCard(panes, APPEARANCE, false);

    panes = new AbstractPropsPane[]{
      new DebugDestinationProps()
    };
    addCard(panes, DEBUG, false);


    // Each optional section is added only when its bit is set; buildTree tests the same bits, so
    // each tree node has a matching card.
    if ((type & TABLE_EXPORT) != 0) {
      panes = new AbstractPropsPane[]{
        new ExportCSVProps()
      };
      addCard(panes, EXPORT, false);
    }

    if ((type & WORKER_PROPS) != 0) {
      panes = new AbstractPropsPane[]{
        new WorkerShowThreadsProps(this),
        new WorkerCountBytesProps(this),
        new WorkerLogProps(),
        new WorkerPersistenceProps()
      };
      addCard(panes, WORKER, false);
    }

    if ((type & PRES_PROPS) != 0) {
      panes = new AbstractPropsPane[]{
        new ResultProps(this)
      };
      addCard(panes, RESULT, false);
    }
  }

  /**
   * Wraps all panes of one section in a single panel and registers that panel as one card under
   * name.
   */
  private void addCard(AbstractPropsPane[] panes, String name, boolean layoutBottom) {

    JPanel panel;
    if (!layoutBottom) {
      panel = new JPanel(new VerticalLayout(2, 3, 1));
    } else {
      panel = new JPanel(new BorderLayout());
    }

    for (int i = 0; i < panes.length; i++) {
      panel.add(panes[i]);
    }

    cards.add(panel, name);
  }

  private void initTree(int type) {
    // The root is hidden by setRootVisible(false), so its label never shows and the sections
    // appear as top-level entries.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
    buildTree(root, type);

    this.tree = new JTree(root);
    // A client property read by the Metal look and feel to draw angled connector lines.
    this.tree.putClientProperty("JTree.lineStyle", "Angled");

    // fix the renderer
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    // A transparent renderer with no icons, so only the section labels are drawn over the tree
    // background.
    renderer.setOpaque(false);
    renderer.setBackground(null);
    renderer.setBackgroundNonSelectionColor(null);
    renderer.setLeafIcon(null);
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);
    tree.setCellRenderer(renderer);

    tree.setEditable(false);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);

    TreeSelectionModel selectModel = tree.getSelectionModel();
    // Single selection means at most one path reaches showSelectedNode.
    selectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    selectModel.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // Fires on deselection too; getSelectedNode then returns null and the info card is shown.
        showSelectedNode();
      }
    });

    PureSwingUtil.expandTree(tree, root);
  }

  /**
   * Adds nodes in the same order and under the same flag tests as initPanes.
   */
  private void buildTree(DefaultMutableTreeNode root, int type) {
    PropsPaneNode node;

    node = new PropsPaneNode(APPEARANCE);
    root.add(node);

    node = new PropsPaneNode(DEBUG);
    root.add(node);

    if ((type & TABLE_EXPORT) != 0) {
      node = new PropsPaneNode(EXPORT);
      root.add(node);
    }

    if ((type & WORKER_PROPS) != 0) {
      node = new PropsPaneNode(WORKER);
      root.add(node);
    }

    if ((type & PRES_PROPS) != 0) {
      node = new PropsPaneNode(RESULT);
      root.add(node);
    }
  }

  /**
   * Only direct children of the card are reached; addCard places the panes there. Nodes made by
   * buildTree carry null client data.
   */
  private void setClientData(Component component, PropsPaneNode node) {
    if (component instanceof Container) {
      Component comps[] = ((Container) component).getComponents();
      for (int i = 0; i < comps.length; i++) {
        if (comps[i] instanceof AbstractPropsPane) {
          ((AbstractPropsPane) comps[i]).setClientData(node.getClientData());
        }
      }
    }
  }

  /**
   * Loads the Swing properties from the property objects
   */
  public void initProps() {
    // Starts at the card panel, so the panes of every card reload, whether or not that card is
    // visible.
    this.initProps(cards);
  }

  /**
   * A pane handles itself and its children are not visited; any other container is searched
   * further.
   */
  private void initProps(Object target) {
    if (target instanceof AbstractPropsPane) {
      ((AbstractPropsPane) target).initProps();
    } else if (target instanceof Container) {
      Component comps[] = ((Container) target).getComponents();
      for (int i = 0; i < comps.length; i++) {
        initProps(comps[i]);
      }
    }
  }


  /**
   * Applies all the Swing properties to the property objects
   */
  public boolean applyProps() {
    // Counts the panes whose applyProps returned false; for example, two vetoing panes give 2, and
    // the method returns false.
    int vetoPanes = applyProps(cards, 0);
    return (vetoPanes == 0);
  }

  /**
   * The running count is passed down through the recursion and returned, so the walk goes on past
   * a veto and every pane still gets its apply call.
   */
  private int applyProps(Object target, int vetoPanes) {

    if (target instanceof AbstractPropsPane) {
      boolean applied = ((AbstractPropsPane) target).applyProps();
      if (!applied) {
        vetoPanes++;
      }
    } else if (target instanceof Container) {
      Component comps[] = ((Container) target).getComponents();
      for (int i = 0; i < comps.length; i++) {
        vetoPanes = applyProps(comps[i], vetoPanes);
      }
    }

    return vetoPanes;
  }

  private void showSelectedNode() {
    if (getSelectedNode() != null) {
      String nodeName = getSelectedNode().getName();
      // card is null when no card has this name; client data is then skipped, but showCard is
      // still called.
      Component card = cards.getCard(nodeName);
      if (card != null) {
        setClientData(card, getSelectedNode());
      }
      cards.showCard(nodeName);
    } else {
      cards.showCard(EMPTY);
    }
  }

  /**
   * Every node added by buildTree is a PropsPaneNode, which the cast depends on.
   */
  private PropsPaneNode getSelectedNode() {
    TreePath selPath = tree.getSelectionPath();
    if (selPath != null) {
      return (PropsPaneNode) selPath.getLastPathComponent();
    }
    return null;
  }

  public void showInFrame() {

    if (propsFrame == null) {
      // create the properties frame
      String title = System.getProperty("application.title", "application.title") + " - " + I18N.getString(BrinoRo.class, "properties");
      propsFrame = new JFrame(title);
      ImageIcon icon = (ImageIcon) StdIconFactory.getIcon("Preferences");
      if (icon != null) {
        propsFrame.setIconImage(icon.getImage());
      }

      propsFrame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window does not apply pane edits, but it still notifies the user
          // properties of a change.
          Session.getSession().getUserProps().propertiesChanged();
          propsFrame.setVisible(false);
        }
      });

      Container cont = propsFrame.getContentPane();
      // The content pane also follows look-and-feel switches, so the buttons and separator outside
      // this panel update.
      UIManager.addPropertyChangeListener(new UISwitchListener((JComponent) cont));

      cont.add(this, BorderLayout.CENTER);

      JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

      // create the OkButton
      JButton okButt = new JButton(I18N.getString(BrinoRo.class, "ok"));
      okButt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The frame stays open if any pane vetoes; worker properties are applied and the change
          // is announced only when every pane applied.
          boolean allApplied = applyProps();
          if (allApplied) {
            Session.getSession().applyWorkerProperties();
            Session.getSession().getUserProps().propertiesChanged();
            propsFrame.setVisible(false);
          }
        }
      });
      flow.add(okButt);

      // create the Apply button
      JButton applyButt = new JButton(I18N.getString(BrinoRo.class, "apply"));
      // Same steps as OK, but the frame stays open.
      applyButt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean allApplied = applyProps();
          if (allApplied) {
            Session.getSession().applyWorkerProperties();
            Session.getSession().getUserProps().propertiesChanged();
          }
        }
      });
      flow.add(applyButt);

      // create the cancel button
      JButton cancelButt = new JButton(I18N.getString(BrinoRo.class, "cancel"));
      cancelButt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Hides without applying; the discarded edits are overwritten when the next showInFrame
          // calls initProps.
          propsFrame.setVisible(false);
        }
      });
      flow.add(cancelButt);

      JPanel controlsPanel = new JPanel(new BorderLayout());
      controlsPanel.add(Box.createRigidArea(new Dimension(0, 5)), BorderLayout.NORTH);
      controlsPanel.add(new JSeparator(), BorderLayout.CENTER);
      controlsPanel.add(flow, BorderLayout.SOUTH);
      cont.add(controlsPanel, BorderLayout.SOUTH);

      // The frame is sized only once, when it is first created.
      propsFrame.pack();
    }

    // initialize
    this.initProps();

    // Restores the frame if it was iconified before showing it.
    propsFrame.setState(Frame.NORMAL);
    propsFrame.setVisible(true);
  }
}
