package it.pisa.seldelor.ndo;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDOFopLayout extends NDOLayoutInterface {


	private static final Log LOG = LogFactory.getLog(NDOFopLayout.class);


	private boolean sumcolvisible    = false;
	private boolean sumrowvisible    = false;
	private boolean sumtotcolvisible = false;
	private boolean sumtotrowvisible = false;
	private boolean allcolextravisible;
	private int rowlevelpagina = 0;

	/**
	 * This is the width in mm of one data column. Row-level indent columns use half of it (8mm),
	 * the title column uses three times it (48mm), and an extra column uses its getWidth() times
	 * it.
	 */
	private final int CELLA=16;

	/**
	 * This is the number of characters assumed to fit in one CELLA of width. normalizza breaks
	 * words at width times this, so the title column breaks at 3*7=21.
	 */
	private final int CARATTERI = 7;


	///////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * mergeInitialize inizializza il template. crea le sezioni di testo
	 * standard di cui sarà composto il template.
	 * dopo questa operazione il template è pronto per essere usato per 
	 * produrre l'output.
	 * 
	 */
	void mergeInitialize(mergeDocument mdoc, NDOContainer cnt, int rowlevel, int collevel, 
                         boolean psumrowvisible, boolean psumcolvisible, boolean psumtotrowvisible, boolean psumtotcolvisible, boolean prallextracolvisible)
                         throws Exception {

    	// Any exception is logged and rethrown. mdoc then holds only the sections created
    	// before the failure.
    	try {

    		// The flags must be set before any section is built, because the builders read them.
    		setAllColExtraVisible(prallextracolvisible);
    		
    		setSumRowVisible(psumrowvisible);			// setta il flag di visibilita
    		setSumColumnVisible(psumcolvisible);		// setta il flag di visibilita
    		setSumTotRowVisible(psumtotrowvisible);		// setta il flag di visibilita
    		setSumTotColumnVisible(psumtotcolvisible);	// setta il flag di visibilita
    		rowlevelpagina = rowlevel;


    		// crea la sezione che contiene i dati sul layout del foglio
    		mdoc.newSection("LAYOUT", mkLAYOUTFop(cnt, collevel));

    		// crea la sezione che contiene comandi sull'arrangiamento della sequenza di pagine
    		mdoc.newSection("PAGESEQ", mkPAGESEQFop(cnt, collevel));

    		// crea la sezione che contiene i comandi fo necessari per creare il messaggio
    		mdoc.newSection("MSG", mkMSGFop(cnt));

    		// crea la sezione che contiene i titoli
    		mdoc.newSection("TITOLI", mkTITOLIFop(cnt, rowlevel, collevel));

    		//  crea la sezione che contiene le righe della tabella
    		mkROWFop(mdoc, cnt, rowlevel, collevel);

    		// crea la sezione che contiene il codice fo necessario per chiudere la tabella
    		mdoc.newSection("ENDTAB", mkENDTABSection());

    		// crea la sezione che contiene il codice fo necessario per creare un page break
    		mdoc.newSection("BREAK", mkBREAKSection());

    		// crea la sezione che chiude il flusso e la sequenza di pagine
    		mdoc.newSection("FINALE", mkFINALESection());
            
            // crea la sezione di fine documento
            mdoc.newSection("ENDDOC","</fo:root>\n");

        } catch(Exception ex) {
            LOG.error("NDOFopLayout.mergeInitialize(): " + ex);
            ex.printStackTrace();
            throw ex;
        }

    };
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public void setSumColumnVisible(boolean flag) {
		sumcolvisible = flag;
	}

	public void setSumRowVisible(boolean flag) {
		sumrowvisible = flag;
	}

	public void setSumTotColumnVisible(boolean flag) {
		sumtotcolvisible = flag;
	}

	public void setSumTotRowVisible(boolean flag) {
		sumtotrowvisible = flag;
	}
	
	public void setAllColExtraVisible(boolean flag){
		allcolextravisible = flag;
	}
	
	// =========================================================================
	/* mkMSGFop
	 *
	 * il messaggio contiene il marcatore #MSG#, che durante il merge
	 * viene sostituito con il messaggio.
	 * 
	 * @param cnt contenitore oggetto della creazione
	 * 
	 * @return ritorna il codice fo del blocco del messaggio
	 */
	private String mkMSGFop(NDOContainer cnt) {
		return "    <fo:block font-size='10pt' start-indent='1mm' end-indent='1mm' padding-top='0.5mm' space-before.optimum='3mm' space-after.optimum='5mm' >#MSG#</fo:block>\n";
	}



	// =========================================================================
	private String mkFINALESection() {

		return "\n  </fo:flow>\n" +
		"</fo:page-sequence>\n";
	}

	// =========================================================================
	private String mkENDTABSection() {

		return	"      </fo:table-body>\n" +
		"    </fo:table>";
	}

	// =========================================================================
	/*
	 * 
	 * devo fare un page break
	 * 
	 */
	private String mkBREAKSection() {

		return "\n    <fo:block break-after='page' ></fo:block>\n";
	}


	// =========================================================================
	/*
	 * 
	 * sezione di layout: per il formato fo e` vuota
	 * 
	 * @param cnt contenitore oggetto della creazione 
	 * @return ritorna una stringa vuota
	 */
	private String mkLAYOUTFop(NDOContainer cnt, int level) {
		return "";
	}

	// =========================================================================
	/*
	 * 
	 *  
	 * @param cnt contenitore oggetto della creazione 
	 */
	private String mkPAGESEQFop(NDOContainer cnt, int level) {

// Ridimensiona le pagine in proporzione alle dimensioni

        int nc = cnt.getColumnCount(level, sumcolvisible);
        
        // sommo delle dimensioni delle colonne extra
        int exnc = cnt.getSumLargExtraColumn();
        
        // larghezza delle colonne e dei livelli di riga
        int k = (3 + nc + 1 + 1)*CELLA + rowlevelpagina * CELLA/2;

        // All sizes are in mm. For nc=4 and rowlevel=2, k=(3+4+1+1)*16+2*8=160, so the width is 180
        // when there are no extra columns. That fits portrait A4, giving 210x297.
        int larghezzapagina = k + 20  + exnc*CELLA;
        int altezzapagina = 210;

        // Up to 210 mm the page becomes portrait A4. From 211 to 296 mm it is widened to landscape
        // A4 (297x210). Exactly 297 keeps the height of 210. Above 297 the height follows the
        // 210:297 ratio with integer division, so a width of 400 gives a height of 282.
        if (larghezzapagina <= 210) 
        {
            larghezzapagina = altezzapagina;
            altezzapagina = 297;
        }
        else if (larghezzapagina < 297)            
            larghezzapagina = 297; 

        else if (larghezzapagina > 297)
            altezzapagina = larghezzapagina*210/297;
            
        
        // The 20 is the left and right page margins of 10mm each, and the 60 is the second
        // header/footer column. For a 210 mm page the first column is 130 mm, and the two columns
        // fill the printable width.
        int i1 = larghezzapagina - 60 - 20;

		String s =  "\n" +
        "<fo:layout-master-set>\n" +
        "  <fo:simple-page-master master-name='simple'\n" +
        "      page-height='"+altezzapagina+"mm'\n" +
        "      page-width='"+larghezzapagina+"mm'\n" +
        "      margin-top='10mm'    margin-bottom='10mm'\n" +
        "      margin-left='10mm'   margin-right='10mm'>\n" +
        "    <fo:region-body margin-top='10mm' " +
        "margin-bottom='10mm'/>\n" +
        "    <fo:region-before extent='10mm'/>\n" +
        "    <fo:region-after extent='10mm'/>\n" +
        "  </fo:simple-page-master>\n" +
        "</fo:layout-master-set>\n" +
        "<fo:page-sequence master-name='simple'>\n" +
        "  <fo:static-content " +
        "flow-name='xsl-region-before'>\n" +
        "    <fo:table font-size='10pt' width='auto'>\n" +
        "      <fo:table-column column-width='"+i1+"mm'/>\n" +
        "      <fo:table-column column-width='60mm'/>\n" +
        "      <fo:table-body>\n" +
        "        <fo:table-row height='10pt'>\n" +
        "          <fo:table-cell text-align='start'>\n" +
        "            <fo:block " +
        "start-indent='1mm' end-indent='1mm' " +
        "padding-top='0.5mm'" + "\n" +
        "              >"+ cnt.getHeader() +"</fo:block>\n" +
        "          </fo:table-cell>\n" +
        "          <fo:table-cell text-align='end'>\n" +
        "            <fo:block " +
        "start-indent='1mm' " +
        "end-indent='1mm' padding-top='0.5mm'" + "\n" +
        "              >Pag. <fo:page-number/></fo:block>\n" +
        "          </fo:table-cell>\n" +
        "        </fo:table-row>\n" +
        "      </fo:table-body>\n" +
        "    </fo:table>\n" +
        "  </fo:static-content>\n" +
        "\n" +
        "  <fo:static-content flow-name='xsl-region-after'>\n" +
        "    <fo:table font-size='8pt' width='auto'>\n" +
        "      <fo:table-column column-width='"+i1+"mm'/>\n" +
        "      <fo:table-column column-width='60mm'/>\n" +
        "      <fo:table-body>\n" +
        "        <fo:table-row height='10pt'>\n" +
        "          <fo:table-cell text-align='start'>\n" +
        "            <fo:block start-indent='1mm' " +
        "end-indent='1mm' padding-top='0.5mm'" + "\n" +
        "              >"+cnt.getFooter()+"</fo:block>\n" +
        "          </fo:table-cell>\n" +
        "          <fo:table-cell text-align='end'>\n" +
        "            <fo:block start-indent='1mm' " +
        "end-indent='1mm' padding-top='0.5mm'" + "\n" +
        "              >elaborato del "+cnt.getCreationDate()+" (ndo)</fo:block>\n" +
        "          </fo:table-cell>\n" +
        "        </fo:table-row>\n" +
        "      </fo:table-body>\n" +
        "    </fo:table>\n" +
        "  </fo:static-content>\n" +
        "\n" +
        "  <fo:flow flow-name='xsl-region-body'>\n" +
        "\n";
		
		return s;
	}


	// =========================================================================
	/*
	 * 
	 * titoli
	 * 
	 * @return ritorna il titolo
	 */
	private String mkTITOLIFop(NDOContainer cnt, int rowlevel, int collevel) {

		// numero di colonne
		int nc = cnt.getColumnCount(collevel, sumcolvisible);

		// crea la struttura di intestazione della tabella

		String s = "\n   <fo:table font-size='8pt' width='auto' "
			+ "table-omit-header-at-break='false' "
			+ "border-color='rgb(200,200,200)' " 
			+ "border-width='1pt' " 
			+ "border-style='solid' "
			+ "start-indent='1mm' " 
			+ "end-indent='1mm' " 
			+ "text-align='end'>\n";

		for (int k = 0; k < rowlevel; k++) {
			s += "      <fo:table-column column-width='"+CELLA/2+"mm' />\n";
		}

		s += "      <fo:table-column column-width='"+3*CELLA+"mm' />\n";
		
		if (allcolextravisible) {
			for (int c = 0; c < cnt.getExtraVector().size(); c++) {
				s += "      <fo:table-column column-width='"
					+ ((NDOExtraColumn) cnt.getExtraVector().elementAt(c)).getWidth()*CELLA
					+ "mm' />\n";
			}
		}
		
		// The loop bound is inclusive, so this declares nc+1 data columns when the grand total is
		// shown and nc when it is not. The rows must emit the same count.
		if(!sumtotcolvisible) nc--;
		for (int k = 0; k <= nc; k++) {
			s += "      <fo:table-column column-width='"+CELLA+"mm' />\n";
		}
		// This holds one string per header row, massimo+1 rows in all. Each row accumulates cells
		// while the column tree is walked. mkTITOLIFopTableRow ignores levels beyond this size.
		Vector vector = new Vector();
		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;

		// inizializza il vettore di stringhe a stringa vuota.
		for (int l = 0; l <= massimo; l++) {
			vector.add(l, "");
		}

		NDOTreeNode r = cnt.getColTreeNode();
		for (int i = 0; i < r.getTreeNodeSize(); i++) {
			mkTITOLIFopTableRow(vector, r.getTreeNode(i), 0, rowlevel, collevel);
		}

		//---------------------------------------------------------------------
		// costruzione di tutti i titoli 	
		//---------------------------------------------------------------------
		s += "      <fo:table-header>\n";

		// The "Totali" label goes only in the first header row; t is cleared after it.
		String t = "Totali";
		for (int i = 0; i < vector.size(); i++) {
			// The XML comment numbers each header row as index/total in the generated FO.
			s += "\n<!-- " + i + "/" + vector.size() + " -->\n" 
				+ "        <fo:table-row  height='12pt'>\n";

			s += getTITOLIFopTableCellTitoli(cnt.getGroupTitle(i), i, rowlevel, collevel, cnt);
		
			if (allcolextravisible) {
				for (int c = 0; c < cnt.getExtraVector().size(); c++) {
					s +=  getTITOLIFopTableExtraCell( (NDOExtraColumn) cnt.getExtraVector().elementAt(c), i, collevel);
				};
			}
			
			s += (String) vector.get(i) + "\n";
			if(sumtotcolvisible)
				s += getTITOLIFopTableCellTotal1(t, i, rowlevel, collevel);
			s += "        </fo:table-row>\n";
			t  = "";
		}
		//---------------------------------------------------------------------
		s += "      </fo:table-header>\n" + "\n" + "\n" + "      <fo:table-body>\n";
		return s;
	}



	// =========================================================================
	/*
	 *
	 *  gestisce 
	 *  Vector vector -> e` il vettore su cui in modo progressivo vengono
	 *                   assegnati i valori delle stringhe che verranno composte
	 *                   per creare i titoli. Ogni stringa viene composta scandendo
	 *                   tutto l'albero delle colonne partendo dal titolo di primo 
	 *                   livello sino a quello sull'ultimo livello.
	 *  NDOTreeNode node --> nodo di partenza, dal quale avviene la scansione in 
	 *                       basso dell'albero. dal nodo vengono prelevati i valori 
	 *                       per costruire gli opportuni titoli. Anche i vari livelli
	 *                       dei titoli vengono memrizzati grazie a questa variabile.
	 *  int idx          --> numero progressivo che indica il livello sul quale 
	 *                       in quel momento sta lavorando questo metodo ricorsivo.
	 *                       questo puntatore corrisponde ad uno dei punti su cui 
	 *                       scandire il vettore vector. Inizia da 0, ma man a mano
	 *                       che avanza nell'albero questa variabile viene incrementata.
	 */
	private void mkTITOLIFopTableRow(Vector vector, NDOTreeNode node, int idx, int rowlevel, int collevel) {
		if (node == null)	return;

		// Recursion stops past the last header row, so deeper tree levels never add cells.
		if (idx >= vector.size()) return;

		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;
		
		int m;
		int nc=1;
		
		// This is the number of leaf columns the cell spans. It is forced to at least 1 so that
		// number-columns-spanned is never 0 or negative.
		if (collevel - idx + 1 >= 0) nc = node.getCount(collevel - idx + 1, sumcolvisible);
		if (nc <= 0) nc = 1;
		
		String t = "";
		// Below the column levels the cell stays blank but is still emitted, so lower header rows
		// keep the same column grid.
		if (idx <= collevel) t = node.getValue();

		String s = getTITOLIFopTableCell(nc, t, idx, rowlevel, collevel);

		vector.set(idx, (String) vector.get(idx) + s);

		if(idx < collevel) {
				
			m = node.getTreeNodeSize();

			for (int i = 0; i < m; i++) {
				mkTITOLIFopTableRow(vector, node.getTreeNode(i), idx + 1, rowlevel, collevel);
			}
				
			// After all children have been emitted, this appends an empty subtotal cell to every
			// deeper header row. That aligns with the subtotal column placed after this node's
			// leaves.
			if(sumcolvisible)
				// stampa il totale colonna per tutti i punti dell'albero
				for(int j = idx + 1; j < vector.size() ; j++)
					vector.set(j, (String) vector.get(j) + getTITOLIFopTableCellTotal("", j, rowlevel, collevel));		
		}
		else if(idx < rowlevel)
			mkTITOLIFopTableRow(vector, node, idx + 1, rowlevel, collevel);
		
	}


	/**
	 * @param idx ordine della cella da stampare
	 */
	private String getTITOLIFopTableCellTitoli(String titolo, int idx, int rowlevel, int collevel, NDOContainer cnt) {
		String s1 = "";
		String s2 = "";
		String s4 = "";

		String s3 = "          <fo:table-cell number-columns-spanned='";

		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;
		
		//---------------------------------------------------------------------
		// costruzione dei riquadri indentati relativi alle colonne
		//---------------------------------------------------------------------

		if (idx != 0 && rowlevel != 0) {
			if (idx < rowlevel) {
				s1 += s3 + idx;
			} 
			else {
				s1 += s3 + rowlevel;
			}
			s1 += "' text-align='start' border-color='rgb(200,200,200)' ";

			if(idx == massimo) s1 += "border-bottom-style='solid' " ;
			s1 += "border-left-style='solid' >" + "\n            <fo:block padding-top='0.5mm'></fo:block>\n" 
				+ "          </fo:table-cell>\n";
		}
		
		int span = 1;
		if (rowlevel - idx + 1 > 0) span = rowlevel - idx + 1;
		s2 += s3 + span +"' text-align='start' "
			+ "border-color='rgb(200,200,200)' ";
		// Only the leftmost cell of the row gets a left border.
		if(s1.equals("")) s2 += "border-left-style='solid' ";
		if(idx == 0) s2 += "border-top-style='solid' ";
		if(idx == massimo) s2 += "border-bottom-style='solid' ";
		s2 += ">" + "\n            <fo:block padding-top='0.5mm'>";
		
		// le parole del titolo piu` lunghe di 21 caratteri vengono spezzate
        if(idx<=rowlevel) s2 += normalizza(titolo, 3*CARATTERI);
		
		s2 += "</fo:block>\n" 
			+ "          </fo:table-cell>\n";
			
		return s1 + s2 + s4;
	}


	/**
	 * @param ncar larghezza della colonna in caratteri
	 */
	String normalizza(String titolo, int ncar) {
	
		String s1;
		// Words longer than ncar are cut into pieces of at most ncar characters separated by
		// spaces, so FOP can wrap them. The result starts with a space. An empty or blank title
		// gives "", and a null title makes StringTokenizer throw NullPointerException.
		StringTokenizer st = new StringTokenizer(titolo);
		String out = "";
		
	    while(st.hasMoreTokens())
	    {
	        s1 = st.nextToken();
	        if(s1.length() <= ncar)
	             out += " " + s1;
	        else
	             out += " " + s1.substring(0,ncar) + " " + normalizza(s1.substring(ncar),ncar);
	    }
	
	    return out;
	}



	/**
	 * @param nc numero di colonne occupate
	 * @param titolo titolo da stampare
	 * @param idx ordine della cella da stampare 
	 */
	private String getTITOLIFopTableCell(int nc, String titolo, int idx, 
                                        int rowlevel, int collevel) 
    {
		String s = "";
		
		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;

		if(idx == massimo) s += "border-bottom-style='solid' " ;
		if( idx <=  collevel) s += "border-top-style='solid' ";

		return "          <fo:table-cell number-columns-spanned='" + nc + "' "
			+  "text-align='start' "
			+  "border-color='rgb(200,200,200)' " 
			+  "border-left-style='solid' "
			+ s +">\n" 
			+  "            <fo:block "
			+  "padding-top='0.5mm'>"+normalizza(titolo,nc*CARATTERI)+"</fo:block>\n" 
			+  "          </fo:table-cell>\n";
	}

	/**
	 * @param idx ordine della cella da stampare 
	 */
	private String getTITOLIFopTableCellTotal(String titolo, int idx, int rowlevel, int collevel) {
		

		String s = "<!-- getTITOLIFopTableCellTotal(" + idx + "," + rowlevel + "," + collevel + ") -->\n" + 
			"          <fo:table-cell " + "text-align='start' "
			+ "border-color='rgb(200,200,200)' "
			+ "border-left-style='solid' ";

		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;

		// There is no top border, so this empty subtotal cell joins the node's cell in the row
		// above. Only the last header row gets a bottom border.
		if(idx == massimo) s += "border-bottom-style='solid' " ;

		s += ">" + 
		"\n " +
		"           <fo:block padding-top='0.5mm'>"+ titolo +"</fo:block>\n" + 
		"          </fo:table-cell>\n";

		return s;
	}

	/**
	 * @param idx indice (ordine della cella da stampare )
	 */
	private String getTITOLIFopTableCellTotal1(String titolo, int idx, int rowlevel, int collevel) {
		
		String s = "";
		
		int massimo = rowlevel;
		if(collevel > massimo) massimo = collevel;

		// The grand-total header cell has left and right borders on every row, a top border on row
		// 0 and a bottom border on the last row.
		if(idx == 0) s += "border-top-style='solid' ";
		if(idx == massimo) s += "border-bottom-style='solid' ";

		return "          <fo:table-cell text-align='start' "
			+ "border-color='rgb(200,200,200)' " 
			+ "border-left-style='solid' border-right-style='solid' "
			+ s + ">\n" 
			+  "            <fo:block "
			+  "padding-top='0.5mm'>"+titolo+"</fo:block>\n" 
			+  "          </fo:table-cell>\n";
	}
	
	private String getTITOLIFopTableExtraCell(NDOExtraColumn extc, int idx, int massimo) {
		
		String s = "";
		String titolo = "";
		String top = "";
		
		if(idx == 0) top = "border-top-style='solid' ";
		// The extra-column title is written only in the row whose index equals the third argument.
		// Callers pass collevel, so other rows get an empty cell, with a top border only in row 0.
		if(idx == massimo) titolo = extc.getTitle();
		
		return "          <fo:table-cell text-align='start' "
			+ "border-color='rgb(200,200,200)' " 
			+ "border-left-style='solid' "
			+ top + s + ">\n" 
			+ "            <fo:block "
			+ "padding-top='0.5mm'>"+normalizza(titolo,extc.getWidth()*CARATTERI)+"</fo:block>\n" 
			+ "          </fo:table-cell>\n";
	}
	
	// =============================================================
	private void mkROWFop(mergeDocument mdoc, NDOContainer cnt, int rowlevel, int collevel) {
		
		int nc = cnt.getColumnCount(collevel, sumcolvisible);
        
		// This creates one ROW and one TOT section per level, ROW0..ROW<rowlevel> and
		// TOT0..TOT<rowlevel>. It is rowlevel+1 pairs, because the loop bound is inclusive.
		for (int i = 0; i <= rowlevel; i++) {
			mdoc.newSection("ROW"+i, 
							 getROWFopTableRow( cnt, i, rowlevel, collevel, nc));
			mdoc.newSection("TOT"+i, 
							 getROWFopTableRowTotal( cnt, i, rowlevel, collevel, nc));
		}
		
		// TOTGEN is always created, empty when the general total is hidden. When shown, it uses
		// the level-0 total-row layout.
		if(sumtotrowvisible) 
			mdoc.newSection("TOTGEN", getROWFopTableRowTotal( cnt, 0, rowlevel, collevel, nc));
		else
			mdoc.newSection("TOTGEN", "");
		
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	private  String getROWFopTableRow(NDOContainer cnt, int idx, int rowlevel, int collevel, int nc) {

		String s1 = "";
		String s2 = "          <fo:table-cell number-columns-spanned='";
		String s4 = "";
		String s5 = "";
		
		if (idx != 0) {
			s1 += s2 + idx + "' text-align='start' " 
				+ "border-color='rgb(200,200,200)' ";
			s1 += "border-left-style='solid' >"+ "\n" 
				+ "            <fo:block padding-top='0.5mm'></fo:block>\n" 
				+ "          </fo:table-cell>\n";
		}
		
		// The indent cell spans idx columns and this cell spans rowlevel-idx+1 columns. Together
		// they always cover the rowlevel indent columns plus the title column, matching the header
		// layout.
		s2 += rowlevel - idx + 1 + "' " 
			+ "text-align='start' " 
			+ "border-color='rgb(200,200,200)' ";
		if(s1.equals("")) s2+="border-left-style='solid' ";
		s2+="border-top-style='solid' ";
		if(idx==rowlevel) s2+="border-bottom-style='solid' ";
		s2 += ">\n"
			+ "            <fo:block padding-top='0.5mm'>#TITLE#</fo:block>\n"
			+ "          </fo:table-cell>\n";
	
		if(allcolextravisible) {
			// scansione del vettore delle colonne extra
			for (int c = 0; c < cnt.getExtraColumnCount(); c++) {
				String marca = "";
				// Merge marks for extra columns appear only in the innermost level. Outer levels
				// get empty bordered cells.
				if(idx==rowlevel) marca = ((NDOExtraColumn)cnt.getExtraVector().elementAt(c)).getMergeMark();
				s5 += "         <fo:table-cell text-align='start' " 
					+ "border-color='rgb(200,200,200)' "
					+ "border-top-style='solid'";
				if(idx==rowlevel) s5 += " border-bottom-style='solid' ";
				s5 += " border-left-style='solid'>" + "\n" 
					+ "            <fo:block padding-top='0.5mm'>" 
					+ marca
					+ "</fo:block>\n" 
					+ "          </fo:table-cell>\n";
			}
		}
		String s3 = "";
		Vector v = new Vector();

		cnt.getColTreeNode().getLeafIndex(v, collevel, sumcolvisible);

		int ncold = nc;
		if(!sumtotcolvisible) nc--;
		// ncold keeps the full count so that i==ncold marks the grand-total column. When
		// sumtotcolvisible is false, nc is decremented and the loop stops before ncold, so #RTOT#
		// is never written. v must hold at least nc leaf indexes.
		for (int i = 0; i <= nc; i++) {
			s3 += "          <fo:table-cell border-color='rgb(200,200,200)' border-style='solid' ";
			s3 += ">\n";
			s3 += "            <fo:block padding-top='0.5mm'>";
			// Value markers go only in the innermost level (idx==rowlevel). Outer levels get empty
			// cells, so their only content is the #TITLE# marker.
			if(idx==rowlevel) {
				if(i==ncold) 
					s3+= "#RTOT#";
				else
					s3+= "#V" + v.get(i) + "#";
			}
			s3 +=	 "</fo:block>\n" 
				+	 "          </fo:table-cell>\n";
		}
		
		
		return "        <fo:table-row height='10pt'>\n"+	s1 + s2 + s5 + s3 + "        </fo:table-row >\n";
	}

	// =================================================================
	private  String getROWFopTableRowTotal(NDOContainer cnt, int idx, int rowlevel, int collevel, int nc) {

		String s1 = "";
		String s2 = "          <fo:table-cell number-columns-spanned='";
		String s5 = "";
		
		// la prima colonna vuota
		
			if (idx != 0) {
				s1 += s2 + idx
					+ "' text-align='start' " 
					+ "border-color='rgb(200,200,200)' ";
				s1 += "border-left-style='solid' >" + "\n" 
				+ "            <fo:block padding-top='0.5mm'></fo:block>\n" 
				+ "          </fo:table-cell>\n";
			}
			s2 += rowlevel - idx + 1
				+ "' text-align='start' " 
				+ "border-color='rgb(200,200,200)' ";
			if(s1.equals("")) s2+="border-left-style='solid' ";
			
			s2+="border-bottom-style='solid' ";
			
			s2+=">\n"
			+  "            <fo:block padding-top='0.5mm'>#TITLE#</fo:block>\n"
			+	 "          </fo:table-cell>\n";

			if(allcolextravisible){
				// scansione del vettore delle colonne extra
				for (int c = 0; c < cnt.getExtraColumnCount(); c++) {
					String marca = "";
					if(idx==rowlevel) marca = ((NDOExtraColumn)cnt.getExtraVector().elementAt(c)).getMergeMark();
					s5 += "         <fo:table-cell text-align='start' " 
					  + "border-color='rgb(200,200,200)' "
					  + "border-top-style='solid' "
					  + "border-bottom-style='solid' "
					  + "border-left-style='solid'>" + "\n" 
					  + "            <fo:block padding-top='0.5mm'>" 
					  + marca
					  + "</fo:block>\n" 
					  + "          </fo:table-cell>\n";
				}
			}
			String s3 = "";
			Vector v = new Vector();

			cnt.getColTreeNode().getLeafIndex(v, collevel, sumcolvisible);

			int ncold = nc;
			if(!sumtotcolvisible) nc--;
			// Unlike getROWFopTableRow, every level's total row carries value markers, and #RTOT#
			// when the total column is shown. Extra-column marks still appear only at
			// idx==rowlevel.
			for (int i = 0; i <= nc; i++) {
				s3 += "          <fo:table-cell border-color='rgb(200,200,200)' border-style='solid' ";
				s3 += ">\n";
				s3 += "            <fo:block padding-top='0.5mm'>";
				if(i==ncold) 
					s3+= "#RTOT#";
				else
					s3+= "#V" + v.get(i) + "#";
				s3 +=	 "</fo:block>\n" 
				         +	 "          </fo:table-cell>\n";
			}
			// riga del totale
			return "        <fo:table-row height='10pt'>\n"+	s1 + s2 + s5 + s3 + "        </fo:table-row >\n";
	}
}
