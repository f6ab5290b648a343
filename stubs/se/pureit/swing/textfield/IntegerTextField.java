/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a text field that accepts whole numbers only.
 */
package se.pureit.swing.textfield;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class IntegerTextField extends JTextField {
    private boolean allowSigned = true;

    public IntegerTextField(int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                    throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
                    throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
                if (result.matches(allowSigned ? "-?\\d*" : "\\d*")) {
                    fb.replace(offset, length, text, attr);
                }
            }
        });
    }

    public IntegerTextField(int value, int columns) {
        this(columns);
        setText(value);
    }

    public void setText(int value) {
        setText(Integer.toString(value));
    }

    /** @param allowSigned whether a leading minus sign may be typed */
    public void setAllowSignedValue(boolean allowSigned) {
        this.allowSigned = allowSigned;
    }

    /** @return the number typed, 0 when the field is empty */
    public int getIntValue() {
        String text = getText();
        return text.isEmpty() || text.equals("-") ? 0 : Integer.parseInt(text);
    }
}
