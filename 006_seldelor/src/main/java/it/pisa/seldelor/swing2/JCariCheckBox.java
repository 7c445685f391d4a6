/*
 * Check box whose selection is exchanged as a pair of string values. setMyValue selects the box
 * only when the value equals CheckedValue, and getMyValue returns CheckedValue or UnCheckedValue
 * according to the current selection. setDefault applies defaultChecked through the same path. The
 * table, DB name, action and validity properties are only stored and returned.
 */
package it.pisa.seldelor.swing2;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class JCariCheckBox extends JCheckBox
{
    private String MyValue = "";
    private boolean defaultChecked =  false;
    private String DBName = "";
    private boolean isvalid =  false;
    private String TableName = "";
    private String actionDB = "";
    private String CheckedValue = "";
    private String UnCheckedValue = "";

    /**
     * The no-argument, text, icon and boolean constructors chain to the three-argument one and so
     * remove the border; the other two-argument constructors call super directly and keep the
     * default border.
     */
    public JCariCheckBox()
    {
	this(null, null, false);
    }
    public JCariCheckBox(String testo)
    {
	this(testo, null, false);
    }
    public JCariCheckBox(Icon icona)
    {
	this(null, icona, false);
    }
    public JCariCheckBox(boolean selezione)
    {
	this(null, null, selezione);
    }
    public JCariCheckBox(String testo, Icon icona)
    {
	super(testo, icona, false);
    }
    public JCariCheckBox(Icon icona, boolean selezione)
    {
	super(null, icona, selezione);
    }
    public JCariCheckBox(String testo, boolean selezione)
    {
	super(testo, null, selezione);
    }
    public JCariCheckBox(String testo, Icon icona, boolean selezione)
    {
	super(testo, icona, selezione);
	setBorder(null);
    }
    public void setMyValue(String value)
    {
	// null is treated as the empty string; e.g. with CheckedValue "S", "S" selects the box and any
	// other value clears it.
	if (value == null) value = "";
	MyValue = value;
	if (MyValue.compareTo(CheckedValue)==0)
	    super.setSelected(true);
	else
	    super.setSelected(false);
    }
    public String getMyValue()
    {
	// MyValue is recomputed from the selection, so a value given to setMyValue that matched
	// neither string is never returned.
	if (super.isSelected())
	    MyValue = CheckedValue;
	else
	    MyValue = UnCheckedValue;
	return MyValue;
    }

    public void setDefaultChecked(boolean value)
    {
	defaultChecked = value;
    }
    public boolean getDefaultChecked()
    {
	return defaultChecked;
    }

    public void setCheckedValue(String value)
    {
	CheckedValue = value;
    }
    public String getCheckedValue()
    {
	return CheckedValue;
    }

    public void setUnCheckedValue(String value)
    {
	UnCheckedValue = value;
    }
    public String getUnCheckedValue()
    {
	return UnCheckedValue;
    }

    @Override
	public String getUIClassID()
    {
	// Makes the UIManager look up the standard check box delegate for this subclass.
	return "CheckBoxUI";
    }
    public void setActionDB(String azionedb)
    {
	actionDB = azionedb;
    }
    public String getActionDB()
    {
	return actionDB;
    }
    public void setTableName(String name)
    {
	TableName = name;
    }
    public String getTableName()
    {
	return TableName;
    }
    public void setDBName(String name)
    {
	DBName = name;
    }
    public String getDBName()
    {
	return DBName;
    }
    public void setValid(boolean validity)
    {
	isvalid = validity;
    }
    public boolean getValid()
    {
	return isvalid;
    }
    public void setDefault()
    {
	setMyValue((defaultChecked) ? getCheckedValue() : getUnCheckedValue());
    }
}
