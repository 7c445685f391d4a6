/*
 * Fills the fields of a Swing form from a Hashtable keyed by field name. caricaHash walks the
 * component tree depth-first, descending into panels, tabs, viewports and scroll panes. Every
 * other child is asked for its field name and table name through dbName and TableName, which
 * return "" for types they don't know. A child whose name is a key in the table, and whose table
 * matches or is blank, gets its value through setValue. setValue picks the setter by component
 * type.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.swing2.JCariButtonGroupPanel;
import it.pisa.seldelor.swing2.JCariCheckBox;
import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariHourTextField;
import it.pisa.seldelor.swing2.JCariTextField;
import it.pisa.seldelor.swing2.JCariTextPane;
import it.pisa.seldelor.swing2.cariCurrencyTextField;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Classe utilizzata per valorizzare i campi di un qualsiasi tipo di form ( purchè composto da
 * elementi di tipo: cariCurrencyTextField; JCariComboBox; JCariTextField; JCariButtonGroupPanel;
 * JCariTextPane; JCariDateTextField; JCariHourTextField; JCariCheckBox)
 */
public class ValorizzaCampiForm {
    private static final Log LOG = LogFactory.getLog(ValorizzaCampiForm.class);

    /**
     * Metodo di valorizzazione di un valore.
     *
     * La funzione si richiama in modo ricorsivo sui contenitori
     *
     * @param p         form che deve essere valorizzato
     * @param tablename name della tabella a cui appartiene il campo che si deve valorizzare
     * @param h         hashtable con { cariTcName, value}
     */
    public void caricaHash(JComponent p, String tablename, Hashtable h) {
        // Each child, container or field, is cast to JComponent, so the form must hold only Swing
        // components. tablename must not be null, because compareTo is called on it below.
        for (int i = 0; i < p.getComponents().length; i++) {
            if (p.getComponents()[i] instanceof JPanel
                    || p.getComponents()[i] instanceof JTabbedPane
                    || p.getComponents()[i] instanceof JViewport
                    || p.getComponents()[i] instanceof JScrollPane) {
                // A JCariButtonGroupPanel that also passes the container test is not descended
                // into. It falls through and is loaded as one field, so its inner buttons are
                // never visited on their own.
                if (!(p.getComponents()[i] instanceof JCariButtonGroupPanel)) {
                    this.caricaHash((JComponent) p.getComponents()[i], tablename, h);
                    continue;
                }
            }
            // An empty field name marks a component with no data binding, such as a label or an
            // unknown type, and it is skipped.
            if (this.dbName((JComponent) p.getComponents()[i]).length() > 0) {
                if (h.containsKey(this.dbName((JComponent) p.getComponents()[i]))) {
                    // A field with a blank table name matches whatever tablename is passed. A
                    // field bound to a different table is left untouched even when its name is in
                    // the hash.
                    if ((this.TableName((JComponent) p.getComponents()[i]).compareTo(tablename) == 0)
                            || (this.TableName((JComponent) p.getComponents()[i]).compareTo("") == 0)) {
                        String name = this.dbName((JComponent) p.getComponents()[i]);
                        // Hashtable holds no null values, so toString is called on a real object,
                        // for example an Integer 5 becomes "5".
                        String val = h.get(name).toString();
                        this.setValue((JComponent) p.getComponents()[i], val);
                    }
                }
            }
        }
    }


    /**
     * Returns "" for any type not listed, and caricaHash reads that as "not a data field".
     */
    private String dbName(JComponent p) {
        if (p instanceof cariCurrencyTextField) {
            return ((cariCurrencyTextField) p).getDBName();
        }
        if (p instanceof JCariComboBox) {
            return ((JCariComboBox) p).getDBName();
        }
        if (p instanceof JCariTextField) {
            return ((JCariTextField) p).getDBName();
        }
        if (p instanceof JCariButtonGroupPanel) {
            return ((JCariButtonGroupPanel) p).getDBName();
        }
        if (p instanceof JCariTextPane) {
            return ((JCariTextPane) p).getDBName();
        }
        if (p instanceof JCariDateTextField) {
            return ((JCariDateTextField) p).getDBName();
        }
        if (p instanceof JCariHourTextField) {
            return ((JCariHourTextField) p).getDBName();
        }
        if (p instanceof JCariCheckBox) {
            return ((JCariCheckBox) p).getDBName();
        }
        return "";
    }


    // Imposta il valore del componente in base al suo tipo
    private void setValue(JComponent p, String Value) {
        // Runs outside the try, so a field is enabled even if setting its value then fails.
        p.setEnabled(true);

        // Combo boxes get the value exactly as given, while other fields are trimmed, for example
        // " 12/03/2020 " becomes "12/03/2020".
        if ((Value != null) && !(p instanceof JCariComboBox)) {
            Value = Value.trim();
        }

        // Any exception is logged here rather than thrown, so one bad value doesn't stop
        // caricaHash from loading the remaining fields.
        try {
            if (p instanceof JCariComboBox) {
                if (Value == null) {
                    Value = "";
                }
                ((JCariComboBox) p).setMyvalue(Value);
            } else if (p instanceof cariCurrencyTextField) {
                ((cariCurrencyTextField) p).putItValue(Value);
            } else if (p instanceof JCariButtonGroupPanel) {
                ((JCariButtonGroupPanel) p).setSelectedChild(Value);
            } else if (p instanceof JCariTextPane) {
                ((JCariTextPane) p).setText(Value);
            } else if (p instanceof JCariDateTextField) {
                // A blank value, including one that was only spaces before trimming, shows the
                // empty input mask instead of an empty text.
                if ((Value != null) && (Value.compareTo("") != 0)) {
                    ((JCariDateTextField) p).setText(Value);
                } else {
                    ((JCariDateTextField) p).setText("__/__/____");
                }
            } else if (p instanceof JCariHourTextField) {
                if ((Value != null) && (Value.compareTo("") != 0)) {
                    ((JCariHourTextField) p).setText(Value);
                } else {
                    ((JCariHourTextField) p).setText("__:__");
                }
            } else if (p instanceof JCariTextField) {
                ((JCariTextField) p).setUnmaskedText(Value);
            } else if (p instanceof JTextField) {
                ((JTextField) p).setText(Value);
            } else if (p instanceof JCariCheckBox) {
                ((JCariCheckBox) p).setMyValue(Value);
            }
        } catch (Exception e) {
            LOG.error("setValue(): errore " + e);
            LOG.error("setValue(): tipo : " + p.getClass().getName());
            e.printStackTrace();
        }
    }

    /**
     * Mirrors dbName over the same eight types. Its "" result makes the field match any table in
     * caricaHash.
     */
    private String TableName(JComponent p) {
        if (p instanceof cariCurrencyTextField) {
            return ((cariCurrencyTextField) p).getTableName();
        }
        if (p instanceof JCariComboBox) {
            return ((JCariComboBox) p).getTableName();
        }
        if (p instanceof JCariTextField) {
            return ((JCariTextField) p).getTableName();
        }
        if (p instanceof JCariButtonGroupPanel) {
            return ((JCariButtonGroupPanel) p).getTableName();
        }
        if (p instanceof JCariTextPane) {
            return ((JCariTextPane) p).getTableName();
        }
        if (p instanceof JCariDateTextField) {
            return ((JCariDateTextField) p).getTableName();
        }
        if (p instanceof JCariHourTextField) {
            return ((JCariHourTextField) p).getTableName();
        }
        if (p instanceof JCariCheckBox) {
            return ((JCariCheckBox) p).getTableName();
        }
        return "";
    }


}
