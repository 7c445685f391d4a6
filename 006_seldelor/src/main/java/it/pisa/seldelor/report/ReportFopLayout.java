/*
 * Generates XSL-FO markup fragments for a tabular report from a ReportContainer's columns and
 * settings, and registers them as named sections of a mergeDocument. getMergeDocument calls the
 * private builders in a fixed order. The fragments are not well-formed on their own: LAYOUT opens
 * the page sequence and flow that FINALE closes, and TITOLI opens the table body that ENDTAB
 * closes. Row and total sections hold #name# markers built from each column's query field name,
 * while the title, footer and column titles pass through maskChar. Page width and height are
 * derived from the summed column widths in millimetres.
 */
package it.pisa.seldelor.report;

import it.pisa.seldelor.merge.mergeDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Layout FO di un report
 *
 */
public class ReportFopLayout
{
	private   static final Log LOG = LogFactory.getLog(ReportFopLayout.class);

	/**
	 * Pairs with toChars by index: each character here is replaced by the one at the same position
	 * there. The two strings must stay the same length, or maskChar returns its text untouched.
	 */
	private   String maskChars    = "°àèéìòùÀÈÉÌÒÙç§£&<>Ø" ;
	private   String toChars      = ".aeeiouAEEIOUc#.+..." ;


	public ReportFopLayout()
	{
	}

	/**
	 * Costruisce il mergeDocument per la stampa su file FO oppure HTML
	 *
	 *@param  cnt                contenitore del report
	 *@param  mode               tipo di documento
	 *@return                    The mergeDocument value
	 *@exception  Exception      se la creazione del mergeDocument fallisce
	 */
	public mergeDocument getMergeDocument(ReportContainer cnt,int mode) throws Exception 
	{
		// The mode is passed to mergeDocument unchanged, and the builders below emit FO markup
		// whatever mode is given.
		mergeDocument mdoc = new mergeDocument(mode) ;

		try
		{
			mdoc.newSection("LAYOUT" ,mkLAYOUTFop(cnt));
			mdoc.newSection("HEADER" ,mkHEADERFop(cnt));
			// MSG takes no container data; its block holds only a #MSG# marker.
			mdoc.newSection("MSG"    ,mkMSGFop(    ));
			mdoc.newSection("TITOLI" ,mkTITOLIFop(cnt));
			mdoc.newSection("ROW"    ,getROWFopTableRow(cnt));
			// TOTPAR and TOTFIN may be empty strings when no column is totalled, but both sections
			// are still registered.
			mdoc.newSection("TOTPAR" ,getROWFopTableTotPar(cnt));
			mdoc.newSection("TOTFIN" ,getROWFopTableTotFin(cnt));
			mdoc.newSection("ENDTAB" ,mkENDTABSection());
			mdoc.newSection("BREAK"  ,mkBREAKSection());
			mdoc.newSection("FINALE" ,mkFINALESection());
		}
		catch (Exception ex )
		{
			// A failing builder is logged and printed. The document is still returned, holding
			// whatever sections were added before the failure.
			LOG.error( new StringBuffer("ReportFopLayout.getMergeDocument(): ").append(ex).toString() ) ;
			ex.printStackTrace() ;
		}
		return mdoc;
	}

	/**
	 * Builds the page master and the static header and footer regions, and leaves fo:flow open for
	 * the sections that follow.
	 */
	private String mkLAYOUTFop(ReportContainer cnt)
	{

		// Calcolo della dimensione delle colonne
		int nc = cnt.getColumnNumber() ;
		// k is the sum of the column widths in mm. With no columns it stays 0, and the page falls
		// back to portrait A4.
		int k = 0 ;
		for (int i = 0 ; i < nc ; i++)
			k += (cnt.getColumn(i)).getColSize() ;


		// dimensioni della pagina: A4 verticale, A4 orizzontale oppure piu' larga
		int larghezzapagina    = k + 10*2 ;
		int altezzapagina = 210 ;
		// Worked cases: columns of 30+40+50 give 140, which is at most 210, so the page is
		// portrait 210x297. Columns totalling 250 give 270, widened to 297 with height 210.
		// Columns totalling 400 give 420, with height 420*210/297 = 296 after integer division. A
		// width of exactly 297 matches no branch and keeps height 210.
		if (larghezzapagina<=210)
		{
			larghezzapagina   = altezzapagina ;
			altezzapagina     = 297 ;
		}
		else if (larghezzapagina<297)
				larghezzapagina = 297 ;
		else if (larghezzapagina >297)
				altezzapagina = larghezzapagina * 210 / 297 ;

		// Width of the left cell in the header and footer tables: the page width less the 60mm
		// right cell and both 10mm margins, e.g. 210-60-20 = 130.
		int i1 = larghezzapagina  - 60 - 10 * 2 ;

		// Title and footer go through maskChar, but the creation date and sid are appended as they
		// are.
		return new StringBuffer( "\n" ).
		append("<fo:layout-master-set>\n").
		append("  <fo:simple-page-master master-name='simple'\n").
		append("      page-height='").append(altezzapagina).append("mm'\n").
		append("      page-width='").append(larghezzapagina).append("mm'\n").
		append("      margin-top='10mm'    margin-bottom='10mm'\n").
		append("      margin-left='10mm'   margin-right='10mm'>\n").
		append("    <fo:region-body margin-top='10mm' ").
		append("margin-bottom='10mm'/>\n").
		append("    <fo:region-before extent='10mm'/>\n").
		append("    <fo:region-after extent='10mm'/>\n").
		append("  </fo:simple-page-master>\n").
		append("</fo:layout-master-set>\n").
		append("\n").
		append("<fo:page-sequence master-name='simple'>\n").
		append("  <fo:static-content ").
		append("flow-name='xsl-region-before'>\n").
		append("    <fo:table font-size='10pt' width='auto'>\n").
		append("      <fo:table-column column-width='").append(i1).append("mm'/>\n").
		append("      <fo:table-column column-width='60mm'/>\n").
		append("      <fo:table-body>\n").
		append("        <fo:table-row height='10pt'>\n").
		append("          <fo:table-cell text-align='start'>\n").
		append("            <fo:block ").
		append("start-indent='1mm' end-indent='1mm' ").
		append("padding-top='0.5mm' font-weight='bold' ").append("\n").
		append("              >").append(maskChar(cnt.getTitle())).append("</fo:block>\n").
		append("          </fo:table-cell>\n").
		append("          <fo:table-cell text-align='end'>\n").
		append("            <fo:block ").
		append("start-indent='1mm' end-indent='1mm' padding-top='0.5mm'").append("\n").
		append("              >Pag. <fo:page-number/></fo:block>\n").
		append("          </fo:table-cell>\n").
		append("        </fo:table-row>\n").
		append("      </fo:table-body>\n").
		append("    </fo:table>\n").
		append("  </fo:static-content>\n").append("\n").
		append("  <fo:static-content flow-name='xsl-region-after'>\n").
		append("    <fo:table font-size='8pt' width='auto'>\n").
		append("      <fo:table-column column-width='").append(i1).append("mm'/>\n").
		append("      <fo:table-column column-width='60mm'/>\n").
		append("      <fo:table-body>\n").
		append("        <fo:table-row height='10pt'>\n").
		append("          <fo:table-cell text-align='start'>\n").
		append("            <fo:block start-indent='1mm' ").
		append("end-indent='1mm' padding-top='0.5mm'").append("\n").
		append("              >").append(maskChar(cnt.getFooter())).append("</fo:block>\n").
		append("          </fo:table-cell>\n").
		append("          <fo:table-cell text-align='end'>\n").
		append("            <fo:block start-indent='1mm' ").
		append("end-indent='1mm' padding-top='0.5mm'").append("\n").
		append("              >elaborato del ").append(cnt.getCreationDate()).append(" (sid=").append(cnt.getSid()).append(")</fo:block>\n").
		append("          </fo:table-cell>\n").
		append("        </fo:table-row>\n").
		append("      </fo:table-body>\n").
		append("    </fo:table>\n").
		append("  </fo:static-content>\n").append("\n").
		append("  <fo:flow flow-name='xsl-region-body'>\n").append("\n").
		toString() ;
	}


	/**
	 * Repeats the page-width calculation of mkLAYOUTFop; the two must be changed together to give
	 * the same page width.
	 */
	private String mkHEADERFop(ReportContainer cnt)
	{
// Calcolo della dimensione delle colonne
		int nc = cnt.getColumnNumber() ;
		int k = 0 ;
		for (int i = 0 ; i < nc ; i++)
			k += (cnt.getColumn(i)).getColSize() ;


		// dimensioni della pagina: A4 verticale, A4 orizzontale oppure piu' larga
		int larghezzapagina    = k + 10*2 ;
		int altezzapagina = 210 ;
		if (larghezzapagina<=210)
		{
			larghezzapagina   = altezzapagina ;
			altezzapagina     = 297 ;
		}
		else if (larghezzapagina<297)
				larghezzapagina = 297 ;
		else if (larghezzapagina >297)
				altezzapagina = larghezzapagina * 210 / 297 ;

		// A single column spanning the usable width between the margins, e.g. 210-20 = 190mm.
		int i1 = larghezzapagina  - 10 * 2 ;

		// The header text is not inserted here; the block carries the literal #getHeader# marker
		// rather than cnt.getHeader().
		return new StringBuffer( "    <fo:table font-size='10pt' width='auto' space-after.optimum='5mm'>\n" ).
		append("      <fo:table-column column-width='").append(i1).append("mm'/>\n").
		append("      <fo:table-body>\n").
		append("        <fo:table-row height='10pt'>\n").
		append("          <fo:table-cell text-align='start'>\n").
		append("            <fo:block ").
		append("start-indent='1mm' end-indent='1mm' ").
		append("padding-top='0.5mm'").append("\n").
		append("              >#getHeader#</fo:block>\n").
		append("          </fo:table-cell>\n").
		append("          <fo:table-cell text-align='end'>\n").
		append("            <fo:block ").
		append("start-indent='1mm' ").
		append("end-indent='1mm' padding-top='0.5mm'").append("\n").
		append("              ></fo:block>\n").
		append("          </fo:table-cell>\n").
		append("        </fo:table-row>\n").
		append("      </fo:table-body>\n").
		append("    </fo:table>\n").
		append("\n").
		toString() ;
	}


	private String mkMSGFop()
	{
		return "    <fo:block font-size='10pt' start-indent='1mm' end-indent='1mm' padding-top='0.5mm' space-before.optimum='3mm' space-after.optimum='5mm' >#MSG#</fo:block>\n" ;
	}


	/**
	 * Opens the data table with one fo:table-column per report column, sized by getColSize. It
	 * adds a grey header row of masked titles and then an opening fo:table-body that ENDTAB
	 * closes.
	 */
	private String mkTITOLIFop(ReportContainer cnt)
	{
		int nc = cnt.getColumnNumber() ;

		String s = "\n" +
		"   <fo:table font-size='8pt' width='auto' table-omit-header-at-break='false' border-color='rgb(200,200,200)' border-width='1pt' border-style='solid' >\n" ;

		for (int k = 0 ; k<nc ; k++)
			s += "      <fo:table-column column-width='"+cnt.getColumn(k).getColSize()+"mm' />\n" ;

		s += "      <fo:table-header>\n" +
		"        <fo:table-row  height='12pt'>\n" ;

		// Each header cell is preceded by an XML comment of the form index/count, e.g. <!-- 0/3
		// -->. Header cells draw no right border.
		for (int k = 0 ; k<nc ; k++)
			s += "\n<!-- " + k + "/" + nc + " -->\n" +
			"          <fo:table-cell number-columns-spanned='1' text-align='start' " +
			"border-color='rgb(200,200,200)' background-color='rgb(200,200,200)'\n" +
			"           border-width='1pt' border-bottom-style='solid' " +
			"border-top-style='solid' border-left-style='solid' >\n" +
			"            <fo:block start-indent='1mm' end-indent='1mm' padding-top='0.5mm' font-weight='bold'>"+
			maskChar(cnt.getColumn(k).getTitolo())+"</fo:block>\n" +
			"          </fo:table-cell>\n" ;

		s += "        </fo:table-row>\n" +
		"      </fo:table-header>\n" +
		"      <fo:table-body>\n" ;

		return s ;
	}


	/**
	 * Builds the template for one data row. Each cell's block contains #field#, where field is the
	 * column's query name, unmasked.
	 */
	private String getROWFopTableRow(ReportContainer cnt)
	{
		String s = "" ;
		int nc = cnt.getColumnNumber() ;
		for (int i = 0 ; i < nc ; i++)
		{
			s += "          <fo:table-cell number-columns-spanned='1' " ;
			// Any other value leaves text-align unset.
			switch (cnt.getColumn(i).getColType())
			{
				case ReportColumn.LEFT_ALIGN:
					s += "text-align='start' " ;
					break ;
				case ReportColumn.RIGHT_ALIGN:
					s += "text-align='end' " ;
					break ;
				case ReportColumn.CENTER_ALIGN:
					s += "text-align='center' " ;
					break ;
				default:
					break ;
			}
			s += "border-color='rgb(200,200,200)' background-color='rgb(255,255,255)'\n" +
			"           border-width='1pt' border-left-style='solid' border-top-style='solid' ";

			// Cells draw left, top and bottom borders, and only the last adds a right border,
			// since each inner edge is already drawn by the next cell's left border.
			if (i == nc - 1)
				s += "border-right-style='solid' " ;

			s += "border-bottom-style='solid' >\n" +
			"            <fo:block start-indent='1mm' end-indent='1mm' padding-top='0.5mm'>#"
			+ cnt.getColumn(i).getNome()
			+ "#</fo:block>\n" +
			"          </fo:table-cell>\n" ;
		}

		return new StringBuffer("        <fo:table-row height='10pt'>\n").
		append(s).
		append("        </fo:table-row >\n").
		toString();
	}


	/**
	 * Returns an empty string when the container's subtotal flag is not S.
	 */
	private String getROWFopTableTotPar(ReportContainer cnt)
	{
		if (!cnt.isSubTotalVisible()) return "" ;

		String s = "" ;
		boolean almeno1 = false ;
		int nc = cnt.getColumnNumber() ;
		for (int i = 0 ; i < nc ; i++)
		{
			s += "          <fo:table-cell number-columns-spanned='1' " ;
			switch (cnt.getColumn(i).getColType())
			{
				case ReportColumn.LEFT_ALIGN:
					s += "text-align='start' " ;
					break ;
				case ReportColumn.RIGHT_ALIGN:
					s += "text-align='end' " ;
					break ;
				case ReportColumn.CENTER_ALIGN:
					s += "text-align='center' " ;
					break ;
				default:
					break ;
			}
			s += "border-color='rgb(200,200,200)'" ;

			// Total columns get a light shaded background and a #field# marker. Other cells stay
			// empty but are still emitted, so the row keeps one cell per column.
			if (cnt.getColumn(i).isTotal())
			{
				s += " background-color='rgb(240,240,240)'" ;
				almeno1 = true ;
			}

			s += "\n           border-width='1pt' border-left-style='solid' border-top-style='solid' " ;
			if (i == nc - 1)
				s += "border-right-style='solid' " ;

			s += "border-bottom-style='solid' >\n" +
			"            <fo:block start-indent='1mm' end-indent='1mm' padding-top='0.5mm'>" ;
			if (cnt.getColumn(i).isTotal())
				s += "#" + cnt.getColumn(i).getNome() + "#" ;

			s += "</fo:block>\n" +
			"          </fo:table-cell>\n" ;
		}

		// almeno1 records whether at least one column is totalled; without one the whole row is
		// dropped.
		if (almeno1)
			return new StringBuffer("        <fo:table-row height='10pt'>\n").
			append(s).
			append("        </fo:table-row >\n").
			toString();
		else
			return "" ;
	}


	/**
	 * Same cell layout as the subtotal row, but built regardless of the subtotal flag and with
	 * bold text in total columns. It returns an empty string when no column is totalled.
	 */
	private String getROWFopTableTotFin(ReportContainer cnt)
	{
		String s = "" ;
		boolean almeno1 = false ;

		int nc = cnt.getColumnNumber() ;
		for (int i = 0 ; i < nc ; i++)
		{
			s += "          <fo:table-cell number-columns-spanned='1' " ;
			switch (cnt.getColumn(i).getColType())
			{
				case ReportColumn.LEFT_ALIGN:
					s += "text-align='start' " ;
					break ;
				case ReportColumn.RIGHT_ALIGN:
					s += "text-align='end' " ;
					break ;
				case ReportColumn.CENTER_ALIGN:
					s += "text-align='center' " ;
					break ;
				default:
					break ;
			}
			s += "border-color='rgb(200,200,200)'" ;

			if (cnt.getColumn(i).isTotal())
			{
				s += " background-color='rgb(240,240,240)'" ;
				almeno1 = true ;
			}

			s += "\n           border-width='1pt' border-left-style='solid' border-top-style='solid' " ;

			if (i == nc - 1)
				s += "border-right-style='solid' " ;

			s += "border-bottom-style='solid' >\n" +
			"            <fo:block start-indent='1mm' " ;

			if (cnt.getColumn(i).isTotal())
				s += "font-weight='bold' " ;

			s += "end-indent='1mm' padding-top='0.5mm'>" ;

			if (cnt.getColumn(i).isTotal())
				s += "#" + cnt.getColumn(i).getNome() + "#" ;

			s += "</fo:block>\n" +
			"          </fo:table-cell>\n" ;
		}

		if (almeno1)
			return new StringBuffer("        <fo:table-row height='10pt'>\n").
			append(s).
			append("        </fo:table-row >\n").
			toString();
		else
			return "" ;
	}


	/**
	 * Closes the fo:flow and fo:page-sequence opened by the LAYOUT section.
	 */
	private String mkFINALESection()
	{
		String s =
		"\n" +
		"  </fo:flow>\n" +
		"</fo:page-sequence>\n" ;
		return s ;
	}


	/**
	 * Closes the fo:table-body and fo:table opened by the TITOLI section.
	 */
	private String mkENDTABSection()
	{
		return "      </fo:table-body>\n    </fo:table>" ;
	}


	/**
	 * An empty block that forces a page break after it.
	 */
	private String mkBREAKSection()
	{
		return "\n    <fo:block break-after='page' ></fo:block>\n" ;
	}


	// sostituisce i caratteri speciali e scarta quelli fuori dall'ASCII stampabile
	private String maskChar(String inString)
	{
		// Returns null for null input, and returns the text unchanged if either mapping string is
		// null or the two differ in length.
		if (inString==null)
			return null ;
		if (maskChars==null)
			return inString ;
		if (toChars==null)
			return inString ;
		if (maskChars.length()!=toChars.length())
			return inString ;

		String b = new String(inString) ;
		// Example: "Città & Co" becomes "Citta + Co", since à and & sit at the same positions as a
		// and + in toChars.
		for (int i = 0 ; i < maskChars.length() ; i++)
			b = b.replace(maskChars.charAt(i),toChars.charAt(i)) ;

		StringBuffer bf = new StringBuffer() ;
		char[] ch = b.toCharArray() ;
		// After mapping, control characters below 32 and anything above 126 are dropped, so tabs
		// and newlines vanish, as do accented letters not in maskChars.
		for (int i = 0 ; i < ch.length ; i++)
		{
			if (ch[i] < 32)
				continue ;
			if (ch[i] > 126)
				continue ;
			bf.append(ch[i]) ;
		}
		return bf.toString() ;
	}


}
