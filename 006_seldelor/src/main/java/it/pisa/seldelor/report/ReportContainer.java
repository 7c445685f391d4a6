package it.pisa.seldelor.report;

import it.pisa.seldelor.merge.mergeDocument;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Contenitore delle impostazioni e delle colonne di un report
 *
 */
public class ReportContainer
{

	/** Layout HTML */
	public final static int HTML_TYPE = 0 ;
	/** Layout FO */
	public final static int FOP_TYPE  = 1 ;

	/**
	 * Printed in the FO footer as "(sid=...)".
	 */
	private   Integer sid       = new Integer(0) ;
	private   String  title     = "" ;
	private   String  header    = "" ;
	private   String  footer    = "" ;
	/**
	 * Compared with "S" exactly. Unlike ReportColumn.setRottura, no upper-casing is applied, so
	 * "s" leaves subtotals hidden.
	 */
	private   String  subtotal  = "N" ;
	private   String  creationdate ;
	private   Vector  colonne   = new Vector() ;


	/**
	 * Constructor for the ReportContainer object
	 */
	public ReportContainer()
	{
		// Fixed when the container is built, not when the document is produced; the FO footer
		// prints this date.
		creationdate = getTodayDate("dd/MM/yyyy") ;
	}

	/**
	 * Sets the sid attribute of the ReportContainer object
	 *
	 *@param  i  The new sid value
	 */
	public void setSid(Integer i)
	{
		sid = i ;
	}

	/**
	 * Sets the title attribute of the ReportContainer object
	 *
	 *@param  s  The new title value
	 */
	public void setTitle(String s)
	{
		title = s ;
	}

	/**
	 * Sets the header attribute of the ReportContainer object
	 *
	 *@param  s  The new header value
	 */
	public void setHeader(String s)
	{
		header = s ;
	}

	/**
	 * Sets the footer attribute of the ReportContainer object
	 *
	 *@param  s  The new footer value
	 */
	public void setFooter(String s)
	{
		footer = s ;
	}

	/**
	 * Sets the subTotal attribute of the ReportContainer object
	 *
	 *@param  s  The new subTotal value
	 */
	public void setSubTotal(String s)
	{
		subtotal = s ;
	}

	/**
	 * Gets the sid attribute of the ReportContainer object
	 *
	 *@return    The sid value
	 */
	public Integer getSid()
	{
		return sid ;
	}

	/**
	 * Gets the title attribute of the ReportContainer object
	 *
	 *@return    The title value
	 */
	public String getTitle()
	{
		return title ;
	}

	/**
	 * Gets the header attribute of the ReportContainer object
	 *
	 *@return    The header value
	 */
	public String getHeader()
	{
		return header ;
	}

	/**
	 * Gets the footer attribute of the ReportContainer object
	 *
	 *@return    The footer value
	 */
	public String getFooter()
	{
		return footer ;
	}

	/**
	 * Gets the creationDate attribute of the ReportContainer object
	 *
	 *@return    The creationDate value
	 */
	public String getCreationDate()
	{
		return creationdate ;
	}

	/**
	 * Gets the todayDate attribute of the ReportContainer object
	 *
	 *@param  fmt  formato SimpleDateFormat della data
	 *@return      The todayDate value
	 */
	public String getTodayDate(String fmt)
	{
		return new SimpleDateFormat(fmt).format(new Date()) ;
	}

	/**
	 * Gets the subTotalVisible attribute of the ReportContainer object
	 *
	 *@return    The subTotalVisible value
	 */
	public boolean isSubTotalVisible()
	{
		return subtotal.equals("S") ;
	}

	/**
	 * Adds a column to the ReportContainer object
	 *
	 *@param  c  The column to be added
	 */
	public void addColumn(ReportColumn c)
	{
		colonne.add((Object)(c)) ;
	}

	/**
	 * Gets the columnNumber attribute of the ReportContainer object
	 *
	 *@return    The columnNumber value
	 */
	public int getColumnNumber()
	{
		return colonne.size() ;
	}

	/**
	 * Gets the column attribute of the ReportContainer object
	 *
	 *@param  i  indice della colonna
	 *@return    The column value
	 */
	public ReportColumn getColumn(int i)
	{
		// An index outside 0..getColumnNumber()-1 throws ArrayIndexOutOfBoundsException.
		return (ReportColumn)(colonne.elementAt(i)) ;
	}

	/**
	 * Gets the column attribute of the ReportContainer object
	 *
	 *@param  fn  nome del campo della colonna
	 *@return     The column value, null se non trovata
	 */
	public ReportColumn getColumn(String fn)
	{
		// Scans every column without stopping, so with duplicate names the last match is returned.
		// A column whose name is null throws NullPointerException here.
		ReportColumn rc = null ;
		for (int i = 0 ; i < colonne.size() ; i++)
			if (((ReportColumn)(colonne.elementAt(i))).getNome().equals(fn))
				rc = (ReportColumn)(colonne.elementAt(i)) ;
		return rc ;
	}

	/**
	 * Costruisce il mergeDocument per la stampa su file FO oppure HTML
	 *
	 *@param  mode               HTML_TYPE oppure FOP_TYPE
	 *@return                    The mergeDocument value
	 *@exception  Exception      se la costruzione del documento fallisce
	 */
	public mergeDocument getMergeDocument(int mode) throws Exception
	{
		// Any mode other than HTML_TYPE, not just FOP_TYPE, gets the FO layout; the mode is also
		// passed on to the mergeDocument.
		if (mode == HTML_TYPE)
		{
			ReportHtmlLayout rep = new ReportHtmlLayout() ;
			return rep.getMergeDocument(this , mode) ;
		}
		else
		{
			ReportFopLayout repfop = new ReportFopLayout() ;
			return repfop.getMergeDocument(this , mode) ;
		}
	}

}
