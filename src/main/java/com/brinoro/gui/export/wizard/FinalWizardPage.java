package com.brinoro.gui.export.wizard;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportManager;
import com.brinoro.gui.export.ExportProgressCallback;
import com.brinoro.gui.export.impl.AbstractExportHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.Format;
import java.text.NumberFormat;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;

import se.pureit.swing.filechooser.FileChooserField;
import se.pureit.swing.filechooser.FileChooserFieldCallback;
import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * The last page of the export wizard. Select the output destination of the
 * exported data.
 */
public class FinalWizardPage extends AbstractWizardPage implements
		FileChooserFieldCallback {

	private FileChooserField fileChooserField;

	/** Actual export operation code is placed in this panel. */
	private ExportProcessing exportProcessing;

	/** True if export is running. */
	private boolean running;

	public FinalWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title) {

		super(wizard, exportManager, title, getText("subTitle"));
	}

	/**
	 * Goes back to the format page unless a time slot is exported.
	 */
	@Override
	public Object getBackPanelDescriptor() {
		// Goes to the previous page in the chain only when a time slot is exported. Otherwise it
		// jumps straight to the format page, skipping the task and metrics pages.
		ExportInfo info = getExportInfo();

		// Return the correct previous page
		if (info.isExportTimeSlot()) {
			return super.getBackPanelDescriptor();
		}

		return ExportWizard.PAGE2;
	}

	@Override
	protected void aboutToDisplayPanel() {
		// Refreshes the destination from ExportInfo every time the page is shown and hides
		// progress left from an earlier run. getOutputDestination() must not be null here.
		ExportInfo info = getExportInfo();

		// Output destination
		fileChooserField.setMode(6);
		fileChooserField.setText(info.getOutputDestination().getAbsolutePath());

		exportProcessing.setVisible(false);
	}

	@Override
	public boolean cancelButtonPressed() {
		// The button will serve to stop export when export is running
		if (running) {
			// While running, cancel acts as stop. The worker is cancelled and the dialog stays
			// open, and after the export has ended a further cancel closes it.
			exportProcessing.stopExport();
			// Don't close the dialog, at least not yet
			return false;
		}

		// Close
		return true;
	}

	@Override
	public boolean finishButtonPressed() {

		// Check for valid output path
		final String path = fileChooserField.getText();

		if (path == null || path.length() == 0) {
			JOptionPane.showMessageDialog(this,
					getText("outputDestination.error"), getText("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The path and the other settings are saved before startExport asks about the directory,
		// so they are kept even if the user declines there.
		getExportInfo().setOutputDestination(new File(path));

		// Save current export info to user properties
		getExportInfo().saveToUserProps();

		// Start the export
		exportProcessing.startExport();

		// Always false, so finishing never closes the dialog directly. ExportWizard.exportFinished
		// hides it once the export completes or fails.
		return false;
	}

	@Override
	protected JComponent createPanel() {

		// Components are created here rather than in field initializers because this runs from the
		// superclass constructor.
		fileChooserField = new FileChooserField(20);
		fileChooserField.setCallback(this);
		fileChooserField.setMode(6);
		fileChooserField.setApproveButtonText(getText("fileChooserApproveButton"));
		fileChooserField.setDialogTitle(getText("fileChooserTitle"));

		exportProcessing = new ExportProcessing();

		FormLayout layout = new FormLayout(
				"12dlu, left:pref, 3dlu, left:pref, 3dlu, left:pref:grow, 3dlu, left:pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setLineGapSize(Sizes.DLUY3);
		// An offset of 1 makes appended components start after the 12dlu indent column.
		builder.setLeadingColumnOffset(1);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		// Output destination
		builder.appendSeparator(getText("outputDestination"));
		builder.nextLine();
		builder.append(getText("outputDestination.info"));
		builder.nextLine();
		builder.append("");
		builder.nextLine();
		builder.append(fileChooserField, 5);
		builder.append("");

		// Export progress row
		builder.nextLine();
		// The progress row takes the remaining height, and the panel spans 5 columns from the
		// current one.
		builder.appendRow(new RowSpec("top:pref:grow"));
		builder.add(exportProcessing, cc.xywh(builder.getColumn(),
				builder.getRow(), 5, 1, "fill, center"));

		return builder.getPanel();
	}

	// --- Callback from file chooser field ---------------------------------

	public void willDisplayFileChooser() {
	}

	public void willHideFileChooser() {
	}

	/**
	 * Process the export operation.
	 */
	class ExportProcessing extends JPanel implements ExportProgressCallback {

		private JProgressBar progressBar;

		private JButton stopButton;

		/** currently running export worker. */
		private SwingWorker exportWorker;

		private Format percentageFormat;

		private boolean stopped;

		private Exception exception;

		public ExportProcessing() {

			setLayout(new BorderLayout());

			progressBar = new JProgressBar();
			progressBar.setMaximum(100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);

			stopButton = new JButton(StdIconFactory.getIconFromCollection("Stop"));
			stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopExport();
				}
			});

			add(progressBar, BorderLayout.CENTER);
			add(stopButton, BorderLayout.EAST);
		}

		/**
		 * Actual export occurs here. Starts the export in a separate thread.
		 */
		public void startExport() {
			File file = new File(fileChooserField.getText());
			if (!checkOutputPath(file)) {
				// The output path is not selected, do nothing
				return;
			}

			stopButton.setEnabled(true);
			// A maximum of 0 shows an empty string until the first progress callback arrives.
			setProgressBar(0, 0);
			setVisible(true);

			final AbstractExportHandler exportHandler = exportManager
					.createExportHandler(this);

			// Run the export in a background worker
			exportWorker = new SwingWorker<Void, Void>() {

				@Override
				protected Void doInBackground() throws Exception {
					exportHandler.export();
					return null;
				}

				// done() runs on the event dispatch thread after the background work ends or the
				// worker is cancelled. get() turns the outcome into flags: cancellation sets
				// stopped, and a failure is kept in exception, as its cause when that is an Exception.
				protected void done() {
					try {
						// Collect the outcome of the background export
						get();
					} catch (InterruptedException e) {
					} catch (CancellationException e) {
						stopped = true;
					} catch (ExecutionException e) {
						Throwable th = e.getCause();
						if (th instanceof Exception) {
							exception = (Exception) th;
						} else {
							exception = e;
						}
					}

					// A cancelled worker also counts as stopped
					if (stopped == false && isCancelled()) {
						stopped = true;
					}

					// Called after every run, whatever the outcome.
					exportHandler.exportFinished();

					// update the progressbar to the end percentage
					setProgressBar(100, 100);
					// The bar is filled even after a stop or failure, and exportDone then replaces
					// its text with the outcome.
					stopButton.setEnabled(false);
					exportDone();
				};
			};

			// Flags are reset before execute so a previous run's outcome cannot carry over into
			// this one.
			stopped = false;
			exception = null;
			exportWorker.execute();
			// Set after execute and cleared by exportFinished once done() has reported.
			running = true;
		}

		/**
		 * Stop the currently running export task.
		 */
		public void stopExport() {
			// exportWorker is null before the first run and after exportDone, so a late stop does
			// nothing. cancel(true) also interrupts the export thread.
			if (exportWorker != null) {
				// Stop the worker
				exportWorker.cancel(true);
			}
		}

		// --- export progress callback
		// ---------------------------------------

		public void exportProcessing(final int current, final int max) {
			// Ensure that this progress update is performed on the EDT
			SwingUtilities.invokeLater(new Runnable() {
				// Called from the export thread, so the update is posted to the event dispatch
				// thread.
				public void run() {
					setProgressBar(current, max);
				}
			});
		}

		// ----------------------------------------------------------------------------

		private synchronized void setProgressBar(int currentValue, int maxValue) {
			progressBar.setStringPainted(true);
			progressBar.setMinimum(0);
			progressBar.setMaximum(maxValue);
			progressBar.setValue(currentValue);

			if (percentageFormat == null) {
				percentageFormat = NumberFormat.getPercentInstance();
			}

			StringBuffer text = new StringBuffer();

			// Text is shown only when maxValue is positive. E.g. 50 of 200 gives "25% (50/200)" in
			// an English locale.
			if (maxValue > 0) {
				text.append(percentageFormat.format(Double.valueOf(progressBar
						.getPercentComplete())));
				text.append(" (");
				text.append(currentValue);
				text.append("/");
				text.append(maxValue);
				text.append(")");
			}

			progressBar.setString(text.toString());
		}

		// ----------------------------------------------------------------------------

		private void exportDone() {
			// An exception takes precedence over a stop when choosing the final text.
			if (exception != null) {
				progressBar.setString(getText("exportError"));
			} else if (stopped) {
				progressBar.setString(getText("exportCancelled"));
			} else {
				progressBar.setString(getText("exportFinished"));
			}

			// Tell the wizard export finished
			exportFinished(stopped, exception);

			exportWorker = null;
		}

		private boolean checkOutputPath(File dir) {
			// An existing empty directory is used without asking. A non-empty one needs
			// confirmation, and a missing one is created after confirmation.
			if (dir.exists()) {
				// If the directory isn't empty ask for confirmation on
				// replacing the content
				if (isEmpty(dir)) {
					return true;
				}

				String msg = I18N.getString(FinalWizardPage.class,
						"FinalWizardPage.pathExists",
						new Object[] { dir.getName() });
				int rc = JOptionPane.showConfirmDialog(this, msg,
						getText("pathExists.label"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (rc != JOptionPane.YES_OPTION) {
					// Not OK to write into a directory with content
					return false;
				}
			} else {
				String msg = I18N.getString(FinalWizardPage.class,
						"FinalWizardPage.pathDoNotExists",
						new Object[] { dir.getName() });
				int rc = JOptionPane.showConfirmDialog(this, msg,
						getText("pathDoNotExists.label"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (rc != JOptionPane.YES_OPTION) {
					// Not OK to create directory
					return false;
				}

				// Create selected output directory
				dir.mkdirs();
			}
			return true;
		}

		/**
		 * Is directory empty?
		 */
		private boolean isEmpty(File dir) {
			String[] files = dir.list();
			// list() returns null for something that is not a directory or cannot be read, and
			// that counts as empty.
			return (files == null || files.length == 0);
		}

	}

	protected static String getText(String key) {
		return I18N.getString(FinalWizardPage.class, "FinalWizardPage." + key);
	}

	// --- synchronized with wizard --------------------------------------------

	private void exportFinished(boolean stopped, Exception ex) {
		// Clears running first, so the cancel button closes the dialog again.
		running = false;
		wizard.exportFinished(stopped, ex);
	}

}
