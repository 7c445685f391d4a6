/*
 * ZK Checkbox subclass that adds only a serialVersionUID field.
 */
package it.seldelor.zk.composite_components;

import org.zkoss.zul.Checkbox;

public class SeldelorCheckbox extends Checkbox {

	private static final long serialVersionUID = 1L;
}
