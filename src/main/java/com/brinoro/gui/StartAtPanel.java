/*
 * Lets the user choose a date and time at which a test starts by itself. A modal dialog, built
 * once and reused, holds a calendar and Start, Stop and Cancel buttons. Start checks the delay and
 * arms a one-shot timer that later runs the given action; Stop cancels the timer. Every button
 * closes the dialog and tells the owner that the timer state may have changed.
 */
package com.brinoro.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;
import javax.swing.UIManager;

import se.pureit.swing.calendar.CalendarPanel;
import se.pureit.swing.plaf.UISwitchListener;
import se.pureit.swing.util.ActionCommand;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.util.i18n.I18N;

public class StartAtPanel extends JPanel implements ActionListener
{
    /**
     * Created on the first showInDialog call and reused afterwards; disposing it hides it but
     * keeps it for the next call.
     */
    JDialog startAtDialog;
    private CalendarPanel calendarPanel;
    private ActionCommand startTestAtAction;

    /**
     * Static, so every panel shares one pending start; a new start replaces the reference and
     * isTimerRunning reports only the latest timer.
     */
    private static Timer timer;

    public StartAtPanel(ActionCommand startTestAtAction)
    {
        init();

        this.startTestAtAction = startTestAtAction;
    }

    public void showInDialog(BrinoRo owner)
    {
        // Opening the dialog cancels any pending start, so Cancel afterwards leaves no timer
        // running and only Start arms a new one.
        stopTimer();

        if (startAtDialog == null) {
            createDialog(owner);
        }
        startAtDialog.pack();
        PureSwingUtil.centerWindowOnWindow(startAtDialog, owner);
        // The dialog is modal, so this call returns only after a button has disposed it or the
        // window is closed.
        startAtDialog.setVisible(true);
    }

    public boolean isTimerRunning()
    {
        return timer != null && timer.isRunning();
    }

    private void init()
    {
        setLayout(new BorderLayout());

        calendarPanel = new CalendarPanel();
        calendarPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel flow = new JPanel(new FlowLayout());
        flow.setBorder(BorderFactory.createTitledBorder(I18N.getString(getClass(), "startAt.borderTitle")));

        flow.add(calendarPanel);


        add(flow);
    }

    protected void stopTimer()
    {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }

    private void initTimer(int delayMilliSec)
    {
        timer = new Timer(delayMilliSec, this);
        // The timer fires once and then stops, so the action runs a single time per Start.
        timer.setRepeats(false);
        timer.start();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Timer events are delivered on the event thread, so the start action runs there.
        startTestAtAction.execute();
    }

    private boolean apply()
    {
        Date date = calendarPanel.getSelectedDate();
        long startTime = date.getTime();
        long now = System.currentTimeMillis();
        long delay = startTime - now;
        // The delay must fit the int the timer takes, which caps it at about 24.8 days; a selected
        // time less than one second ahead, or already past, is rejected as well. Example: a time
        // 90 seconds ahead gives 90000 ms and arms the timer.
        if (delay > Integer.MAX_VALUE) {
            JOptionPane.showMessageDialog(null,
                    I18N.getString(getClass(), "startAt.error1"),    // NOI18N
                    "Error!",   // NOI18N
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (delay <= 1000) {
            JOptionPane.showMessageDialog(null,
                    I18N.getString(getClass(), "startAt.error2"),    // NOI18N
                    "Error!",   // NOI18N
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else {
            initTimer((int) delay);
        }

        return true;
    }

    private void createDialog(final BrinoRo owner)
    {
        // The modal dialog is titled with the application title property, falling back to the key
        // text itself, followed by the localized dialog title.
        startAtDialog = new JDialog(
                            owner,
                            System.getProperty("application.title", "application.title")
                            + " - " + I18N.getString(StartAtPanel.class, "startAt.title"),
                            true);
        Container cont = startAtDialog.getContentPane();
        // The listener keeps the dialog's components in step when the look and feel is switched at
        // runtime.
        UIManager.addPropertyChangeListener(new UISwitchListener((JComponent) cont));

        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        cont.add(this);

        cont.add(new JSeparator());
        Box box = Box.createHorizontalBox();

        // Start
        JButton butt = new JButton(I18N.getString(StartAtPanel.class, "startAt.start"));
        butt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // A rejected time keeps the dialog open, so the user can pick again after the
                // error message.
                if (apply()) {
                    startAtDialog.dispose();
                    owner.startAtTimerChanged();
                }
            }
        });
        box.add(butt);

        // Stop
        butt = new JButton(I18N.getString(StartAtPanel.class, "startAt.stop"));
        butt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                stopTimer();
                startAtDialog.dispose();
                owner.startAtTimerChanged();
            }
        });
        box.add(butt);

        // Cancel
        butt = new JButton(I18N.getString(StartAtPanel.class, "cancel"));
        butt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                startAtDialog.dispose();
                owner.startAtTimerChanged();
            }
        });
        box.add(butt);
        
        cont.add(box);
    }
}
