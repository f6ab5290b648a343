/*
 * Builds the environment check panel against the session's shared user properties and changes one
 * control. It then calls apply and reads the worker log level or size back from those properties.
 */
package com.brinoro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brinoro.session.Session;
import com.brinoro.session.UserProperties;

import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.pureit.swing.textfield.IntegerTextField;
import se.pureit.util.i18n.I18N;

/**
 * The environment check before a start applies what the user sets in it when OK is pressed.
 */
class EnvCheckPanelTest {
    private final UserProperties props = Session.getSession().getUserProps();
    private int level;
    private int size;

    /**
     * The properties belong to the session singleton, so the log level and size are saved before
     * each test and written back after it; a value set here then cannot carry over into other
     * tests.
     */
    @BeforeEach
    void keepTheWorkerLogSettings() {
        Session.getSession().initProxies();
        level = props.getWorkerLogLevel();
        size = props.getWorkerLogSize();
    }

    @AfterEach
    void restoreTheWorkerLogSettings() {
        props.setWorkerLogLevel(level);
        props.setWorkerLogSize(size);
    }

    @Test
    void checkingTheWorkerLogTurnsItOnAgain() {
        // With the level at Integer.MAX_VALUE the panel opens with the worker log box cleared;
        // checking it and applying must store a level of 40000.
        props.setWorkerLogLevel(Integer.MAX_VALUE);
        EnvCheckPanel panel = new EnvCheckPanel();
        JCheckBox log = find(panel, JCheckBox.class, "properties.ignoreWorkerLog.info");
        assertFalse(log.isSelected());

        log.setSelected(true);
        panel.apply();
        assertEquals(40000, props.getWorkerLogLevel().intValue());
    }

    @Test
    void anEmptyWorkerLogSizeIsAppliedAsZero() {
        props.setWorkerLogSize(1000);
        EnvCheckPanel panel = new EnvCheckPanel();
        // The size starts at 1000; clearing its field and applying must store 0 rather than keep
        // the old value.
        find(panel, IntegerTextField.class, "properties.ignoreWorkerLogSize.info").setText("");

        panel.apply();
        assertEquals(0, props.getWorkerLogSize().intValue());
    }

    /** @return the component of the type whose tool tip is the text of the key */
    private static <T extends JComponent> T find(Container c, Class<T> type, String key) {
        // The tool tip is looked up through I18N for EnvCheckPanel, so the match follows the shown
        // language; get throws NoSuchElementException when no component of the type carries that
        // tip.
        String tip = I18N.getString(EnvCheckPanel.class, key);
        return ConsoleJobsTest.components(c, type).stream().filter(t -> tip.equals(t.getToolTipText()))
                .findFirst().get();
    }
}
