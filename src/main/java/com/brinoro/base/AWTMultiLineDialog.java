package com.brinoro.base;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A modal dialog that displays a multiline message.
 */
public class AWTMultiLineDialog extends Dialog {
	private String message;

	/**
	 * Display a dialog.  Blocks until the dialog is dismissed.
	 * Note that the message is constructed into a MultiLabel so each line is separated by '\n'.
	 * @param title title for the dialog
	 * @param message text to display
	 */
	public AWTMultiLineDialog(String title, String message){
		// The dialog is modal and owned by a new, never-shown Frame, so it needs no parent window
		// from the caller.
		super(new Frame(), title, true);
		this.message = message;
		init();
		// pack() must run before centerOnScreen(), because getSize() only returns the real size
		// after layout.
		pack();
		centerOnScreen();
		// Because the dialog is modal, this call blocks until the Ok button disposes it, so the
		// constructor only returns after dismissal.
		setVisible(true);
		getOwner().dispose();
	}

	private void init(){
		setLayout(new BorderLayout());

		add("Center", initMessagePanel());
		add("South", initButtonPanel());
	}

	private Panel initMessagePanel(){
		Panel main = new Panel(new BorderLayout());
		Panel pan = new Panel(new FlowLayout());
		pan.add(new MultiLabel(message, 1));

		main.add("Center", pan);

		return main;
	}

	private Panel initButtonPanel(){
		Panel pan = new Panel(new FlowLayout(FlowLayout.CENTER));
		Button okButt = new Button("Ok");
		okButt.addActionListener(
				new ActionListener() {
					public void actionPerformed( ActionEvent event ) { dispose(); }
				}
				);

		pan.add(okButt);
		return pan;
	}

	private void centerOnScreen(){
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension winSize = getSize();
	    // Screen 1920x1080 and window 400x200 give x = 960 - 200 = 760 and y = 540 - 100 = 440.
	    int x = screenSize.width/2 - winSize.width/2;
	    int y = screenSize.height/2 - winSize.height/2;
	    setBounds(x, y, winSize.width, winSize.height);
	}
}
