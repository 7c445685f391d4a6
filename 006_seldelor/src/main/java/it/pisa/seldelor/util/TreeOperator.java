/*
 * Holds a boolean connective for a condition tree: the text is uppercased when stored, and any
 * value other than OR reads back as AND.
 */
package it.pisa.seldelor.util;

import java.io.Serializable;

public class TreeOperator implements Serializable
{
	String operatore;
	
	public TreeOperator(String op)
	{
		this.operatore="";
		setOperatore(op);
	}
	
	public void setOperatore(String op)
	{
		// Calls toUpperCase on op, so op must not be null.
		operatore = op.toUpperCase();
	}
	
	public String getOperatore()
	{
		return ( operatore.equals("OR") ? "OR" : "AND");
	}
	
	public String toString() {return getOperatore();}
}
