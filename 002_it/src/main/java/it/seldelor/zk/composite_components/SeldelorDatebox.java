/*
 * ZK Datebox subclass that adds only a serialVersionUID field.
 */
package it.seldelor.zk.composite_components;

import org.zkoss.zul.Datebox;

public class SeldelorDatebox extends Datebox {

	private static final long serialVersionUID = 1L;
}
