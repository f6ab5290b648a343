/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a card layout panel whose cards are added, shown and looked up by name.
 */
package se.pureit.swing.layout;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class CardPanel extends JPanel {
    private final Map<String, Component> cards = new HashMap<>();

    public CardPanel() {
        super(new CardLayout());
    }

    /** Records the card under its name, given as the constraint of add(Component, String). */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        cards.put((String) constraints, comp);
    }

    public void showCard(String name) {
        ((CardLayout) getLayout()).show(this, name);
    }

    /** @return the card with the name, or null */
    public Component getCard(String name) {
        return cards.get(name);
    }
}
