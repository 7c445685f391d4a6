package it.seldelor.zk.composite_components;

import org.zkoss.zul.Listheader;

/**
 * Intestazione di colonna delle griglie: db_name e' il campo del record che la colonna mostra;
 * column_editable e column_type dicono se e con quale componente la cella si modifica.
 */
public class SeldelorListheader extends Listheader {

	private static final long serialVersionUID = 1L;

	private String db_name = "";
	private boolean column_editable;
	private String column_type = "";

	public String getDb_name() {
		return db_name;
	}

	public void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public boolean isColumn_editable() {
		return column_editable;
	}

	public String getColumn_type() {
		return column_type;
	}

	public void setColumn_editable(boolean column_editable) {
		this.column_editable = column_editable;
	}

	public void setColumn_type(String column_type) {
		this.column_type = column_type;
	}
}
