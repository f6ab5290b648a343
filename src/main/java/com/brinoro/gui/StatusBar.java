/*
 * A horizontal status bar that shows run progress, elapsed time, worker and task counts, a marker
 * for distributed runs and a colored connection or run state. Callers report connection changes,
 * run starts and stops, and periodic progress; each report sets the state label through one
 * private switch and updates the time and progress fields. Only some state codes are public, and
 * the others are set only through the methods here.
 */
package com.brinoro.gui;

import com.brinoro.task.distribution.DistributionHandler;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.PureUtil;
import se.pureit.util.i18n.I18N;

public class StatusBar extends Box
{
    /**
     * These codes are passed to setStatus, and the public ones also serve as the mode values of
     * setRunState.
     */
    private static final int STATUS_NOT_CONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_STOPPED = 3;
    private static final int STATUS_RUNNING = 4;
    private static final int STATUS_TIMER_RUNNING = 5;
    public static final int STATUS_DEBUG_MODE = 6;

    private Color green = new Color(0, 170, 0);
    private Color red = new Color(170, 0, 0);
    private Color yellow = new Color(255, 255, 0);

    private Icon redIcon;
    private Icon yellowIcon;
    private Icon greenIcon;
    private Icon offIcon;
    private Icon debugIcon;

    private JProgressBar progressBar;
    private JLabel time;
    private JLabel status;
    private JLabel workerInfo;
    private JLabel taskInfo;
    private Icon distributionIcon;
    private JLabel distributionState;

    /**
     * Wall-clock time in milliseconds when the current run started.
     */
    private long startMillis;

    public StatusBar()
    {
        super(BoxLayout.X_AXIS);
        init();
    }

    private void init()
    {
        progressBar = addProgressBar();

        // NOI18N
        redIcon = StdIconFactory.getIconFromCollection("TrafficRed", 2);
        // NOI18N
        yellowIcon = StdIconFactory.getIconFromCollection("TrafficYellow", 2);
        // NOI18N
        greenIcon = StdIconFactory.getIconFromCollection("TrafficGreen", 2);
        offIcon = StdIconFactory.getIconFromCollection("TrafficOff", 2);
        // NOI18N
        distributionIcon = StdIconFactory.getIconFromCollection("TrafficGreen");

        // NOI18N
        debugIcon = StdIconFactory.getIconFromCollection("Debug", 2);

        time = addField(getText("label.time"), "00:00:00", "info.elapsed");

        add(Box.createHorizontalGlue());

        workerInfo = addField(getText("label.workers"), "0/0/0", "info.workers");

        add(Box.createHorizontalGlue());

        taskInfo = addField(getText("label.tasks"), "0/0", "info.tasks");

        distributionState = new JLabel();
        distributionState.setToolTipText(getText("info.distribution"));
        add(distributionState);

        add(Box.createHorizontalGlue());

        // Pre-set size to max
        status = addField(null, "", "info.status"); // NOI18N
        // The label is sized from the not-connected text plus 8 pixels and centered, so its width
        // does not follow each later state text.
        setStatus(StatusBar.STATUS_NOT_CONNECTED);
        Dimension prefSize = status.getPreferredSize();
        prefSize.width += 8;
        status.setMinimumSize(prefSize);
        status.setPreferredSize(prefSize);
        status.setHorizontalAlignment(SwingConstants.CENTER);

        add(Box.createHorizontalStrut(4));
        // The status label also opens the admin popup menu on mouse events.
        status.addMouseListener(new AdminPopupMenu(status));
    }

    public void setTimerRunning(boolean running)
    {
        if (running) {
            setStatus(STATUS_TIMER_RUNNING);
        }
        else {
            setStatus(STATUS_CONNECTED);
        }
    }

    public void setRunState(int mode, long time)
    {
        // A start resets progress to zero and the clock to 00:00:00; debug mode changes only the
        // label; any other mode shows the given elapsed time and the stopped state.
        if (mode == STATUS_STARTED) {
            progressSetValue(0);
            startTime();
            setStatus(STATUS_STARTED);
        }
        else if (mode == STATUS_DEBUG_MODE) {
            setStatus(STATUS_DEBUG_MODE);
        }
        else {
            setTime(time);
            setStatus(STATUS_STOPPED);
        }
    }

    public void setConnected(boolean isConnected)
    {
        if (isConnected) {
            setStatus(STATUS_CONNECTED);
        }
        else {
            setStatus(STATUS_NOT_CONNECTED);
        }

        // Both connecting and disconnecting clear the progress and the elapsed time.
        progressSetValue(0);
        clearTime();
    }

    public void updateRunState(int percentage, long time)
    {
        setTime(time);
        // Each progress report also sets the running state, so a label changed by other calls in
        // between is set back on the next report.
        setStatus(STATUS_RUNNING);
        progressSetValue(percentage);
    }

    private void setStatus(int status)
    {
        // A code outside these cases leaves the label as it was.
        switch (status) {
            case STATUS_NOT_CONNECTED:
                setStatusText("status.not_connected", red, redIcon);    // NOI18N
                break;

            case STATUS_CONNECTED:
                setStatusText(
                		"status.connected", green, greenIcon); // NOI18N
                break;

            case STATUS_STARTED:
                setStatusText("status.started", yellow, yellowIcon);     // NOI18N
                break;

            case STATUS_STOPPED:
                setStatusText(
                		"status.stopped", green, greenIcon);     // NOI18N
                break;

            case STATUS_RUNNING:
                setStatusText(
                		"status.running", yellow, yellowIcon);     // NOI18N
                break;

            case STATUS_TIMER_RUNNING:
                setStatusText(
                		"status.timer", red, redIcon);     // NOI18N
                break;

            case STATUS_DEBUG_MODE:
                setStatusText(
                		"status.debugging", red, debugIcon);     // NOI18N
                break;
        }
    }

    private void setStatusText(String key, Color c, Icon icon)
    {
        status.setText(getText(key));
        status.setForeground(c);
        status.setIcon(icon);
    }

    public void setNoOfWorkers(int[] counts)
    {
        StringBuffer buf = new StringBuffer();
        // The array must hold at least three counts; for {3, 1, 0} the field reads "3/1/0".
        buf.append(counts[0]);
        buf.append('/');
        buf.append(counts[1]);
        buf.append('/');
        buf.append(counts[2]);
        workerInfo.setText(buf.toString());
    }

    public void setNoOfTasks(long[] counts, boolean isDistributed)
    {
        StringBuffer buf = new StringBuffer();
        // A first count at or above Integer.MAX_VALUE is shown as the infinite text alone, without
        // the second count.
        if (counts[0] >= Integer.MAX_VALUE) {
            buf.append(DistributionHandler.getInfiniteString());
        }
        else {
            buf.append(counts[0]);
            buf.append('/');
            buf.append(counts[1]);
        }

        // The icon appears only for distributed runs and is cleared otherwise.
        if (isDistributed) {
            distributionState.setIcon(distributionIcon);
        }
        else {
            distributionState.setIcon(null);
        }

        taskInfo.setText(buf.toString());
    }

    private void startTime()
    {
        startMillis = System.currentTimeMillis();
        setTime(0);
    }

    private void updateTime()
    {
        setTime(System.currentTimeMillis() - startMillis);
    }

    private void clearTime()
    {
        setTime(0);
    }

    private void progressSetValue(int i)
    {
        progressBar.setValue(i);
    }

    private JProgressBar addProgressBar()
    {
        JProgressBar progressBar = new JProgressBar();
        progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
        // Values passed to progressSetValue are read as percentages from 0 to 100.
        progressBar.setMaximum(100);
        progressBar.setStringPainted(true);
        // NOI18N
        progressBar.setToolTipText(getText("info.progress"));

        add(Box.createHorizontalStrut(3));
        add(progressBar);
        add(Box.createHorizontalStrut(4));

        return progressBar;
    }

    private JLabel addField(String labelStr, String def, String tipProps)
    {
        // A null caption adds only the value field, as for the status label.
        if (labelStr != null) {
            JLabel label = new JLabel(labelStr);
            label.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 1));
            if (tipProps != null) {
                label.setToolTipText(getText(tipProps));
            }
            add(label);
        }

        // A null default falls back to a single space.
        JLabel field = new JLabel(def != null ? def : " ");
        field.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        if (tipProps != null) {
            field.setToolTipText(getText(tipProps));
        }
        add(field);
        return field;
    }

    private void setTime(long elapsedTime)
    {
        // The same formatter renders every elapsed time, starting from 0 ms on start and clear.
        time.setText(PureUtil.milliSeconds2String(elapsedTime));
    }

    private static String getText(String key)
    {
        // All keys in this class share the "statusbar." prefix in the resource bundle.
        return I18N.getString(StatusBar.class, "statusbar." + key);
    }
}
