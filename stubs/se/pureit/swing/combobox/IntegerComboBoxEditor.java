/*
 * Small stand-in for the maker's se.pureit Swing library (not available), written from this
 * program's calls: a combo box editor that accepts whole numbers only.
 */
package se.pureit.swing.combobox;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import se.pureit.swing.textfield.IntegerTextField;

public class IntegerComboBoxEditor extends BasicComboBoxEditor {

    /** @param allowSigned whether a leading minus sign may be typed */
    public IntegerComboBoxEditor(boolean allowSigned) {
        ((IntegerTextField) editor).setAllowSignedValue(allowSigned);
    }

    @Override
    protected JTextField createEditorComponent() {
        IntegerTextField field = new IntegerTextField(9);
        field.setBorder(null);
        return field;
    }
}
