/*
 * Shows the license details in an information dialog. A background worker first fetches a
 * promotional message from a remote URL and keeps it in a static field; when the worker finishes,
 * the dialog is built on the event thread from the session's license info. The pane stacks an
 * optional red error text, a grid of bold names and values, and, for free licenses only, the
 * promotional message, which becomes clickable when it contains a link.
 */
package com.brinoro.gui;

import com.brinoro.license.LicenseInfo;
import com.brinoro.session.Session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.html.HtmlUtil;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.layout.AlignLayout;
import se.pureit.util.i18n.I18N;

public class LicensePane extends JPanel
{
    /**
     * Shared by all panes and filled at most once by a successful background fetch or its
     * localized fallback; it is read when the promotional part is built.
     */
    private static String licenseInfoMessage;

    LicenseInfo licenseInfo;

    public static void showLicenseDialog(final Component parentComponent)
    {
        // Grab the message from the remote server
        SwingWorker worker = new SwingWorker<Void, Void>()
        {
            @Override
            protected Void doInBackground() throws Exception
            {
                // The remote server is contacted only while no message is cached, so later dialogs
                // open without network delay.
                if (licenseInfoMessage == null) {
                    licenseInfoMessage = LicensePane.getLicenseInfoMessage();
                }
                return null;
            }

            @Override
            protected void done()
            {
                // done() runs on the event thread after the background step has finished, so the
                // dialog is created on that thread and the cached message is already in place when
                // the pane reads it.
                doShowLicenseDialog(parentComponent);
            }
        };

        worker.execute();
    }

    private static void doShowLicenseDialog(Component parentComponent)
    {
        LicenseInfo licenseInfo = Session.getSession().getLicenseInfo();
        // Without license info the localized error is shown with no parent component and no pane
        // is built.
        if (licenseInfo == null) {
            JOptionPane.showMessageDialog(null,
                    getText("error1"),    // NOI18N
                    "Error!",   // NOI18N
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        LicensePane pane = new LicensePane(licenseInfo);
        JOptionPane.showMessageDialog(parentComponent,
            pane,
            getText("title"),    // NOI18N
            JOptionPane.INFORMATION_MESSAGE);
    }

    LicensePane(LicenseInfo licenseInfo)
    {
        super(new BorderLayout());
        this.licenseInfo = licenseInfo;
        setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(8, 8, 8, 8)
                )
        );

        add(createLicPanel(), BorderLayout.CENTER);
    }

    private JPanel createLicPanel()
    {
        JPanel main = new JPanel(new BorderLayout());
        String errorMsg = licenseInfo.getErrorMessage();
        // An error message, when present, goes above the details; the details always fill the
        // center.
        if (errorMsg != null) {
            main.add(createErrorPane(errorMsg), BorderLayout.NORTH);
        }
        main.add(createLicInfoPanel(), BorderLayout.CENTER);

        // Only free licenses get the promotional message at the bottom.
        if (licenseInfo.isFree()) {
            main.add(createPromoteLicenseInfoPane(), BorderLayout.SOUTH);
        }

        return main;
    }

    private JComponent createErrorPane(String errorMsg)
    {
        // Newlines become HTML line breaks because the label renders the text as HTML, where plain
        // newlines would not start a new line.
        errorMsg = errorMsg.replaceAll("\\n", "<br>");
        // NOI18N
        JLabel error = new JLabel("<html><font color='red'><b>" + errorMsg + "</b></font></html>", JLabel.CENTER);
        error.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        error.setHorizontalTextPosition(JLabel.LEADING);
        return error;
    }

    private JPanel createLicInfoPanel()
    {
        JPanel flow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // NOI18N
        JLabel label = new JLabel(StdIconFactory.getIconFromCollection("License", 2), JLabel.CENTER);
        flow.add(label);

        JPanel panel = new JPanel(new AlignLayout());
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        addLabelPairs(panel, getText("product"), // NOI18N
        		licenseInfo.getProduct());
        addLabelPairs(panel, getText("version"), licenseInfo.getVersion().toString());
        addLabelPairs(panel, getText("name"), licenseInfo.getName());
        addLabelPairs(panel, getText("org"), licenseInfo.getOrganization());
        addLabelPairs(panel, getText("activation"), // NOI18N
        		df.format(licenseInfo.getActivationDate()));
        addLabelPairs(panel, getText("expire"),
				df.format(licenseInfo.getExpireDate()));
        addLabelPairs(panel, getText("ip"), licenseInfo.getIpSet().toString());
        addLabelPairs(panel, getText("namingPort"), // NOI18N
        		licenseInfo.getNamingPort() + "");
        addLabelPairs(panel, getText("threads"), // NOI18N
        		licenseInfo.getNumThreads() + "");
        addLabelPairs(panel, getText("modules"), // NOI18N
        		licenseInfo.getModules() + "");

        flow.add(panel);
        return flow;
    }

    /**
     * Each call adds two labels, a bold right-aligned name followed by its left-aligned value, so
     * the panel always receives names and values in alternating order.
     */
    private void addLabelPairs(JPanel panel, String text1, String text2)
    {
        JLabel label = new JLabel(text1, JLabel.RIGHT);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        panel.add(label);

        label = new JLabel(text2, JLabel.LEFT);
        panel.add(label);
    }

    private JPanel createPromoteLicenseInfoPane()
    {
        JLabel label = new JLabel(licenseInfoMessage);

        final String url;
        // The greedy leading part makes the capture take the last link in the message; for
        // example, text containing two anchors yields the URL of the second one. No link leaves
        // the label plain.
        Pattern p = Pattern.compile(".*<a href=\"([^\"]*)\">.*");   // NOI18N
        Matcher m = p.matcher(licenseInfoMessage);
        if (m.matches()) {
            url = m.group(1);
        }
        else {
            url = null;
        }

        // Clicking anywhere on the label opens the link with the user's configured browser
        // command.
        if (url != null) {
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    HtmlUtil.showURL(null, url,
                            Session.getSession().getUserProps().getBrowserExec());
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    // The hand cursor is set on the whole pane rather than on the label, and is
                    // reset to the default when the pointer leaves the label.
                    LicensePane.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    LicensePane.this.setCursor(Cursor.getDefaultCursor());
                }
            });
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label);

        return panel;
    }

    private static String getLicenseInfoMessage()
    {
        // The source URL is a localized string, so it can differ per locale.
        String messageURL = getText("message.url");
        String message;
        BufferedReader in = null;
        try {
            URLConnection conn = (new URL(messageURL)).openConnection();
            // Both the connect and the read wait are capped at 1500 ms, so an unreachable server
            // costs the background worker only a short delay before the fallback text is used.
            conn.setConnectTimeout(1500);
            conn.setReadTimeout(1500);

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with no separator, since readLine drops the line endings; the
            // result is a single line of HTML.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            message = sb.toString();
        }
        catch (IOException e) {
            // Any I/O failure, including a malformed URL, discards partial text and falls through
            // to the localized fallback below.
            message = null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // Ignored
                }
            }
        }

        // The fallback keeps the returned message non-null when the fetch failed.
        if (message == null) {
            message = getText("message");
        }

        return message;
    }

    private static String getText(String key)
    {
        // All keys in this class share the "license." prefix in the resource bundle.
        return I18N.getString(LicensePane.class, "license." + key);
    }
}
