package it.pisa.seldelor.report;

import it.pisa.seldelor.util.NumberDateFormat;

/**
 * Colonna di un report
 *
 */
public class ReportColumn
{

	/** Allineamento a sinistra */
	public   static final int LEFT_ALIGN    = 0 ;
	/** Allineamento a destra */
	public   static final int RIGHT_ALIGN   = 1 ;
	/** Allineamento al centro */
	public   static final int CENTER_ALIGN  = 2 ;

	private String  fnome   = null ;
	private String  titolo  = null ;
	private String  pic     = null ;
	/**
	 * "S" marks a column to be totalled; any other value, including the default "N", means no
	 * total.
	 */
	private String  rottura = "N"  ;
	private int     ncar    = 0 ;
	/**
	 * Width in millimetres. The FO layout sums these widths to choose the page size and uses each
	 * one as its table column width.
	 */
	private int     colsize = 0 ;
	private int     coltype = 0 ;


	/**
	 * Constructor for the ReportColumn object
	 */
	public ReportColumn()
	{
	}

	/**
	 * Costruttore della classe
	 *
	 *@param  n   nome del campo nella query
	 *@param  t   titolo del campo nel report
	 *@param  f   formato del campo
	 *@param  nc  numero di caratteri per una visualizzazione ottimale
	 *@param  cs  dimensioni della colonna (mm)
	 *@param  ct  allineamento della colonna
	 */
	public ReportColumn(String n, String t, String f, int nc, int cs, int ct)
	{
		this ( n , t , f , nc , cs , ct , "N" ) ;
	}

	/**
	 * Costruttore della classe
	 *
	 *@param  n    nome del campo nella query
	 *@param  t    titolo del campo nel report
	 *@param  f    formato del campo
	 *@param  nc   numero di caratteri per una visualizzazione ottimale
	 *@param  cs   dimensioni della colonna (mm)
	 *@param  ct   allineamento della colonna
	 *@param  rot  "S" se la colonna va totalizzata
	 */
	public ReportColumn(String n, String t, String f, int nc, int cs, int ct, String rot)
	{
		setNome(n) ;
		setTitolo(t) ;
		setFormato(f) ;
		setNcar(nc) ;
		setColSize(cs) ;
		setColType(ct) ;
		setRottura(rot) ;
	}

	public void setNome(String s)
	{
		fnome = s ;
	}

	public void setTitolo(String s)
	{
		titolo = s ;
	}

	public void setFormato(String s)
	{
		pic = s ;
	}

	public void setNcar(int n)
	{
		ncar = n ;
	}

	public void setColSize(int n)
	{
		colsize = n ;
	}

	public void setColType(int n)
	{
		coltype = n ;
	}

	/**
	 * Stored upper-cased, so "s" also enables totals; a null argument throws NullPointerException.
	 */
	public void setRottura(String rot)
	{
		rottura = rot.toUpperCase() ;
	}

	public String getNome()
	{
		return fnome ;
	}

	public String getTitolo()
	{
		return titolo ;
	}

	public String getFormato()
	{
		return pic ;
	}

	/**
	 * A null value is formatted as an empty string. The type is matched by exact class name, so
	 * any other class, java.util.Date included, falls back to toString().
	 */
	public String getFormattedValue(Object v)
	{
		String f   = "" ;
		Object o   = null ;
		String tipo ;
		if (v == null)
			o = new String("") ;
		else
			o = v ;
		tipo = o.getClass().getName() ;

		// Without a format, Doubles become euro amounts and SQL dates use "DD-MMM-YY". With a
		// format, it applies only to SQL dates, and Doubles go through SetVisualNumber instead.
		if (pic == null || pic.trim().equals(""))
		{
			// Integers pass through SetVisualNumber only in totalled columns; otherwise their
			// plain digits are kept.
			if (tipo.equals("java.lang.Integer"))
				if (isTotal())
					f = NumberDateFormat.SetVisualNumber(o.toString()) ;
				else
					f = o.toString() ;
			else if (tipo.equals("java.lang.Double"))
				f = NumberDateFormat.formatEuro(((Double)(o)).doubleValue()) ;
			else if (tipo.equals("java.sql.Date"))
				f = NumberDateFormat.getDateFromJDBC(o.toString() , "DD-MMM-YY") ;
			else
				f = o.toString() ;
		}
		else
		{
			if (tipo.equals("java.lang.Integer"))
				if (isTotal())
					f = NumberDateFormat.SetVisualNumber(o.toString()) ;
				else
					f = o.toString() ;
			else if (tipo.equals("java.lang.Double"))
				f = NumberDateFormat.SetVisualNumber(((Double)(o)).doubleValue()) ;
			else if (tipo.equals("java.sql.Date"))
				f = NumberDateFormat.getDateFromJDBC(o.toString() , pic) ;
			else
				f = o.toString() ;

		}
		return f ;
	}

	public int getNcar()
	{
		return ncar ;
	}

	public int getColSize()
	{
		return colsize ;
	}

	public int getColType()
	{
		return coltype ;
	}

	public boolean isTotal()
	{
		return rottura.equals("S") ;
	}

}
