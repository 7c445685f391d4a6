package it.pisa.seldelor.dbinterf2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for the reserved fields: "jdbinterf_version" and "jdbinterf_lastcng".
 */
public class DBReservedFields implements Serializable {

	private static final long serialVersionUID = 2911627662594890247L;
    
    public void setHashtable(Hashtable h) {
        this.rfld = h;
    }

    public Hashtable getHashtable() {
        return this.rfld;
    }

    /**
     * NUM_RESERVEDFIELDS must equal the length of RESERVEDFIELDS. type() returns the array index,
     * so the order "jdbinterf_version" = 0, "jdbinterf_lastcng" = 1 is what the switch cases below
     * depend on.
     */
    private static final int NUM_RESERVEDFIELDS = 2;
	private static final String [] RESERVEDFIELDS = {"jdbinterf_version",
	                                                 "jdbinterf_lastcng"};

	private Hashtable rfld = new Hashtable();

    private static final Log LOG = LogFactory.getLog(DBReservedFields.class);

	/**
	 * Returns the type of a reserved field.
	 * @param name name of a possible field.
	 * @return an integer that uniquely identifies the type.
	 * If the name is not the name of a reserved field, -1 is returned.
	 */
	public int type(String name) {
		for (int i=0;i<NUM_RESERVEDFIELDS;i++)
			if (RESERVEDFIELDS[i].equals(name))
				return i;
		return -1;
	}

    /**
     * Returns if name is the name of a reserved field.
     */
    public boolean isReserved(String name) {
        if (type(name) == -1) {
          return false;
        }
        else {
          return true;
        }
    }

	/**
	 * Inserts in the reserved fields' hashtable the values corresponding to name.
	 */
	public void put(String name, String type) throws DBMisuseException {
		java.sql.Date data;

		// The version field starts at 0: an Integer when the column type contains "INF", otherwise
		// a BigDecimal. The lastcng field starts at the current date.
		switch (type(name)) {
			case 0:
				if (type.indexOf("INF") >= 0)
					put(name,new Integer(0));
				else
					put(name,new BigDecimal(0.0));
				break;
			case 1:
				java.util.Date d = new java.util.Date();
				data = new java.sql.Date(d.getTime());
				put(name,data);
				break;
			default:
				throw new DBMisuseException("Il nome '"+name+"' non corrisponde a quello di un campo riservato"); 
		}
	}

    public void put(String name, Object value) throws DBMisuseException {
        switch (type(name)) {
            case 0:
            case 1:
					// A null value is ignored, so any value already held for the name is kept.
					if (value != null)
						rfld.put(name,value);
                    return;
            default:
                    throw new DBMisuseException("Il nome '"+name+"' non corrisponde a quello di un campo riservato"); 
        }
    }

	/**
	 * Updates the value of the reserved field indicated by name considering
	 * the value of the record contained in the database.
	 * @return the next value of the reserved field.
	 */
	public Object updateReservedFields(String name, Object value, String type)
	   throws DBMisuseException, DBRecordChangedException {
                switch (type(name)) {
			case 0: Integer val = null, valDb = null;
				if (type.indexOf("INF") >= 0) {
					val = (Integer) rfld.get(name);
					valDb = (Integer) value;
				}
				else {

					// A value for the name must already be held here. It may be an Integer or a
					// BigDecimal, and both are reduced to an int before comparing.
					if (rfld.get(name).getClass().getName().equals
						("java.lang.Integer"))
						val = (Integer) rfld.get(name);
					else
						val = new Integer (((BigDecimal) rfld.get(name)).intValue());
					if (value != null)
						valDb =  new Integer (((BigDecimal) value).intValue());
				}
                        	// A database value that differs from the held one means the record
                        	// changed after it was read. A null database value skips this check.
                        	if (value != null && val.compareTo(valDb) != 0)
                                	throw new DBRecordChangedException("Il contenuto del record da modificare" +
                                        	" e' stato cambiato");
                        	// The next version wraps modulo Integer.MAX_VALUE. For example, a held
                        	// value of Integer.MAX_VALUE - 1 gives 0.
                        	if (type.indexOf("INF") >= 0)
		                        return new Integer((val.intValue() + 1)
                                                           % Integer.MAX_VALUE);
					else
                        			return new BigDecimal((double) ((val.intValue() + 1)
                                                           % Integer.MAX_VALUE));
			// lastcng always becomes the current date, whatever value is passed.
			case 1:
				java.util.Date d = new java.util.Date();
				return new java.sql.Date(d.getTime());
                }
                throw new DBMisuseException("Il nome '"+name+"' non corrisponde a" +
			" quello di un campo riservato");
        }
}
