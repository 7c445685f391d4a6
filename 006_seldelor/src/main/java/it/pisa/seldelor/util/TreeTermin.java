/*
 * Holds one condition term made of a field name, an operator and a value, plus an optional
 * sequence number. getTermine, and through it toString, joins them with single spaces. An empty
 * value is stored as the literal null, so "age", "=", "" renders as age = null.
 */
package it.pisa.seldelor.util;

import java.io.Serializable;

public class TreeTermin implements Serializable
{
	String nomeCampo;
	String operatore;
	String valore;
	Integer progressivo=null;

	public TreeTermin(String nome, String op, String val)
	{
		this.nomeCampo="";
		this.operatore="";
		setNomeCampo(nome);
		setOperatore(op);
		setValore(val);
	}
	
	public TreeTermin(String nome, String op, String val, Integer prog)
	{
		this(nome,op,val);
		setProgressivo(prog);
	}
	
	public void setNomeCampo(String nome)
	{
		nomeCampo = nome;
	}
	
	public void setOperatore(String op)
	{
		operatore = op;
	}

	public void setValore(String val)
	{
		// Calls equals on val, so a null val throws instead of being converted.
		if (val.equals(""))
			val = "null";
		
		valore = val;
	}
	
	public void setProgressivo(Integer p)
	{
		progressivo=p;
	}
	
	public String getNomeCampo()
	{
		return nomeCampo;
	}
	
	public String getOperatore()
	{
		return operatore;
	}

	public String getValore()
	{
		return valore;
	}
	
	public String getTermine()
	{
		// String.valueOf renders a null field name as the text null instead of throwing.
		return new StringBuffer(String.valueOf(nomeCampo)).append(" ")
		.append(operatore).append(" ")
		.append(valore).toString();
	}
	
	public Integer getProgressivo()
	{
		return progressivo;	
	}
	
	public String toString() {return getTermine();}
}
