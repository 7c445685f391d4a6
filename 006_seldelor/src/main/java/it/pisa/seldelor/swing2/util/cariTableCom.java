/*
 * Binds Swing form fields to logical database column names (DBName) and moves values both ways
 * between those fields and record tables. Vector v holds cariTable maps from component to DBName;
 * slot 0 is the main form and the slot-1 variants need a second map. buildClientTable or
 * addComponent must fill slot 0 before anything else. The putDBRecord methods then load record
 * values into the fields, while the getHashtable/getDBRecord methods collect field values back
 * into DBName-keyed tables. Row vectors kept in Vdbrec feed JCariTable grids and JCariComboBox
 * lists, and GenericListeners can be told of events through notifyGenericEvent.
 */
package it.pisa.seldelor.swing2.util;

import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.swing2.JCariButtonGroupPanel;
import it.pisa.seldelor.swing2.JCariCheckBox;
import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariDateTextField;
import it.pisa.seldelor.swing2.JCariHourTextField;
import it.pisa.seldelor.swing2.JCariPasswordField;
import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.JCariTextField;
import it.pisa.seldelor.swing2.JCariTextPane;
import it.pisa.seldelor.swing2.cariCurrencyTextField;
import it.pisa.seldelor.swing2.cariInfoDialog;
import it.pisa.seldelor.swing2.event.GenericEvent;
import it.pisa.seldelor.swing2.event.GenericListener;
import it.pisa.seldelor.swing2.models.cariStringListModel;
import it.pisa.seldelor.swing2.models.cariStringTableModel;
import it.pisa.seldelor.util.cariTable;
import it.pisa.seldelor.util.procdate;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**Lega i componenti grafici ai nomi logici dei campi (DBName):
    -popola i componenti a partire dai record ricevuti
    -costruisce le tabelle (DBName, valore) a partire dai componenti
*/
public class cariTableCom implements Serializable {
/**
 * Column separator used when a table row is built as one string; addHashTableToJCariTable replaces
 * it with the separator of the target table model before each row.
 */
private String separatore="##";
private final static boolean debug = false;
/**
 * Rows (Hashtable or ISASRecord) kept by the putDBRecord(Vector) variants; UpdateJTable and
 * UpdateJCombo read them, so one of those calls must come first.
 */
private Vector Vdbrec=null;
/**
 * Last single record loaded; getDBRecordForUpdate writes the edited values back into this same
 * object, so it needs a prior putDBRecord or putDBRecordAll.
 */
private ISASRecord dbrec;
/**
 * Shared scratch table: it holds incoming record values while fields are filled, and it is
 * overwritten by every method that builds an outgoing table.
 */
private cariTable ts=new cariTable();
/**
 * Component-to-DBName maps, one per field group; most methods read slot 0 only, and the ...WithAll
 * and putDBRecordAll paths also read slot 1.
 */
private Vector v=null;
/**
 * GenericListeners in registration order.
 */
private Vector tableListeners = new Vector();

/**
 * One empty map, so slot 0 always exists and slot-1 operations fail with this constructor.
 */
public cariTableCom() {
   v=new Vector(1);
   v.insertElementAt(new cariTable(),0);
}

/**
 * Creates size empty maps; size must be at least 1 for slot 0 and at least 2 for the slot-1
 * methods.
 */
public cariTableCom(int size) {
   v=new Vector(size);
   for(int i=0;i<size;i++) {
     v.insertElementAt(new cariTable(),i);
   }
}

/**
 * Returns a component's value as shown text, with "" for empty, unknown types or any exception.
 * The combo branch tests the selected item's text but returns the stored code from getMyvalue.
 */
private String value(JComponent p) {
  try{
    if(p instanceof cariCurrencyTextField) {
      if(((cariCurrencyTextField)p).getItValue().length()>0) {
        return ((cariCurrencyTextField)p).getItValue();
      }else{
        return "";
      }
    } else if(p instanceof JCariComboBox) {
      if(((String)((JCariComboBox)p).getSelectedItem()).length()>0) {
        return ((JCariComboBox)p).getMyvalue();
      }else{
        return "";
      }
    } else if(p instanceof JCariButtonGroupPanel) {
      if(((JCariButtonGroupPanel)p).getSelectedChild().length()>0) {
        return ((JCariButtonGroupPanel)p).getSelectedChild();
      }else{
        return "";
      }
    } else if(p instanceof JCariTextPane) {
      if(((JCariTextPane)p).getText().length()>0) {
        return ((JCariTextPane)p).getText();
      }else{
        return "";
      }
    } else if(p instanceof JCariDateTextField) {
      if(((JCariDateTextField)p).getUnmaskedText().length()>0) {
        return ((JCariDateTextField)p).getUnmaskedText();
      }else{
        return "";
      }
    } else if(p instanceof JCariHourTextField) {
      if(((JCariHourTextField)p).getUnmaskedText().length()>0) {
        return ((JCariHourTextField)p).getUnmaskedText();
      }else{
        return "";
      }
    } else if(p instanceof JCariTextField) {
      if(((JCariTextField)p).getUnmaskedText().length()>0) {
        return ((JCariTextField)p).getUnmaskedText();
      }else{
        return "";
      }
    } else if(p instanceof JCariCheckBox) {
      if(((JCariCheckBox)p).getMyValue().length()>0) {
        return ((JCariCheckBox)p).getMyValue();
      }else{
        return "";
      }
    } else if(p instanceof JCariPasswordField) {
      if(((JCariPasswordField)p).getPassword().length>0) {
        String pass=null;
        String password=String.copyValueOf(((JCariPasswordField)p).getPassword());
        return password;
      }else{
        return "";
      }
    }
    return "";
  }catch(Exception e) {
    System.out.println("Errore :"+e);
    return "";
  }
}

private void remApic() {
   Object o=null;
   for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();)
   {
     o=e.nextElement();
     ((cariTable)v.elementAt(0)).put((String)o,RemApic(((cariTable)v.elementAt(0)).get((String)o)));
   }
}

/**
 * Escapes text for a quoted SQL literal: newlines become spaces and each single quote is doubled.
 * For example, l'ora plus newline plus x becomes l''ora x. Null or "" gives "".
 */
private String RemApic(String str) {
   String ret="";
   if(str==null || str.equals(""))
     return ret;
   str=str.replace('\n',' ');
   StringBuffer sb=new StringBuffer();
   for(int k=0;k<str.length();k++) {
       if(str.charAt(k)=='\'') sb.append("''");
       else sb.append(str.charAt(k));
   }
   ret=sb.toString();
   return ret;
}

private cariTable getTable() {
 //NB in posizione 0 c'è sempre la cariTable in input
  return (cariTable)v.elementAt(0);
}

private cariTable getTable(int index) {
  return (cariTable)v.elementAt(index);
}

private Enumeration getElements() {
 //NB in posizione 0 c'è sempre la cariTable in input
  return ((cariTable)v.elementAt(0)).getElements();
}

private String get(Object Key){
 //NB in posizione 0 c'è sempre la cariTable in input
  return ((cariTable)v.elementAt(0)).get(Key);
}

/**
 * Returns the live vector, so changes made by the caller affect this object.
 */
public Vector getVector() {
 //NB in posizione 0 c'è sempre la cariTable in input
  return v;
}

private void clear(){
 clear(0);
}

private void clear(int i){
  ((cariTable)v.elementAt(i)).clear();
}

private int length(){
  return length(0);
}

private int length(int i){
  return ((cariTable)v.elementAt(i)).length();
}

public Hashtable getHashtable() {
  return getHashtable(0);
}

/**
 * Collects the non-null values of the slot 0 and slot 1 fields into one DBName table and replaces
 * ts with it.
 */
public Hashtable getHashTableForSelectWithAll() {
   ts=buildServerTableVoidWithAll();
   return ts.getHashtable();
}

/**
 * Like getHashTableForSelect, except that fields with no value are kept with "" instead of being
 * left out.
 */
public Hashtable getHashtableKeyValue() {
   ts=buildTable();
   return ts.getHashtable();
}

public void putHashtable(Hashtable h){
  putHashtable(h,0);
}

private cariTableCom getInstance() {
  return this;
}

private Hashtable getHashtable(int i) {
 //NB in posizione 0 c'è sempre la cariTable in input
  return ((cariTable)v.elementAt(i)).getHashtable();
}

/**
 * Valorizza la cariTable
 */
private void putHashtable(Hashtable h,int i){
  ((cariTable)v.elementAt(i)).putHashtable(h);
}

private Hashtable updateHashtable(Hashtable ht) {
 return updateHashtable(ht,0);
}

/**
 * Copies every entry of map i into ht, replacing keys already present, and returns the same ht.
 */
private Hashtable updateHashtable(Hashtable ht,int i) {
 Object o=null;
 //NB in posizione 0 c'è sempre la cariTable in input
 for(Enumeration e = ((cariTable)v.elementAt(i)).getKeys();e.hasMoreElements();) {
     o=e.nextElement();
     ht.put((String)o,((cariTable)v.elementAt(i)).get((String)o));
 }
 return ht;
}

private void addRow(Hashtable ht) {
  v.addElement(new cariTable(ht));
}

/**
 * Inserts at index and shifts later maps up; it does not replace the map already there.
 */
private void updateRow(Hashtable ht, int index) {
  v.insertElementAt(new cariTable(ht),index);
}

private boolean contains(Hashtable ht){
  return v.contains(new cariTable(ht));
}

private boolean contains(cariTable ct){
  return v.contains(ct);
}

/**
 * Gives "" for any type outside this list; buildClientTable treats "" as not bound and skips the
 * component.
 */
private String dbName(JComponent p) {
   if(p instanceof cariCurrencyTextField) {
     return((cariCurrencyTextField)p).getDBName();
   } else if(p instanceof JCariComboBox) {
     return((JCariComboBox)p).getDBName();
   } else if(p instanceof JCariTextField) {
     return((JCariTextField)p).getDBName();
   } else if(p instanceof JCariButtonGroupPanel) {
     return((JCariButtonGroupPanel)p).getDBName();
   } else if(p instanceof JCariTextPane) {
     return((JCariTextPane)p).getDBName();
   } else if(p instanceof JCariDateTextField) {
     return((JCariDateTextField)p).getDBName();
   } else if(p instanceof JCariHourTextField) {
     return((JCariHourTextField)p).getDBName();
   } else if(p instanceof JCariCheckBox) {
     return((JCariCheckBox)p).getDBName();
   } else if(p instanceof JCariPasswordField) {
     return((JCariPasswordField)p).getDBName();
   }
   return "";
 }

private String TableName(JComponent p) {
   if(p instanceof cariCurrencyTextField) {
     return((cariCurrencyTextField)p).getTableName();
   } else if(p instanceof JCariComboBox) {
     return((JCariComboBox)p).getTableName();
   } else if(p instanceof JCariTextField) {
     return((JCariTextField)p).getTableName();
   } else if(p instanceof JCariButtonGroupPanel) {
     return((JCariButtonGroupPanel)p).getTableName();
   } else if(p instanceof JCariTextPane) {
     return((JCariTextPane)p).getTableName();
   } else if(p instanceof JCariDateTextField) {
     return((JCariDateTextField)p).getTableName();
   } else if(p instanceof JCariHourTextField) {
     return((JCariHourTextField)p).getTableName();
   } else if(p instanceof JCariCheckBox) {
     return((JCariCheckBox)p).getTableName();
   } else if(p instanceof JCariPasswordField) {
     return((JCariPasswordField)p).getTableName();
   }
   return "";
 }

/**
 * Gives the value to store for a field. null means no value: an empty text or password field, or a
 * date or hour whose unfilled mask still starts with an underscore or separator. Callers skip null
 * or turn it into "". Other values are trimmed, and any exception gives "".
 */
private Object getValueForDB(JComponent p) {
  try {
    if(p instanceof cariCurrencyTextField) {
      if(((cariCurrencyTextField)p).getItValue().length()>0) {
        return ((cariCurrencyTextField)p).getItValue().trim();
      }else{
        return "";
      }
    } else if(p instanceof JCariComboBox) {
       return ((JCariComboBox)p).getMyvalue().trim();
    } else if(p instanceof JCariCheckBox) {
       return ((JCariCheckBox)p).getMyValue().trim();
    } else if(p instanceof JCariDateTextField) {
        java.sql.Date date=null;
        String s = ((JCariDateTextField)p).getUnmaskedText();
        // An unmasked text starting with "_" or "/" counts as an empty date; the value sent is
        // then the JDBC form, not the typed text.
        if(!s.startsWith("_")&&!s.startsWith("/")) {
            return((JCariDateTextField)p).getJdbcdate().trim();
        }
        return date;
    } else if(p instanceof JCariHourTextField) {
        String s = ((JCariHourTextField)p).getUnmaskedText();
        // Same mask test as for dates, using ":" as the hour separator.
        if(!s.startsWith("_")&&!s.startsWith(":")) {
            return(s.trim());
        }
        return null;
    } else if(p instanceof JCariTextField) {
        if(((JCariTextField)p).getUnmaskedText().length()>0) {
           return ((JCariTextField)p).getUnmaskedText().trim();
        }else{
          return null;
        }
    } else if(p instanceof JCariButtonGroupPanel) {
      if(((JCariButtonGroupPanel)p).getSelectedChild().length()>0) {
        return ((JCariButtonGroupPanel)p).getSelectedChild().trim();
      }else{
        return "";
      }
    } else if(p instanceof JCariTextPane) {
      if(((JCariTextPane)p).getText().length()>0) {
        return ((JCariTextPane)p).getText().trim();
      }else{
        return "";
      }
    } else if(p instanceof JCariPasswordField) {
      if(((JCariPasswordField)p).getPassword().length>0) {
        String pass=null;
        String password=String.copyValueOf(((JCariPasswordField)p).getPassword());
        return password;
      }else{
        return null;
      }
    } else{
      return "";
    }
  }catch(Exception e) {
    System.out.println("getValueForDB Value in CariTableCom: errore: "+e);
    return "";
  }
}

// notifica l'evento ai GenericListener registrati
 public void notifyGenericEvent(String provenienza) {
   // Calls each listener synchronously in the order added, passing a new event that has this
   // object as source and the given origin tag.
   GenericEvent evento = new GenericEvent (this, provenienza);
   for (int i = 0; i < tableListeners.size (); i++) {
     GenericListener tl = (GenericListener) tableListeners.elementAt (i);
     tl.GenericMetodo (evento);
   }
 }

 // registra un GenericListener
 public synchronized void addGenericListeners (GenericListener l) {
   tableListeners.addElement (l);
 }


/**
 * Stops at the first field that is marked valid (mandatory) and still empty. It shows an error
 * dialog, focuses that field, prints its DBName and returns false. It returns true when no such
 * field exists or slot 0 is empty.
 */
public boolean checkValidity() {
   Object o=null;
   for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
    o=e.nextElement();
    if(getValidity((JComponent)o)) {
      if(!isValorizzato((JComponent)o)) {
        cariInfoDialog info=new cariInfoDialog(null, "Si è omesso di inserire un valore obbligatorio", "Errore!");
        info.show();
        ((JComponent)o).requestFocus();
        System.out.println(dbName((JComponent)o));
        return false;
      }
    }
   }
   return true;
}

/**
 * Hands each slot-0 component to utils.setDefaultValue; what the default is depends on that
 * helper.
 */
public void setDefault() {
   Object o=null;
   utils ut=new utils();
   for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
     JComponent jc=(JComponent)e.nextElement();
     ut.setDefaultValue(jc);
   }
}

/**
 * Tells whether a field holds a user value, using the same empty rules as getValueForDB; a
 * checkbox counts only when selected, and errors give false.
 */
private boolean isValorizzato(JComponent p) {
  try{
      if(p instanceof cariCurrencyTextField) {
        if(((cariCurrencyTextField)p).getItValue().length()>0) {
          return true;
        }else{
          return false;
        }
      } else if(p instanceof JCariComboBox) {
        // A selection counts. An editable combo also passes if its typed value is not blank.
        boolean tuttoOk = (((JCariComboBox)p).getSelectedIndex()>=0);
        if (((JCariComboBox)p).isEditable()) {
          tuttoOk = tuttoOk || (((JCariComboBox)p).getMyvalue() != null && !((JCariComboBox)p).getMyvalue().trim().equals(""));
        }
        return tuttoOk;
      } else if(p instanceof JCariCheckBox) {
        return (((JCariCheckBox)p).isSelected());
      } else if(p instanceof JCariDateTextField) {
        // Only the mask prefix decides; the JDBC conversion result is discarded.
        String s = ((JCariDateTextField)p).getUnmaskedText();
        if(!s.startsWith("_")&&!s.startsWith("/")) {
          s=((JCariDateTextField)p).getJdbcdate().trim();
          return(true);
        }
        return false;
      } else if(p instanceof JCariHourTextField) {
        String s = ((JCariHourTextField)p).getUnmaskedText();
        if(!s.startsWith("_")&&!s.startsWith(":")) {
          return true;
        }
        return false;
      } else if(p instanceof JCariTextField) {
        if(((JCariTextField)p).getUnmaskedText().length()>0) {
          return true;
        }else{
          return false;
        }
      } else if(p instanceof JCariButtonGroupPanel) {
        if(((JCariButtonGroupPanel)p).getSelectedChild().length()>0) {
          return true;
        }else{
          return false;
        }
      } else if(p instanceof JCariTextPane) {
        if(((JCariTextPane)p).getText().length()>0) {
          return true;
        }else{
          return false;
        }
      } else if(p instanceof JCariPasswordField) {
        if(((JCariPasswordField)p).getPassword().length>0) {
          return true;
        }
        return false;
      }
    return false;
   }catch(Exception e) {
     System.out.println("isValorizzato Value in CariTableCom: errore: "+e);
     return false;
   }
}

/**
 * Returns true if at least one JCariTextField has a non-empty value. Other JTextFields in slot 0
 * are emptied on the way.
 */
public boolean checkDecode() {
  Object o=null;
  String s=null;
  boolean b=false;
  JComponent p=null;
  JTextField jt=null;
  
  for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
    o=e.nextElement();
    p=(JComponent)o;
    if(p instanceof JCariTextField){
      Object oj=getValueForDB(p);
      if(oj!=null){
        s=(String)oj;
      }
      if(s!=null && !s.equals("") ){
        b=true;
      }
    }else if(p instanceof JTextField){
      // JCariTextField is tested first, so only components that fail that test get cleared here.
      jt=(JTextField)p;
      jt.setText("");
      jt.revalidate(); 
    }
  }
  return b;
}

/**
 * Reads each field's valid flag, which checkValidity treats as mandatory; unknown types give
 * false.
 */
private boolean getValidity(JComponent p) {
   if(p instanceof cariCurrencyTextField) {
     return((cariCurrencyTextField)p).getValid();
   } else if(p instanceof JCariComboBox) {
     return((JCariComboBox)p).getValid();
   } else if(p instanceof JCariTextField) {
     return((JCariTextField)p).getValid();
   } else if(p instanceof JCariButtonGroupPanel) {
     return((JCariButtonGroupPanel)p).getValid();
   } else if(p instanceof JCariTextPane) {
     return((JCariTextPane)p).getValid();
   } else if(p instanceof JCariDateTextField) {
     return((JCariDateTextField)p).getValid();
   } else if(p instanceof JCariHourTextField) {
     return((JCariHourTextField)p).getValid();
   } else if(p instanceof JCariCheckBox) {
     return((JCariCheckBox)p).getValid();
   } else if(p instanceof JCariPasswordField) {
     return((JCariPasswordField)p).getValid();
   }
   return false;
}

public void addComponent(javax.swing.JComponent p, String Dbname) {
  //NB in posizione 0 c'è sempre la cariTable in input
  addComponent(p,Dbname,0);
}

/**
 * Binds p to Dbname in map indice; adding the same component again replaces its DBName.
 */
public void addComponent(javax.swing.JComponent p, String Dbname,int indice) {
  ((cariTable)v.elementAt(indice)).put(p, Dbname);
}

/**
 * Walks the container tree and registers in slot 0 every bound field whose table name equals
 * tablename or is empty. JPanel, JTabbedPane, JViewport and JScrollPane are searched recursively.
 */
public void buildClientTable(JComponent p, String tablename) {
    for(int i=0;i<p.getComponents().length;i++) {
      if((p.getComponents()[i] instanceof JPanel)||
                                           (p.getComponents()[i] instanceof JTabbedPane)||
                                           (p.getComponents()[i] instanceof JViewport)||
                                           (p.getComponents()[i] instanceof JScrollPane)){
        // A button group panel is itself a panel, but it is one field, so it is registered rather
        // than searched.
        if(p.getComponents()[i] instanceof it.pisa.seldelor.swing2.JCariButtonGroupPanel){
          if(dbName((JComponent)p.getComponents()[i]).length()>0) {
            if(TableName((JComponent)p.getComponents()[i]).compareTo(tablename)==0||
               TableName((JComponent)p.getComponents()[i]).compareTo("")==0){
               ((cariTable)v.elementAt(0)).put((JComponent)p.getComponents()[i], dbName((JComponent)p.getComponents()[i]));
            }
          }
        }else{
          buildClientTable((JComponent)p.getComponents()[i],tablename);
        }
      }else {
        // Leaf components with an empty DBName (any non-JCari type) are ignored.
        if(dbName((JComponent)p.getComponents()[i]).length()>0) {
          if(TableName((JComponent)p.getComponents()[i]).compareTo(tablename)==0||
               TableName((JComponent)p.getComponents()[i]).compareTo("")==0){
            ((cariTable)v.elementAt(0)).put((JComponent)p.getComponents()[i], dbName((JComponent)p.getComponents()[i]));
          }
        }
      }
    }
}

/**
 * Returns the unmasked text of a JCariTextField bound to DBName, or "" if none is found; other
 * field types are passed over.
 */
private String getValueFromDBName(String DBName) {
   Object o=null;
   for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
     o=e.nextElement();
     if(dbName((JComponent)o).equals(DBName)) {
       if(o instanceof JCariTextField) {
         return ((JCariTextField)o).getUnmaskedText();
       }
     }
   }
   return "";
}

private int updateClientTable(cariTable table) {
   return updateClientTable(table,0,false);
}

/**
 * Fills every field of map index from table, using the field's DBName as key. Returns the number
 * of fields filled, or -1 when the map is empty; for example, 3 bound fields give 3.
 */
private int updateClientTable(cariTable table,int index,boolean italianDates) {
   int i=-1;
   Object o=null;
   Object value=null;
   for(Enumeration e = ((cariTable)v.elementAt(index)).getKeys();e.hasMoreElements();) {
     if(i==-1) {i=0;}
     o=e.nextElement();
     value=((cariTable)v.elementAt(index)).get(o);
     // A Vector stored under a DBName means rows for a grid, so that component must be a
     // JCariTable.
     if(table.getObject(value) instanceof Vector) {
       UpdateJTableFromVector((JCariTable)o, (Vector)table.getObject(value));
     }else{
       if(italianDates) {
         setValueItalianDates((JComponent)o,table.get(value));
       }else{
         setValue((JComponent)o,table.get(value));
       }
     } 
     i++;
   }
   return i;
}

/**
 * Sets the value on every slot-0 field bound to dbname, since several fields may share one name.
 */
public void setValueByName(String dbname,String value) {
   JComponent[] p_arr=findComponentByName(dbname);
   for(int ix=0;ix<p_arr.length;ix++) {
     JComponent p=p_arr[ix];
     if(p!=null) {
       setValue(p,value);
     }
   }
}

private JComponent[] findComponentByName(String dbname) {
   Object o=null;
   cariTable ct=(cariTable)v.elementAt(0);
   // Sized to all components, so the slots after the matches stay null and the caller skips them.
   JComponent[] arr_ret=new JComponent[ct.length()];
   int i=0;
   for(Enumeration e = ct.getKeys();e.hasMoreElements();) {
     o=e.nextElement();
     if(ct.getObject(o)!=null) {
       if(((String)ct.getObject(o)).equals(dbname)) {
         arr_ret[i]=(JComponent)o;
         i++;
       }
     }
   }
   return arr_ret;
}

/**
 * Enables the field and writes the value into it; exceptions are logged and not rethrown. The
 * first instanceof match wins, so the plain JTextField branch comes after the specific types.
 */
private void setValue(JComponent p, String Value) {
  p.setEnabled(true);
  // Combo values are kept untrimmed so they still match the stored codes exactly.
  if(Value!=null)
    if(!(p instanceof JCariComboBox))
      Value=Value.trim();
  try{ 
    if(p instanceof JCariComboBox) {
      // A null combo value is turned into "" before setMyvalue.
      if(Value == null){
        Value = "";
      }
      ((JCariComboBox)p).setMyvalue(Value);
    } else if(p instanceof cariCurrencyTextField) {
      ((cariCurrencyTextField)p).putItValue(Value);
    } else if(p instanceof JCariButtonGroupPanel) {
      ((JCariButtonGroupPanel)p).setSelectedChild(Value);
    } else if(p instanceof JCariTextPane) {
      ((JCariTextPane)p).setText(Value);
    } else if(p instanceof JCariDateTextField) {
      ((JCariDateTextField)p).setJdbcdate(Value);
    } else if(p instanceof JCariHourTextField) {
        // Empty or null puts back the empty hour mask, so the field reads as unfilled in
        // getValueForDB.
        if(Value==null||Value.compareTo("")==0) {
          ((JCariHourTextField)p).setText("__:__");
        }else{
          ((JCariHourTextField)p).setText(Value);
        }
    } else if(p instanceof JCariTextField) {
        ((JCariTextField)p).setUnmaskedText(Value);
    } else if(p instanceof JTextField) {
        ((JTextField)p).setText(Value);
    } else if(p instanceof JCariCheckBox) {
        ((JCariCheckBox)p).setMyValue(Value);
    } else if(p instanceof JCariPasswordField) {
        ((JCariPasswordField)p).setText(Value);
    }
  }catch(Exception e) {
    System.out.println("setValue in CariTableCom: errore: "+e);
    System.out.println("--->tipo : "+p.getClass().getName());
    e.printStackTrace();
  }
}

/**
 * Writes date and hour text directly into the field instead of going through setJdbcdate; empty
 * values restore the blank masks. Other types go to setValue.
 */
private void setValueItalianDates(JComponent p, String Value) {
  try{
    if( p instanceof JCariDateTextField){
       p.setEnabled(true);
       if(Value!=null)
	  Value=Value.trim();
       // The blank date mask starts with "_", which getValueForDB and isValorizzato read as empty.
       if(Value==null||Value.compareTo("")==0) {
         ((JCariDateTextField)p).setText("__/__/____");
       }else{
         ((JCariDateTextField)p).setText(Value);
       }
    } else if(p instanceof JCariHourTextField){
       if(Value!=null)
	  Value=Value.trim();
       if(Value==null||Value.compareTo("")==0) {
         ((JCariHourTextField)p).setText("__:__");
       }else{
         ((JCariHourTextField)p).setText(Value);
       }
    }else {
       setValue(p,Value);
    }
  }catch(Exception e) {
     System.out.println("setValueItalianDates in CariTableCom: errore: "+e);
     e.printStackTrace();
  }
}

/**
 * Joins slot-0 entries as key= 'value' pairs separated by commas, for example a= '1',b= 'x'.
 * Values are not escaped here.
 */
private String buildListForQuery() {
  String query="";
  Object o=null;
  boolean b=true;
  for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
    if(b==false) {
      query+=",";
    }else{
      b=false;
    }
    o=e.nextElement();
    query+=((String)o)+"= '"+((cariTable)v.elementAt(0)).get((String)o)+"'";
  }
  return query;
}

/**
 * DBName-to-value table of the slot-0 fields; fields whose getValueForDB is null are left out.
 */
private cariTable buildServerTableVoid() {
  cariTable table=new cariTable();
  int i=-1;
  Object o=null;
  for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
   if(i==-1) {i=0;}
   o=e.nextElement();
   if(getValueForDB((JComponent)o)!=null) {
    table.put(get(o), getValueForDB((JComponent)o));
   }
   i++;
  }
  return table;
}

/**
 * Slot 1 is read after slot 0, so a DBName present in both takes the slot-1 field's value.
 */
private cariTable buildServerTableVoidWithAll() {
  cariTable table=new cariTable();
  int i=-1;
  Object o=null;
  for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
   if(i==-1) {i=0;}
   o=e.nextElement();
   if(getValueForDB((JComponent)o)!=null) {
    table.put(get(o), getValueForDB((JComponent)o));
   }
   i++;
  }
  i=-1;
  o=null;
  for(Enumeration e = ((cariTable)v.elementAt(1)).getKeys();e.hasMoreElements();) {
   if(i==-1) {i=0;}
   o=e.nextElement();
   if(getValueForDB((JComponent)o)!=null) {
    table.put(((cariTable)v.elementAt(1)).get(o), getValueForDB((JComponent)o));
   }
   i++;
  }
  return table;
}

/**
 * Every slot-0 field gets an entry; a null value is stored as "".
 */
private cariTable buildTable() {
  cariTable table=new cariTable();
  int i=-1;
  Object o=null;
  for(Enumeration e = ((cariTable)v.elementAt(0)).getKeys();e.hasMoreElements();) {
   if(i==-1) {i=0;}
   o=e.nextElement();
   if(getValueForDB((JComponent)o)!=null) {
    table.put(get(o), getValueForDB((JComponent)o));
   }else{
    table.put(get(o),"");
   }
   i++;
  }
  return table;
}

private void serverPut(String Campo, String Valore) {
  //NB in posizione 0 c'è sempre la cariTable in input
  ((cariTable)v.elementAt(0)).put(Campo, Valore);
}

/**
 * Table of filled fields for a search; it replaces ts.
 */
public Hashtable getHashTableForSelect(){
   ts=buildServerTableVoid();
   return ts.getHashtable();
}

/**
 * Stores the record for getDBRecordForUpdate, loads its values into ts and fills the slot-0
 * fields.
 */
public void putDBRecord(ISASRecord dbr) {
    dbrec=dbr;
    ts.putHashtable(dbrec.getHashtable());
      updateClientTable(ts);
}

/**
 * Only stores the rows; no field is changed until UpdateJTable or UpdateJCombo is called.
 */
public void putDBRecord(Vector vettore) {
   Vdbrec=vettore;
}

/**
 * Keeps all rows, but fills the slot-0 fields from the first one, which must be a Hashtable.
 */
public void putDBRecordUpdate(Vector vettore) {
   Vdbrec=vettore;
   ts.putHashtable((Hashtable)Vdbrec.elementAt(0));
   updateClientTable(ts);
}

/**
 * Like putDBRecordUpdate, but dates and hours are written as plain text.
 */
public void putDBRecordUpdateItalianDates(Vector vettore) {
   Vdbrec=vettore;
   ts.putHashtable((Hashtable)Vdbrec.elementAt(0));
   updateClientTable(ts,0,true);
}

/**
 * Fills the fields of both slot 0 and slot 1 from the same record.
 */
public void putDBRecordAll(ISASRecord dbr) {
    dbrec=dbr;
    ts.putHashtable(dbrec.getHashtable());
    updateClientTable(ts,0,false);
    updateClientTable(ts,1,false);
}

private void putDBRecord(ISASRecord dbr,int index) {
   Vdbrec.insertElementAt(dbr,index);
}

/**
 * Writes the non-null field values into the record loaded earlier and returns that same object;
 * empty fields keep the record's old values.
 */
public ISASRecord getDBRecordForUpdate() {
   ts=buildServerTableVoid();
   dbrec.putHashtable(ts.getHashtable());
   return dbrec;
}

public void UpdateJTable(JCariTable jt) {
 UpdateJTableFromVector(jt,Vdbrec);
}

/**
 * Empties the grid by removing row 0 once per existing row, then appends one row per element of
 * vupd in order. An element whose class is exactly java.util.Hashtable is used as is; any other
 * element is cast to ISASRecord.
 */
public void UpdateJTableFromVector(JCariTable jt,Vector vupd) {
 int bo=((cariStringTableModel)jt.getModel()).getNumRows();
 int i = 0;
 ISASRecord rec = null;

 for(i=0;i<bo;i++){
   ((cariStringTableModel)jt.getModel()).removeRow(0);
 }

 for (i=0; i<vupd.size() ; i++) {
   Object tmp = vupd.get(i);
   if(tmp.getClass().getName().equals("java.util.Hashtable")){
     addHashTableToJCariTable((Hashtable)tmp,jt,i);
   }else{
     rec = (ISASRecord)tmp;
     addHashTableToJCariTable(rec.getHashtable(),jt,i);
   }
 }
 try{
  jt.setColumnSizes();
 }catch(Exception e){
   System.out.println("WARNING errore nel setcolumnsize "+e);
 }
}

/**
 * Builds one row as a single string of column values joined by the model separator. Columns with
 * no DB name are skipped, null or empty values become " " and Dates use the Italian format. For
 * example, A=null and B=x with "##" give " ##x".
 */
private void addHashTableToJCariTable(Hashtable hsc, JCariTable jct,int i) {
 String mystring;
 Object o;
 separatore = ((cariStringTableModel)jct.getModel()).getSeparator();

 String dep = "";

 for (int j=0; j < jct.getColumnCount() ; j++) {
   // Because empty values become " ", dep is "" only until the first mapped column is added.
   if(dep.equals("")) { //primo elemento
      if(((cariStringTableModel)jct.getModel()).getColumnDB(j)!=null){
        o = hsc.get(((cariStringTableModel)jct.getModel()).getColumnDB(j));
        if (o==null)
          mystring = " ";
        else if (o instanceof java.util.Date)
          mystring = procdate.getitaDate((java.util.Date)o);
        else{
          mystring = o.toString();
          if (mystring.length() == 0)
            mystring = " ";
        }
        dep = mystring;
      }
   }else{ //elementi seguenti
      if(((cariStringTableModel)jct.getModel()).getColumnDB(j)!=null){
        o = hsc.get(((cariStringTableModel)jct.getModel()).getColumnDB(j));
        if (o==null)
          mystring = " ";
        else if (o instanceof java.util.Date)
          mystring = procdate.getitaDate((java.util.Date)o);
        else{
          mystring = o.toString();
          if (mystring.length() == 0)
            mystring = " ";
        }
        dep += separatore+mystring;
      }
   }
 }
 ((cariStringTableModel)jct.getModel()).addRow(dep);
}

/**
 * Rebuilds the combo list from Vdbrec. cod gives each item's stored value and decod gives its
 * displayed text. Every element of Vdbrec must be an ISASRecord.
 */
public void UpdateJCombo(JCariComboBox jc, String cod, String decod) {
 int i = 0;
 ISASRecord rec = null;

 // Both arrays have one entry per row; items start as "" and values as null until each row is
 // written.
 String[] myvalues = new String[Vdbrec.size()];
 String[] myitems = new String[Vdbrec.size()];
 for(int j=0;j<Vdbrec.size();j++){
    myitems[j] = "";
 }
 // Clears the selection before the lists are replaced.
 jc.setSelectedIndex(-1);
 jc.setMyvalues(myvalues);
 ((cariStringListModel)jc.getModel()).setItems(myitems);

 for (;i<Vdbrec.size();i++) {
   rec = (ISASRecord)Vdbrec.get(i);
   addHashTableToJCariComboBox(rec.getHashtable(),jc,i,cod,decod);
 }
}

private void addHashTableToJCariComboBox(Hashtable hsc, JCariComboBox jt,int index,String cod, String decod) {
  Object o;
  // The cod column must be present in every row, otherwise toString on null throws.
  jt.setMyvalues(index,hsc.get(cod).toString());
  o = hsc.get(decod);
  // A missing decod value leaves a null item; otherwise it must be a String and is trimmed.
  if (o==null)
    ((cariStringListModel)jt.getModel()).setElementAt(o,index);
  else
    ((cariStringListModel)jt.getModel()).setElementAt(((String)o).trim(),index);
}

}
