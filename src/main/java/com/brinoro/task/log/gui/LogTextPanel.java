package com.brinoro.task.log.gui;

import com.brinoro.task.log.LogRecord;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.pureit.swing.filechooser.PureFileChooser;
import se.pureit.util.i18n.I18N;

/**
 * Shows log records as text, one line a record. The attributes of a record are, by index, its
 * thread name (0), logger id (1), level (2) and time (3); the attribute filter chooses the ones
 * shown beside the message, the data filters keep only the records whose attribute has a value.
 */
public class LogTextPanel extends JPanel {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /** The attributes in the order they are shown: time, level, thread name, logger id. */
    private static final int[] SHOWN_ORDER = { 3, 2, 0, 1 };

    private final JTextArea textArea = new JTextArea(20, 80);
    private LogRecord[] records;
    private boolean automaticRender = true;
    private boolean[] shown = { true, true, true, true };
    private final Map<Integer, String> dataFilters = new HashMap<Integer, String>();
    private String searchText;
    private PureFileChooser fileChooser;

    public LogTextPanel() {
        super(new BorderLayout());
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    /**
     * @param automaticRender true to render as soon as records are set; else renderAll does it
     */
    public void setAutomaicRender(boolean automaticRender) {
        this.automaticRender = automaticRender;
    }

    public void setLogRecords(LogRecord[] records) {
        this.records = records;
        if (automaticRender) {
            renderAll();
        }
    }

    /** Drops the records and the text. */
    public void clear() {
        records = null;
        textArea.setText("");
    }

    /** Chooses which of thread name, logger id, level and time are shown. */
    public void setAttributeFilter(boolean thread, boolean id, boolean level, boolean time) {
        shown = new boolean[] { thread, id, level, time };
    }

    /** Shows only the records whose attribute (0 thread name, 1 logger id) equals the value. */
    public void setDataFilter(int attribute, String value) {
        dataFilters.put(attribute, value);
    }

    public void clearDataFilters() {
        dataFilters.clear();
    }

    /** Renders every record that passes the data filters. */
    public void renderAll() {
        StringBuilder buf = new StringBuilder();
        if (records != null) {
            for (LogRecord record : records) {
                String[] attributes = { record.getThreadName(), record.getId(), getLevelName(record.getLevel()),
                        TIME_FORMAT.format(new Date(record.getTimeStamp())) };
                if (passes(attributes)) {
                    for (int i : SHOWN_ORDER) {
                        if (shown[i]) {
                            buf.append(attributes[i]).append(' ');
                        }
                    }
                    buf.append(record.getMessage()).append('\n');
                }
            }
        }
        textArea.setText(buf.toString());
        textArea.setCaretPosition(0);
    }

    /**
     * Asks for a text and selects its next occurrence after the caret, from the top once the end is
     * reached.
     */
    public void findText() {
        String text = (String) JOptionPane.showInputDialog(this, getText("find.message"), getText("find.title"),
                JOptionPane.QUESTION_MESSAGE, null, null, searchText);
        if (text == null || text.length() == 0) {
            return;
        }
        searchText = text;
        String content = textArea.getText();
        int pos = content.indexOf(text, textArea.getSelectionEnd());
        if (pos < 0) {
            pos = content.indexOf(text);
        }
        if (pos < 0) {
            JOptionPane.showMessageDialog(this, I18N.getString(LogTextPanel.class, "find.notFound",
                    new Object[] { text }), getText("find.title"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            textArea.requestFocusInWindow();
            textArea.select(pos, pos + text.length());
        }
    }

    /** Writes the shown text to a file the user chooses. */
    public void saveToFile() {
        if (fileChooser == null) {
            fileChooser = new PureFileChooser();
        }
        File file = fileChooser.getSaveFile(this);
        if (file != null) {
            try (Writer out = new FileWriter(file)) {
                out.write(textArea.getText());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), getText("saveError"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private boolean passes(String[] attributes) {
        for (Map.Entry<Integer, String> filter : dataFilters.entrySet()) {
            if (!filter.getValue().equals(attributes[filter.getKey()])) {
                return false;
            }
        }
        return true;
    }

    /** @return the name of the level at or below the value: DEBUG, INFO, WARN, ERROR or FATAL */
    private static String getLevelName(int level) {
        String[] names = { "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
        int i = Math.max(0, Math.min(names.length - 1, level / 10000 - 1));
        return names[i];
    }

    private static String getText(String key) {
        return I18N.getString(LogTextPanel.class, key);
    }
}
