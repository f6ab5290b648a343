/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: picks a date and a time of day.
 */
package se.pureit.swing.calendar;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class CalendarPanel extends JPanel {
    private final SpinnerDateModel model = new SpinnerDateModel();

    /** Starts at the current date and time. */
    public CalendarPanel() {
        super(new BorderLayout());
        JSpinner spinner = new JSpinner(model);
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm:ss"));
        add(spinner, BorderLayout.CENTER);
    }

    public Date getSelectedDate() {
        return model.getDate();
    }
}
