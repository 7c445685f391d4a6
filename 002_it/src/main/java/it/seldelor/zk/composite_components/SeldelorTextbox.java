/*
 * ZK Textbox subclass that adds only a serialVersionUID field.
 */
package it.seldelor.zk.composite_components;

import org.zkoss.zul.Textbox;

public class SeldelorTextbox extends Textbox {

	private static final long serialVersionUID = 1L;
}
