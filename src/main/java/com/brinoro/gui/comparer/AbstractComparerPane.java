/*
 * Provides a panel base whose center uses a CardLayout to switch between a blank card and the data
 * view supplied by a subclass. It starts on the blank card. It also exposes a shared midnight,
 * January 1, 1970 date.
 */
package com.brinoro.gui.comparer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractComparerPane extends JPanel {
  private static final String EMPTY = "empty";
  private static final String DATA = "data";
  private static final Calendar calendar;
  private final JPanel dataPanel;
  private CardLayout dataPanelCards;

  static {
    // Uses the default time zone, so the value is local midnight and may not match epoch zero in
    // UTC.
    calendar = Calendar.getInstance();
    calendar.set(1970, 0, 1, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
  }

  protected AbstractComparerPane() {
    setLayout(new BorderLayout());
    add(dataPanel = createDataPanel(), BorderLayout.CENTER);
    showEmpty();
  }

  /**
   * Called from this class's constructor, before the subclass constructor body runs, so subclass
   * fields are not yet assigned.
   */
  protected abstract JComponent createDataPane();

  public void showEmpty() {
    dataPanelCards.show(dataPanel, EMPTY);
  }

  public void showData() {
    dataPanelCards.show(dataPanel, DATA);
  }

  /**
   * Calendar.getTime returns a new Date on each call, so callers cannot change the shared calendar
   * through it.
   */
  protected static Date getDate1970() {
    return calendar.getTime();
  }

  private JPanel createDataPanel() {
    // Must be assigned before the constructor's showEmpty call uses it.
    dataPanelCards = new CardLayout();
    JPanel panel = new JPanel(dataPanelCards);

    JPanel emptyPanel = new JPanel();
    panel.add(EMPTY, emptyPanel);
    panel.add(DATA, createDataPane());

    return panel;
  }
}
