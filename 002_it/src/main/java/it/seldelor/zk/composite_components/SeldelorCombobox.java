/*
 * ZK Combobox subclass that adds only a serialVersionUID field.
 */
package it.seldelor.zk.composite_components;

import org.zkoss.zul.Combobox;

public class SeldelorCombobox extends Combobox {

	private static final long serialVersionUID = 1L;
}
