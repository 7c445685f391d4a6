/*
 * Combo model listing the integers min through max inclusive as strings, with an optional empty
 * first entry; if min is greater than max, no numbers are added.
 */
package it.pisa.seldelor.webhs.applet;

import javax.swing.DefaultComboBoxModel;

public class RangeComboBoxModel extends DefaultComboBoxModel {
    
    private static final long serialVersionUID = 3015828459872676675L;

    public RangeComboBoxModel(int min, int max, boolean blank_entry) {
        if (blank_entry) addElement("");
        for(int value=min; value<=max; value++) {
            addElement(Integer.toString(value));
        }
    }
}
