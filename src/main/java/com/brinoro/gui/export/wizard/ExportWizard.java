/*
 * Builds a five-page export wizard and runs it as a modal dialog. The constructor loads localized
 * texts, builds the pages and registers them in a fixed start, format, tasks, metrics, final
 * chain. addWizardPanel wraps each page in a descriptor that lets the page choose its own next or
 * back target and forwards the display, hide, finish and cancel hooks to it. show opens the dialog
 * at the first page and returns the wizard's return code. exportFinished is called after the final
 * page's background export ends, to report the result and close the dialog.
 */
package com.brinoro.gui.export.wizard;

import com.brinoro.gui.export.ExportManager;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.swing.util.PureSwingUtil;
import se.pureit.swing.wizard.Wizard;
import se.pureit.swing.wizard.WizardPanelDescriptor;
import se.pureit.util.i18n.I18N;

/**
 * Wizard for exporting selected results.
 */
public class ExportWizard extends Wizard {

	protected static final String PAGE1 = "page1";

	protected static final String PAGE2 = "page2";

	protected static final String PAGE3 = "page3";

	protected static final String PAGE4 = "page4";

	protected static final String PAGE5 = "page5";

	/** Title of the wizard dialog. */
	private String wizardDialogTitle;

	protected boolean firstTimeDisplay = true;

	public ExportWizard(JComponent owner, ExportManager exportManager) {
		super(PureSwingUtil.getFrame(owner));

		// init must run before the pages are built because it sets wizardDialogTitle, which each
		// page receives as its header title.
		init(exportManager);

		StartWizardPage startPage = new StartWizardPage(this, exportManager,
				wizardDialogTitle);
		FormatWizardPage formatPage = new FormatWizardPage(this, exportManager,
				wizardDialogTitle);
		TaskSelectWizardPage tasksPage = new TaskSelectWizardPage(this,
				exportManager, wizardDialogTitle);
		MetricsWizardPage metricsPage = new MetricsWizardPage(this,
				exportManager, wizardDialogTitle);
		FinalWizardPage finalPage = new FinalWizardPage(this, exportManager,
				wizardDialogTitle);

		// A page can override these links; the final page, for example, goes back to PAGE2 unless
		// a time slot is exported.
		addWizardPanel(startPage, PAGE1, null, PAGE2);
		addWizardPanel(formatPage, PAGE2, PAGE1, PAGE3);
		addWizardPanel(tasksPage, PAGE3, PAGE2, PAGE4);
		addWizardPanel(metricsPage, PAGE4, PAGE3, PAGE5);
		addWizardPanel(finalPage, PAGE5, PAGE4, WizardPanelDescriptor.FINISH);
	}

	public int show() {
		return showWizard();
	}

	/**
	 * Success shows a message and hides the dialog, and any exception is shown and also hides it;
	 * a stop without an exception leaves the dialog open with no message.
	 */
	void exportFinished(boolean stopped, Exception ex) {
		if (!stopped && ex == null) {
			JOptionPane.showMessageDialog(null,
					"Selected results sucessfully exported.", "Done",
					JOptionPane.INFORMATION_MESSAGE);
			getDialog().setVisible(false);
		} else if (ex != null) {
			JOptionPane.showMessageDialog(null, ex, "Error",
					JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			getDialog().setVisible(false);
		}
	}

	protected void init(ExportManager exportManager) {
		wizardDialogTitle = getText("dialogTitle");

		DEFAULT_NEXT_BUTTON_TEXT = getText("nextButton");
		DEFAULT_BACK_BUTTON_TEXT = getText("backButton");
		DEFAULT_FINISH_BUTTON_TEXT = getText("finishButton");
	}

	/**
	 * Helper method that encapsulates everything it takes to add a new
	 * WizardPanel.
	 */
	protected void addWizardPanel(final AbstractWizardPage pageComponent,
			Object page, Object backPage, Object nextPage) {
		WizardPanelDescriptor descriptor = new WizardPanelDescriptor(page,
				pageComponent, backPage, nextPage) {

			@Override
			public Object getNextPanelDescriptor() {
				// A non-null page result wins, and null falls back to the target given at
				// registration.
				Object next = pageComponent.getNextPanelDescriptor();
				if (next == null) {
					next = super.getNextPanelDescriptor();
				}
				return next;
			}

			@Override
			public Object getBackPanelDescriptor() {
				Object next = pageComponent.getBackPanelDescriptor();
				if (next == null) {
					next = super.getBackPanelDescriptor();
				}
				return next;
			}

			public void aboutToDisplayPanel() {
				pageComponent.aboutToDisplayPanel();
			}

			public boolean aboutToHidePanel() {
				return pageComponent.aboutToHidePanel();
			}

			public boolean finishButtonPressed() {
				return pageComponent.finishButtonPressed();
			}

			public boolean cancelButtonPressed() {
				return pageComponent.cancelButtonPressed();
			}
		};

		registerWizardPanel(page, descriptor);
	}

	private int showWizard() {
		// Each show restarts at the first page, even after an earlier run ended elsewhere.
		setCurrentPanel(PAGE1);

		// Title, modality, packing, minimum size and centering are applied only on the first show,
		// so later shows keep the dialog's current bounds.
		if (firstTimeDisplay) {
			getDialog().setTitle(wizardDialogTitle);
			getDialog().setModal(true);
			getDialog().pack();

			Rectangle rect = getDialog().getBounds();
			// Each side is raised to at least 400, so a packed 350x500 dialog becomes 400x500.
			if (rect.width < 400 || rect.height < 400) {
				if (rect.width < 400)
					rect.width = 400;
				if (rect.height < 400)
					rect.height = 400;
				getDialog().setBounds(rect);
			}

			PureSwingUtil.centerWindowOnScreen(getDialog());

			firstTimeDisplay = false;
		}

		// The dialog is modal, so this blocks until it is hidden, and the return code read next
		// reflects how it closed.
		getDialog().setVisible(true);

		int rc = getReturnCode();
		return rc;
	}

	private static String getText(String key) {
		return I18N.getString(ExportWizard.class, "ExportWizard." + key);
	}

	/** Entry point. */
	public static void main(String[] args) {
		StdIconFactory.setIconCollection("ix");
		StdIconFactory.setIconFile("/icons.prefs");

		// Icons are configured before the wizard is built, because page headers load their icons
		// while being constructed.
		ExportWizard wiz = new ExportWizard(null, ExportManager.getInstance());
		int rc = wiz.showWizard();
		System.out.println("rc: " + rc);
		System.exit(0);
	}
}
