package com.brinoro.gui.export.wizard;

import com.brinoro.gui.export.ExportInfo;
import com.brinoro.gui.export.ExportManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import se.pureit.swing.icons.StdIconFactory;
import se.pureit.util.i18n.I18N;

/**
 * Base for all wizard pages.
 * <p>
 * Header information is handled in this class. The header contains a title and
 * sub title.
 */
public abstract class AbstractWizardPage extends JPanel {

	protected ExportWizard wizard;

	/** Manager for export parameters */
	protected ExportManager exportManager;

	protected static final int SMALL_TEXTFIELD_SIZE = 4;

	/**
	 * Builds the header and calls createPanel() from this constructor, before any subclass field
	 * initializers or constructor body have run. Subclasses must create the components they keep
	 * in fields inside createPanel() and must not rely on their own initialized fields there.
	 */
	public AbstractWizardPage(ExportWizard wizard, ExportManager exportManager,
			String title, String subTitle) {

		super(new BorderLayout());

		this.wizard = wizard;
		this.exportManager = exportManager;

		// Add page header
		add(createPageHeader(title, subTitle), BorderLayout.NORTH);
		// Add rest of the components
		add(createPanel(), BorderLayout.CENTER);
	}

	/**
	 * Creates the page content shown below the header.
	 */
	protected abstract JComponent createPanel();

	/**
	 * Gets the next panel descriptor. By default the wizard will keep track of
	 * the next panel.
	 * 
	 * @return The next panel descriptor, or null to let the wizard use its
	 *         default.
	 */
	public Object getNextPanelDescriptor() {
		// Returning null keeps the back/next chain registered in ExportWizard.addWizardPanel; a
		// non-null descriptor overrides that step for this page.
		return null;
	}

	/**
	 * Get the back panel descriptor. By default the wizard will keep track of
	 * the last panel.
	 * 
	 * @return The back panel descriptor or null.
	 */
	public Object getBackPanelDescriptor() {
		return null;
	}

	/**
	 * Allows the descriptor to do any work necessary prior to displaying it.
	 * 
	 * This method is called right before execution shifts to this panel.
	 */
	protected void aboutToDisplayPanel() {
	}

	/**
	 * Allows the descriptor to do any cleanup necessary prior to hiding.
	 * <p>
	 * This method is called right before the panel is hidden.
	 * 
	 * @return <b>true</b> to allow panel to hide. <b>false</b> to reject user's
	 *         action and cause him to stay with this wizardpanel
	 */
	protected boolean aboutToHidePanel() {
		// Returning false keeps the user on this page.
		return true;
	}

	/**
	 * Called when the wizard finish button is pressed. Override to do special
	 * processing.
	 * 
	 * @return <b>true</b> if finish succeeds and dialog should be closed
	 *         <b>false</b> to indicate an error occurred and user can try again
	 */
	public boolean finishButtonPressed() {
		return true;
	}

	/**
	 * Called when the wizard cancel button is pressed. Override to do special
	 * processing.
	 * 
	 * @return <b>true</b> if processing succeeds and dialog should be closed.
	 */
	public boolean cancelButtonPressed() {
		return true;
	}

	/** Helper to get info object */
	protected ExportInfo getExportInfo() {
		// Needs a non-null exportManager.
		return exportManager.getExportInfo();
	}

	/**
	 * The title goes west and the subtitle east, with a horizontal separator under both.
	 */
	private JPanel createPageHeader(String wizardTitle, String label) {
		JPanel panel = new JPanel(new BorderLayout());

		Font font;
		// The label font is enlarged by 4 points and made bold, e.g. a 12 pt label font gives 16
		// pt. Title and subtitle share it.
		font = getFont(UIManager.getFont("Label.font"), 4F, Font.BOLD);

		JLabel titleLabel = createAALabel(wizardTitle);
		titleLabel.setForeground(Color.gray);
		titleLabel.setFont(font);
		titleLabel.setIcon(StdIconFactory.getIconFromCollection("Export", 2));
		titleLabel.setOpaque(false);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
		titleLabel.setMinimumSize(new Dimension(100, 0));
		panel.add(titleLabel, BorderLayout.WEST);

		JLabel headerLabel = createAALabel(label);
		headerLabel.setForeground(Color.gray);
		headerLabel.setFont(font);
		headerLabel.setIcon(StdIconFactory.getIconFromCollection("Blank", 2));
		headerLabel.setOpaque(false);
		headerLabel.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
		headerLabel.setMinimumSize(new Dimension(100, 0));
		panel.add(headerLabel, BorderLayout.EAST);
		panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

		return panel;
	}

	private Font getFont(Font font, float increment, int style) {
		float size = font.getSize();
		return font.deriveFont(style, size + increment);
	}

	/**
	 * Helper to create anti-aliased label.
	 */
	private JLabel createAALabel(String text) {
		JLabel label = new JLabel(text) {
			@Override
			protected void paintComponent(Graphics g) {
				// Hints are set before super.paintComponent so the label text is drawn with them.
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
				super.paintComponent(g2d);
			}
		};
		return label;
	}

	private static String getText(String key) {
		return I18N.getString(ExportWizard.class, "ExportWizard." + key);
	}
}
