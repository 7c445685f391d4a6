package it.pisa.seldelor.ndo;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Layout HTML per il merge dei dati NDO
 */
public class NDOHtmlLayout extends NDOLayoutInterface {

	private static final Log LOG = LogFactory.getLog(NDOHtmlLayout.class);

	// Flag visiblita'
	private boolean sumcolvisible    = false;
	private boolean sumrowvisible    = false;
	private boolean sumtotcolvisible = false;
	private boolean sumtotrowvisible = false;
	private boolean allcolextravisible = false;
	/**
	 * Colspans built from levels and extra-column widths are multiplied by this, while data and
	 * total cells keep a fixed colspan of 1.
	 */
	private final int CELLA=1;

	/** Inizializza il merge file
	 */
	void mergeInitialize(mergeDocument mdoc, 
			NDOContainer cnt, 
			int rowlevel, 
			int collevel,
			boolean psumrowvisible,
			boolean psumcolvisible, 
			boolean psumtotrowvisible, 
			boolean psumtotcolvisible,
			boolean prallextracolvisible)
	throws Exception {
		// Errors are logged and rethrown to the caller; any sections added before the failure
		// stay in mdoc.
		try {

			// Flags must be set before any section is built, because the mk* methods read them.
			setAllColExtraVisible(prallextracolvisible);
			setSumRowVisible (psumrowvisible  );
			setSumColumnVisible (psumcolvisible  );
			setSumTotRowVisible (psumtotrowvisible  );
			setSumTotColumnVisible (psumtotcolvisible  );

			// setta il primo pezzo del documento

			mdoc.newSection("LAYOUT", mkLAYOUTHtml(cnt));
			mdoc.newSection("PAGESEQ", "");
			mdoc.newSection("MSG", mkMSGHtml(cnt));


			// setta i titoli 
			mdoc.newSection("TITOLI", mkTITOLIHtml(cnt, rowlevel, collevel));

			// setta le righe 
			mkROWHtml(mdoc, cnt, rowlevel, collevel);

			mdoc.newSection("ENDTAB" , mkENDTABSection());
			mdoc.newSection("BREAK"  , mkBREAKSection());

			// ******** setta finale
			mdoc.newSection("FINALE" , "");
			mdoc.newSection("ENDDOC" , mkFINALESection());
			//  ************************************************

		} catch (Exception ex) {
			LOG.error("NDOHtmlLayout.mergeInitialize(): " + ex);
			ex.printStackTrace();
			throw ex;
		}
	}



	public void setSumColumnVisible( boolean flag ) {
		this.sumcolvisible = flag;
	}

	public void setSumRowVisible( boolean flag ) {
		this.sumrowvisible = flag;
	}

	public void setSumTotColumnVisible( boolean flag ) {
		this.sumtotcolvisible = flag;
	}

	public void setSumTotRowVisible( boolean flag ) {
		this.sumtotrowvisible = flag;
	}

	public void setAllColExtraVisible( boolean flag ) {
		this.allcolextravisible = flag;
	}




	private String mkMSGHtml(NDOContainer cnt) {
		String buffer="";
		buffer+="<br><br>#MSG#<br>\n";
		return buffer;
	}

	/** Crea la sezione finale del documento
	 *@return     la stringa delpezzo finale del doc HTML
	 */

	private String mkFINALESection() {
		String buffer="";

		buffer+="</body></html>\n";
		return buffer;
	}

	/** Crea la sezione endtab del documento
	 *@return     la stringa della tabella
	 */
	private String mkENDTABSection() {
		String buffer="";

		buffer+="</table>\n";

		return buffer;
	}
	/** Crea la sezione break del documento
	 *@return     la stringa della tabella
	 */
	private String mkBREAKSection() {
		String buffer="";

		buffer+="<br><br><br> <!-- DISTANZIATORE -->\n";
		return buffer;
	}


	/** Compone la sezione LAYOUT del documento
	 *@return     la stringa LAYOUT del doc HTML
	 */
	private String mkLAYOUTHtml(NDOContainer cnt) {
		String buffer;

		buffer = "<HTML><head></head><body>\n<P>"+cnt.getHeader()+"</P>\n";
		buffer += "<P>elaborato del "+cnt.getCreationDate()+"</P>\n";

		return buffer;
	}

	/** Crea la sezione TITOLI di una tabella del documento
	 *@param  rowlevel   il numero di livelli di analisi sulle righe
	 *@param  collevel   il numero di livelli di analisi sulle colonne
	 *@return     una stringa contenente la sezione TITOLI
	 */
	private String mkTITOLIHtml(NDOContainer cnt, int rowlevel, int collevel) {

		String buffer;
		String title;

		cnt.getColumnCount(collevel, sumcolvisible);

		buffer = "\n   <table border=1>";

		Vector cols= new Vector();
		int i=0;
		// There is one header row per level up to the larger of the two depths. For example,
		// rowlevel 2 and collevel 1 give three rows, indexes 0 to 2.
		int massimo = (rowlevel > collevel ? rowlevel : collevel);
		// L'array dei titoli da comporre con le varie celle della riga in formazione
		for (i=0; i <= massimo; i++) {
			cols.add(i, "");
		}
		// Trasforma l'albero di ordinamento in una riga
		NDOTreeNode colnode=cnt.getColTreeNode();
		for (i=0; i < colnode.getTreeNodeSize(); i++) {
			mkTITOLIHtmlTableRow (cols, colnode.getTreeNode(i),0,rowlevel,collevel,cnt);
		}

		// Compone la stringa finale in base alle celle e alle righe
		title = "Totali";
		for (i=0; i < cols.size(); i++) {
			buffer += "\n<!-- " +i+ "/" +cols.size()+" -->\n";
			buffer += "      <tr align='left'>\n";
			// Composizione prima colonna comune a tutti
			buffer += getTITOLIHtmlTableCellTitoli(cnt.getGroupTitle(i), i,rowlevel,collevel,cnt) ;
			buffer += (String)cols.get(i) ;
			if (sumtotcolvisible) {
				buffer += "\n";
				buffer +=  getTITOLIHtmlTableCellTotal1(title, i,rowlevel,collevel) ;
			}
			buffer += "        </tr>\n";
			title= "";
		}


		return buffer;
	}


	/** Aggiunge ricorsivamente le celle di titolo del nodo e dei suoi figli
	 *  alle righe di intestazione
	 *@param  cols       le righe di intestazione in formazione
	 *@param  tr         il nodo corrente dell'albero delle colonne
	 *@param  ridxlevel  il livello del nodo corrente
	 *@param  rowlevel   il numero di livelli di analisi sulle righe
	 *@param  collevel   il numero di livelli di analisi sulle colonne
	 */
	private void mkTITOLIHtmlTableRow (Vector cols, NDOTreeNode tr, int ridxlevel, int rowlevel, int collevel, NDOContainer cnt) {

		if (tr == null)
			return;

		// Nodes deeper than the header rows are dropped rather than indexed past the end of cols.
		if (ridxlevel >= cols.size())
			return;

		String buffer = "";
		String title = "";
		int i;
		int massimo = (rowlevel > collevel ? rowlevel : collevel);

		int collSpan = 1; 
		// The span is the node's count at the remaining depth, and is never less than 1, so an
		// empty subtree still takes one column.
		if ((collevel-ridxlevel+1) >= 0) {
			collSpan = tr.getCount(collevel -ridxlevel  + 1, this.sumcolvisible);
		}
		if (collSpan <= 0)
			collSpan = 1;

		title = ""; 
		// Below the last column level, a cell is still added, but with no title.
		if (ridxlevel <= collevel)
			title = tr.getValue();

		buffer += getTITOLIHtmlTableCell(collSpan,title);

		String old = (String)cols.get(ridxlevel);
		old += buffer;
		cols.set(ridxlevel,old);

		if (ridxlevel < collevel) {
			int maxchilds = tr.getTreeNodeSize();

			// Naviga i nodi figli
			for (i = 0; i < maxchilds ; i++) {
				mkTITOLIHtmlTableRow (cols, tr.getTreeNode(i), ridxlevel + 1,rowlevel,collevel,cnt);
			}

			// After the children, each deeper row gets one empty cell, so this subtree's total
			// column lines up.
			if (sumcolvisible==true) {
				// Completa la struttura con gli eventuali campi mancanti  per inizializzare il totale
				for (i = ridxlevel + 1; i < cols.size(); i++) {
					old = (String)cols.get(i);
					old += getTITOLIHtmlTableCellTotal(""); 
					cols.set(i,old);
				}
			}
		}

	}



	private String getTITOLIHtmlTableCellTitoli(String title, 
			int ridxlevel, 
			int rowlevel, 
			int collevel, 
			NDOContainer cnt) {
		String buffer = "";

		String spaziocelle="";
		int jj;

		int actual;
		int massimo = (rowlevel > collevel ? rowlevel : collevel);

		// Row 0 has no indent. Row i is indented by min(i, rowlevel) columns, and the title cell
		// spans the rest of rowlevel+1. For example, rowlevel 3 and row 1 give an indent of 1 and
		// a span of 3.
		if ((ridxlevel==0) || (rowlevel==0)) {
			spaziocelle = "";
		} else {
			if (ridxlevel < rowlevel) {
				spaziocelle += "          <td colspan="+(ridxlevel*CELLA)+"></td>\n" ;
			} else {
				spaziocelle += "          <td colspan="+(rowlevel*CELLA)+"></td>\n" ;
			}	
		}


		String est = "";

		if (allcolextravisible) {
			for (jj=0; jj<cnt.getExtraVector().size(); jj++) {
				// Extra-column titles appear only on the row matching collevel; other rows get
				// blank cells of the same width to keep columns aligned.
				if ( ridxlevel == collevel ) {
					est += "      <td colspan=" + ((NDOExtraColumn)(cnt.getExtraVector().elementAt(jj))).getWidth()*CELLA + ">"+
						((NDOExtraColumn)(cnt.getExtraVector().elementAt(jj))).getTitle() + "</td>\n";
				} else {
					est += "      <td colspan=" + ((NDOExtraColumn)(cnt.getExtraVector().elementAt(jj))).getWidth()*CELLA + "></td>\n";
				}
			}

		}

		actual=1;
		// The span is at least 1 when the row index exceeds rowlevel.
		if ((rowlevel - ridxlevel + 1) > 0) {
			actual = rowlevel - ridxlevel + 1;
		}
		buffer = spaziocelle;
		buffer += "          <td colspan="+(actual)+">" ;
		if (ridxlevel <= rowlevel)
			buffer += title;

		buffer += "</td>\n";
		buffer += est;


		return buffer;
	}


	/** Crea la cella di titolo di una colonna extra
	 *@param  ext        la colonna extra
	 *@param  ridxlevel  il livello della riga di intestazione
	 *@param  maxlevel   il numero massimo di livelli
	 *@return            la cella, o stringa vuota se non e' l'ultimo livello
	 */
	private String getTITOLIHtmlTableExtraCell(NDOExtraColumn ext, 
			int ridxlevel, 
			int maxlevel) 
	{
		String buffer = "";
		String title = "";

		title = "";
		if (ridxlevel == maxlevel-1) {
			buffer = "          <td colspan='1'>";
			buffer += ext.getTitle() ;
			buffer += "</td>\n";
		}

		return buffer;
	}

	private String getTITOLIHtmlTableCell(int colspan, String title) {
		String buffer = "";

		buffer = "        <td colspan="+(colspan*CELLA)+">" + title + "</td>\n";
		return buffer;
	}


	private String getTITOLIHtmlTableCellTotal(String title) {
		String buffer = "";

		buffer = "        <td colspan=1>" + title + "</td>\n";
		return buffer;
	}

	private String getTITOLIHtmlTableCellTotal1(String title, 
			int ridxlevel,
			int rowlevel, 
			int collevel) {
		String buffer = "";

		String spaziocelle="";

		int massimo = (rowlevel > collevel ? rowlevel : collevel);

		buffer = "         <td colspan=1>" + title + "</td>\n";
		return buffer;
	}



	/** Crea le sezioni ROW, TOT e TOTGEN del documento
	 *@param  rowlevel   il numero di livelli di analisi sulle righe
	 *@param  collevel   il numero di livelli di analisi sulle colonne
	 */
	private void mkROWHtml(mergeDocument mdoc, NDOContainer cnt, int rowlevel, int collevel) {

		int nc = cnt.getColumnCount(collevel, sumcolvisible); 

		// This builds ROW0..ROWn and TOT0..TOTn, one pair per row level, inclusive of rowlevel.
		for (int i = 0; i <= rowlevel; i++) {
			mdoc.newSection("ROW"+i, getROWHtmlTableRow(cnt, i, rowlevel, collevel, nc));
			mdoc.newSection("TOT"+i, getROWHtmlTableRowTotal(cnt, i, rowlevel, collevel, nc));
		}

		// TOTGEN is always defined: it reuses the level-0 total layout, or is empty when hidden.
		if (sumtotrowvisible == true) {
			mdoc.newSection("TOTGEN", getROWHtmlTableRowTotal(cnt, 0, rowlevel, collevel, nc));
		} else {
			mdoc.newSection("TOTGEN", "");
		}
	}


	/** Crea una riga dati; i marcatori dei valori compaiono solo all'ultimo livello
	 *@param  ridxlevel  il livello della riga
	 *@param  rowlevel   il numero di livelli di analisi sulle righe
	 *@param  collevel   il numero di livelli di analisi sulle colonne
	 *@param  ncols      il numero di colonne dati
	 *@return            la riga HTML
	 */
	private String getROWHtmlTableRow(NDOContainer cnt, 
			int ridxlevel, 
			int rowlevel, 
			int collevel,
			int ncols) 
	{
		String buffer = "";

		String spaziocelle="";
		int i;
		int actual;

		String est = "";

		// The indent plus title span always equals rowlevel+1 columns, matching the header's first
		// block.
		if (ridxlevel != 0) {
			spaziocelle = "          <td colspan=" + (ridxlevel) * CELLA ;
			spaziocelle +=  "></td>\n" ;
		}
		actual = rowlevel-ridxlevel+1;
		String titolo = "          <td colspan=" + (  actual * CELLA);
		titolo +=  ">#TITLE#</td>\n" ;

		// colonne dati
		String cells = "";
		Vector l = new Vector();
		cnt.getColTreeNode().getLeafIndex(l, collevel, sumcolvisible);  

		// Extra-column merge marks go only on the deepest row level; higher levels get empty cells
		// of the same width.
		if (allcolextravisible) {
			for (int ii=0; ii<cnt.getExtraColumnCount(); ii++) {
				String kont="";
				if (ridxlevel==rowlevel) {
					kont=((NDOExtraColumn)cnt.getExtraVector().elementAt(ii)).getMergeMark();
				}
				est +=  "         <td colspan='"+
					((NDOExtraColumn)cnt.getExtraVector().elementAt(ii)).getWidth() * CELLA
					+ "'>"+kont+"</td>\n";
			}

		}
		int ncols2 = ncols;

		// With the total column shown, the loop emits ncols+1 cells and the last one, at index
		// ncols2, is #RTOT#. Otherwise it emits ncols cells, all #V<leaf>#. For example, with
		// ncols 4 that is five or four cells.
		if (sumtotcolvisible == false)
			ncols--;

			for (i = 0; i <= ncols; i++) {
				cells += "          <td colspan=1>";

				// Value markers are written only at the deepest row level; group rows above it
				// stay blank.
				if (ridxlevel==rowlevel) {
					if (i == ncols2) {
						cells += "#RTOT#" ;
					}
					else {
						cells += "#V"+l.get(i)+"#";
					}
				}
				cells += "</td>\n";

			}
			buffer = "        <tr>\n";
			buffer += spaziocelle;
			buffer += titolo;
			buffer += est;
			buffer += cells;
			buffer += "        </tr>\n";
			return buffer;
	}



	private String getROWHtmlTableRowTotal(NDOContainer cnt, 
			int ridxlevel, 
			int rowlevel, 
			int collevel,
			int ncols) 
	{
		String buffer = "";
		String spaziocelle="";
		int i;

		String kont="";
		String est = "";

		if (ridxlevel != 0) {
			spaziocelle = "          <td colspan=" + (ridxlevel) * CELLA;
			spaziocelle +=  " ></td>\n" ;
		}
		String titolo = "          <td colspan=" + ((rowlevel-ridxlevel+1) * CELLA) ;
		titolo +=   " >#TITLE#</td>\n" ;

		if (allcolextravisible) {
			for (int ii=0; ii<cnt.getExtraColumnCount(); ii++) {
				kont="";
				if (ridxlevel==rowlevel) {
					kont=((NDOExtraColumn)cnt.getExtraVector().elementAt(ii)).getMergeMark();
				}
				est +=  "         <td colspan='"+
					((NDOExtraColumn)cnt.getExtraVector().elementAt(ii)).getWidth() * CELLA
					+ "'>"+kont+"</td>\n";
			}
		}

		String cells = "";

		Vector l = new Vector();
		int ncols2 = ncols;

		cnt.getColTreeNode().getLeafIndex(l, collevel, sumcolvisible);  

		if (sumtotcolvisible == false)
			ncols--;

			for (i = 0; i <= ncols; i++) {
				cells += "          <td colspan=1>";

				// Unlike data rows, total rows carry value markers at every level.
				if (i == ncols2) {
					cells += "#RTOT#";
				}
				else {
					cells += "#V"+l.get(i)+"#";
				}
				cells += "</td>\n";

			}
			buffer = "        <tr>\n";
			buffer += spaziocelle;
			buffer += titolo;
			buffer += est;
			buffer += cells;

			buffer += "        </tr>\n";
			return buffer;
	}






}
