/*
 * Renders one or more ndo_container grids as a single HTML or XSL-FO byte document through a
 * mergeDocument of named text sections. getDocument builds the key matrix for each container,
 * optionally filters it by section, and derives multi-level column titles from it. It then
 * registers section templates, writes the page layout once, and produces one table per container.
 * The containers after the first are preceded by a BREAK section. Row and total templates carry
 * #...# markers that produceDocument fills from Hashtables keyed by the same markers. The fields
 * mdoc, ndoKey and currCnt are rebuilt on every getDocument call, so one instance should not serve
 * concurrent calls.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ndo_multiPrinter{
	
	/**
	 * One header cell: the key value at one level, its display title, and how many adjacent
	 * columns it spans (putVal overwrites the span, sum adds one).
	 */
	private class ndoKeyElement{
		private String k="";
		private String title="";
		private int num=0;
		
		public ndoKeyElement(){
		}
		
		public void sum() {num++;}
		public void putVal(int v) {num=v;}
		
		public int getCount() {return num;}
		
		public String getKey() {return k;}
		public void putKey(String s) {k=s;}
		
		public String getTitle() {return title;}
		public void putTitle(String t) {title=t;}
	}

	private final int cellamin=2;
	private final int cellaminfop=20;
	/**
	 * Containers to print, in output order; the first one also fixes the page width for all of
	 * them.
	 */
	private Vector vNdoCnt=null;
	/**
	 * Index into vNdoCnt of the container currently being printed.
	 */
	private int currCnt=0;
	/**
	 * Key matrix of the current container. Each element is a Vector whose index 0 is a row-key
	 * slot, replaced per row in getHashtable. Index 1 is the section, and later indices are deeper
	 * column levels.
	 */
	private Vector ndoKey;
	private mergeDocument mdoc=null;

	public static final int HTML_TYPE=0;
	public static final int FOP_TYPE=1;
	private final String FO_TABLE_BORDER="border-style='solid' "+
		"border-width='0.5pt' border-color='rgb(200,200,200)'";
	private final String FO_BLOCK_INDENT="start-indent='1mm' "+
		"end-indent='1mm' padding-top='0.5mm'";
	
	public ndo_multiPrinter(ndo_container c){
		vNdoCnt=new Vector();
		vNdoCnt.add(c);
	}
	
	public ndo_multiPrinter(Vector vc){
		// The vector is cloned, so later changes to the caller's list do not alter the set of
		// containers printed.
		vNdoCnt=(Vector)vc.clone();
	}

	/**
	 * Same as the three-argument form with no section filter.
	 */
	public byte[] getDocument(int outType, int level) throws java.lang.Exception{
		return getDocument(outType, level, null);
	}
	
	/**
	 * outType must be HTML_TYPE (0) or FOP_TYPE (1).
	 * A null sezioni keeps every column.
	 */
	public byte[] getDocument(int outType, int level, Vector sezioni) throws java.lang.Exception{			
		mdoc=new mergeDocument(outType);
		ndoKey=new Vector();
		
		// Preparo la matrice delle chiavi.
		currCnt=0;
		((ndo_container)vNdoCnt.elementAt(currCnt)).getKeys(ndoKey,level);
		
		/* mantiene le sezioni richieste */
		mantieniSezioni(sezioni);
		
		// Preparo le celle dei titoli.
		Vector titoli=contaLivelli((ndo_container)vNdoCnt.elementAt(currCnt),level);
		// Width in mm: 60 for the row label column, 20 per leaf column, 20 for totals, matching
		// the column widths emitted by mkRowHeaderFop. For example, 4 leaf columns give
		// 60+80+20=160.
		int colsInLastLine=((Vector)titoli.elementAt(titoli.size()-1)).size();
		int larghezzaTabella=60+colsInLastLine*20+20;

		// Preparo il layout della stampa.
		mdoc.newSection("LAYOUT",mkLAYOUTSection(
			(ndo_container)vNdoCnt.elementAt(currCnt),titoli,outType,level,larghezzaTabella));
		// Preparo le sezioni per la stampa dei dati.
		mkTABELLASections(
			(ndo_container)vNdoCnt.elementAt(currCnt),mdoc,titoli,outType,level);
		// Preparo la chiusura del documento.
		mdoc.newSection("FINALE",mkFINALESection(outType));
		
		// Scrivo l'inizio del primo documento.
		mdoc.write("LAYOUT");
		// Produco il primo documento.
		produceDocument((ndo_container)vNdoCnt.elementAt(currCnt),outType,level);
		
		// Each further container re-registers the TITOLI, ROW, TOTALI and FINALETABELLA templates
		// for its own keys. It reuses larghezzaTabella from the first container.
		for(int i=1;i<vNdoCnt.size();i++){
			// Produco gli altri documenti.
			currCnt=i;
			
			// Preparo la nuova matrice delle chiavi.
			ndoKey.clear();
			((ndo_container)vNdoCnt.elementAt(currCnt)).getKeys(ndoKey,level);
			
			/* mantiene le sezioni richieste */
			mantieniSezioni(sezioni);

			// Prepario la nuova tabella.
			titoli.clear();
			// The previous title vector is cleared before the reference is replaced, so any
			// earlier holder of it sees it empty.
			titoli=contaLivelli((ndo_container)vNdoCnt.elementAt(currCnt),level);
			mkTABELLASections((ndo_container)vNdoCnt.elementAt(currCnt),mdoc,titoli,outType,level);
			
			// Scrivo il separatore di pagina.
			mdoc.newSection("BREAK",mkBREAKSection(((ndo_container)vNdoCnt.elementAt(currCnt)),
			outType,larghezzaTabella));
			// In FO the separator is a small table inside the same flow, so all containers share
			// one page sequence.
			mdoc.write("BREAK");
			
			// Scrivo il documento.
			produceDocument((ndo_container)vNdoCnt.elementAt(currCnt),outType,level);
		}
		// Closes what LAYOUT opened; it is written once, after the last container.
		mdoc.write("FINALE");

		return mdoc.get();
	}

	/* Produce una stringa che descrive il layout della pagina (header e footer).
	 */
	private String mkLAYOUTSection(
	ndo_container ndoCnt,Vector titoli,int outType, int level,int larghezzaTabella) throws java.lang.Exception{
		String body="";
		switch(outType){
			case HTML_TYPE:
				body="<HTML><head></head><body>\n"+
				"<P>"+ndoCnt.getHeadTitle()+"</P>\n"+
				"<P>elaborato del "+ndoCnt.getData()+"</P>\n";
			break;
			case FOP_TYPE:
				// For FO the layout also opens the page-sequence and flow that FINALE closes.
				body=mkPageLayoutFop(ndoCnt,larghezzaTabella);
			break;
			default:
				throw new java.lang.Exception("ndo_multiPrint.mkLAYOUTSection(): "+
				"tipo documento sconosciuto ("+outType+").");
		}			
		return body;
	}

	private String mkFINALESection(
	int outType) throws java.lang.Exception{
		String body="";
		switch(outType){
			case HTML_TYPE:
				body="</body></html>\n";
			break;
			case FOP_TYPE:
				body="</fo:flow>\n</fo:page-sequence>\n</fo:root>\n";
			break;
			default:
				throw new java.lang.Exception("ndo_multiPrint.mkFINALESection(): "+
				"tipo documento sconosciuto ("+outType+").");
		}
		return body;
	}

	/* Produce i pezzi di testo che descrivono il/i documenti che verranno popolati
	   nell'area del body..
	 */
	private void mkTABELLASections(
	ndo_container ndoCnt,mergeDocument mdoc,
	Vector titoli,int outType,int level) throws java.lang.Exception{
		switch(outType){
			case HTML_TYPE:
				produceHtmlLayout(mdoc,titoli,level);
			break;
			case FOP_TYPE:
				produceFoLayout(mdoc,titoli,level);
			break;
			default:
				throw new java.lang.Exception("ndo_multiPrint.mkTABELLASections(): "+
				"tipo documento sconosciuto ("+outType+").");
		}			
	}

	private String mkBREAKSection(
		ndo_container ndoC,
		int outType,int mmlt) throws java.lang.Exception{
		String body="";
		switch(outType){
			case HTML_TYPE:
				body="<br><br>"+ndoC.getHeadTitle()+
				"<br> <!-- DISTANZIATORE -->"+
				"\n";
			break;
			case FOP_TYPE:
				// Orientation choice on A4 (210 by 297 mm). Page widths up to 210 give a 210-wide
				// by 297-high portrait page. Widths from 211 to 296 become 297-wide landscape.
				// Widths of 297 or more are kept as they are, with height 210. For example,
				// mmlt=200 gives mmlp=220, so the page is 297 by 210.
				int mmlp=mmlt+20; // pagina (misure in mm)
				int mmap=210; // pagina
				if(mmlp<297){ // pagina
					if(mmlp>mmap){ // pagina
						mmlp=297; // pagina
					}else{
						mmlp=mmap;
						mmap=297; // pagina
					}
				}
					// The column is 20 mm narrower than the page, matching the 10 mm left and
					// right margins of the page master.
					body=
					"<!-- DISTANZIATORE -->\n"+
					"<fo:table font-size='10pt' width='auto' "+
					"space-before.optimum='10mm' space-after.optimum='6mm'>\n"+
					"  <fo:table-column column-width='"+(mmlp-20)+"mm'/>\n"+
					"  <fo:table-body>\n"+
					"    <fo:table-row height='10pt'>\n"+
					"      <fo:table-cell text-align='start'>\n"+
					"        <fo:block "+FO_BLOCK_INDENT+">"+
					ndoC.getHeadTitle()+
					"</fo:block>\n"+
					"      </fo:table-cell>\n"+
					"    </fo:table-row>\n"+
					"  </fo:table-body>\n"+
					"</fo:table>\n";
			break;
			default:
				throw new java.lang.Exception("ndo_multiPrint.mkBREAKSection(): "+
				"tipo documento sconosciuto ("+outType+").");
		}			
		return body;
	}
	
	private void produceHtmlLayout(mergeDocument mdoc,Vector titoli,int level){
		String key,titolo;
		int occ;
		
		// Every title line starts with an empty colspan-6 cell above the row-label column. Each
		// title then spans as many columns as its count.
		String body="<table border=1>";
		for(int i=0;i<titoli.size();i++){
			Vector v=(Vector)titoli.elementAt(i);
			body+="<tr align='center'>\n  "+
			"<td colspan="+6+" ></td>\n";
			for(int j=0;j<v.size();j++){
				key=((ndoKeyElement)v.elementAt(j)).getKey();
				titolo=((ndoKeyElement)v.elementAt(j)).getTitle();
				occ=((ndoKeyElement)v.elementAt(j)).getCount();
				body=body+"  <td colspan="+occ+">"+titolo+"</td>\n";
			}
			// Only the first, topmost title line labels the trailing totals column.
			if(i==0){
				body=body+"  <td colspan="+2+">Totali</td>\n</tr>\n";
			}else{
				body=body+"  <td colspan="+2+"></td>\n</tr>\n";
			}
		}
		mdoc.newSection("TITOLI",body);
		
		// ##### ROW #####
		String xrow=mkRowBody();
		// ROW and TOTALI use the same template, so the totals line has the same layout as a data
		// row.
		String xtot=new String(xrow);
		mdoc.newSection("ROW",xrow);

		mdoc.newSection("TOTALI",xtot);
		mdoc.newSection("FINALETABELLA","</table>\n");
	}
	
	private String mkRowBody(){
		// The cell markers are the Hashtable keys that produceDocument passes to writeSostituisci.
		// #ROWKEY# receives the row description and #ROWTOTAL# receives the row sum.
		String body="<tr>\n  <td colspan=6>#ROWKEY#</td>";
		for(int i=0;i<ndoKey.size();i++){
			// makeMark skips index 0, so a column's marker is the same for every row.
			Vector curKey=(Vector)((Vector)ndoKey.elementAt(i)).clone();
			body=body+
				"  <td align='right'>"+makeMark(curKey)+"</td>\n";
		}
		body=body+"   <td align='right'>#ROWTOTAL#</td>\n";
		body=body+"</tr>";
		return body;
	}

	private String mkRowBodyFop(){
		String body="<fo:table-row>\n  "+
			"<fo:table-cell "+FO_TABLE_BORDER+">\n"+
			"    <fo:block "+FO_BLOCK_INDENT+
			">#ROWKEY#</fo:block>\n  </fo:table-cell>\n ";
		for(int i=0;i<ndoKey.size();i++){
			Vector curKey=(Vector)((Vector)ndoKey.elementAt(i)).clone();
			body=body+
				"  <fo:table-cell "+FO_TABLE_BORDER+">\n"+
				"    <fo:block "+FO_BLOCK_INDENT+
				" text-align='end'>"+makeMark(curKey)+
				"</fo:block>\n  </fo:table-cell>\n ";
		}
		body=body+
			"  <fo:table-cell "+FO_TABLE_BORDER+">\n"+
			"    <fo:block "+FO_BLOCK_INDENT+
			" text-align='end'>#ROWTOTAL#</fo:block>\n  </fo:table-cell>\n"+
			"</fo:table-row>\n";
		return body;
	}
	
	/**
	 * Shortens a title longer than max. If its first word is longer than max, it is cut to max. If
	 * the first word is shorter than min, the whole string is cut to max. Otherwise only the first
	 * word is kept. With min=5 and max=9, "Totale generale" gives "Totale", and "Le vendite
	 * annuali" gives "Le vendit".
	 */
	private String spezzaStringa(String s,int min, int max){
		if(s.length()<=max)
			return s;

		// A string of only whitespace longer than max has no tokens and yields an empty string.
		StringTokenizer st = new StringTokenizer(s);
		if(st.hasMoreTokens()){
			String s1 = st.nextToken();
			if(s1.length()> max){
				return s1.substring(0,max);
			}
			if(s1.length()< min){
				return s.substring(0,max);
			}else{
				return s1;
			}
		}else{
			return new String("");
		}
		
	}

	
	/* Produce la stringa FO che descrive il layout della singola pagine
	   di stampa (header e footer).
	 */
	private String mkPageLayoutFop(ndo_container ndoC,int mmlt){
		int mmlp=mmlt+20; // pagina (misure in mm)
		int mmap=210; // pagina
		if(mmlp<297){ // pagina
			if(mmlp>mmap){ // pagina
				mmlp=297; // pagina
			}else{
				mmlp=mmap;
				mmap=297; // pagina
			}
		}
		// The header table splits the page into a title cell of mmlp-60 mm and a 40 mm page-number
		// cell. The footer splits mmlp-20 mm into two equal halves. The flow opened at the end is
		// closed by the FINALE section.
		String body=
		"  <fo:layout-master-set>\n"+
		"    <fo:simple-page-master master-name='simple'\n"+
		"        page-height='"+mmap+"mm'  page-width='"+mmlp+"mm'\n"+ // pagina
		"        margin-top='10mm'    margin-bottom='10mm'\n"+
		"        margin-left='10mm'   margin-right='10mm'>\n"+ // pagina
		"      <fo:region-body margin-top='10mm' margin-bottom='10mm'/>\n"+
		"      <fo:region-before extent='10mm'/>\n"+
		"      <fo:region-after extent='10mm'/>\n"+
		"    </fo:simple-page-master>\n"+
		"  </fo:layout-master-set>\n"+
		"  <fo:page-sequence master-name='simple'>\n"+
		"    <fo:static-content flow-name='xsl-region-before'>\n"+
		"      <fo:table font-size='10pt' width='auto'>\n"+
		"        <fo:table-column column-width='"+(mmlp-60)+"mm'/>\n"+
		"        <fo:table-column column-width='"+(40)+"mm'/>\n"+
		"        <fo:table-body>\n"+
		"          <fo:table-row height='10pt'>\n"+
		"            <fo:table-cell text-align='start'>\n"+
		"              <fo:block "+FO_BLOCK_INDENT+"\n"+
		"                >"+ndoC.getHeadTitle()+"</fo:block>\n"+
		"            </fo:table-cell>\n"+
		"            <fo:table-cell text-align='end'>\n"+
		"              <fo:block "+FO_BLOCK_INDENT+"\n"+
		"                >Pag. <fo:page-number/></fo:block>\n"+
		"            </fo:table-cell>\n"+
		"          </fo:table-row>\n"+
		"        </fo:table-body>\n"+
		"      </fo:table>\n"+
		"    </fo:static-content>\n"+
		"    <fo:static-content flow-name='xsl-region-after'>\n"+
		"      <fo:table font-size='8pt' width='auto'>\n"+
		"        <fo:table-column column-width='"+((mmlp-20)/2)+"mm'/>\n"+
		"        <fo:table-column column-width='"+((mmlp-20)/2)+"mm'/>\n"+
		"        <fo:table-body>\n"+
		"          <fo:table-row height='10pt'>\n"+
		"            <fo:table-cell text-align='start'>\n"+
		"              <fo:block "+FO_BLOCK_INDENT+"\n"+
		"                >"+ndoC.getFootTitle()+"</fo:block>\n"+
		"            </fo:table-cell>\n"+
		"            <fo:table-cell text-align='end'>\n"+
		"              <fo:block "+FO_BLOCK_INDENT+"\n"+
		"                >elaborato del "+ndoC.getData()+"</fo:block>\n"+
		"            </fo:table-cell>\n"+
		"          </fo:table-row>\n"+
		"        </fo:table-body>\n"+
		"      </fo:table>\n"+
		"    </fo:static-content>\n"+
		"  <fo:flow flow-name='xsl-region-body'>\n";
		return body;
	}

	private String mkRowHeaderFop(Vector titoli){
		String body="<fo:table font-size='8pt' width='auto' "+
			"table-omit-header-at-break='false'>\n";
		// The first column is 60 mm for row labels, which is the 60 added in larghezzaTabella.
		body=body+"  <fo:table-column column-width='"+60+"mm' />\n ";

		if(titoli.size()>0){
			Vector ultimariga=(Vector)titoli.elementAt(titoli.size()-1);		
			// One 20 mm column per cell of the deepest title line, since that line has one cell
			// per data column.
			for(int i=0;i<ultimariga.size();i++){
				body=body+"  <fo:table-column column-width='"+
				cellaminfop+"mm' />\n ";
			}
		}
		
		// An extra column for the row totals.
		body=body+"  <fo:table-column column-width='"+cellaminfop+"mm' />\n ";

		body=body+"  <fo:table-header>\n";

		String key,titolo;
		int occ;
		for(int i=0;i<titoli.size();i++){
			Vector v=(Vector)titoli.elementAt(i);
			body=body+"    <fo:table-row  text-align='center'>\n"+
			"      <fo:table-cell><fo:block></fo:block></fo:table-cell>\n";
			for(int j=0;j<v.size();j++){
				key=((ndoKeyElement)v.elementAt(j)).getKey();
				titolo=((ndoKeyElement)v.elementAt(j)).getTitle();
				occ=((ndoKeyElement)v.elementAt(j)).getCount();

				// Only single-span titles are shortened, because a cell one column wide is only 20
				// mm.
				if(occ==1){
					titolo=spezzaStringa(titolo,5,9);
				}
			body=body+
			"      <fo:table-cell "+FO_TABLE_BORDER+
			" number-columns-spanned='"+occ+"'>"+
			" <fo:block "+FO_BLOCK_INDENT+">"+titolo+
			"</fo:block></fo:table-cell>\n ";
			}
			if(i==0){
				body=body+"      <fo:table-cell "+FO_TABLE_BORDER+">"+
				" <fo:block "+FO_BLOCK_INDENT+">Totali</fo:block></fo:table-cell>\n"+
				"</fo:table-row>\n ";
			}else{
				body=body+"      <fo:table-cell "+FO_TABLE_BORDER+">"+
				" <fo:block></fo:block></fo:table-cell>\n"+
				"</fo:table-row>\n"; 
			}
		}

		// The table body is left open; the FINALETABELLA section closes it after the rows are
		// written.
		body =body+"  </fo:table-header>\n  <fo:table-body>";

		return body;
	}

	private void produceFoLayout(mergeDocument mdoc,Vector titoli,int level){
		mdoc.newSection("TITOLI",mkRowHeaderFop(titoli));
		
		String xrow=mkRowBodyFop();
		String xtot=new String(xrow);
		mdoc.newSection("ROW",xrow);
		
		mdoc.newSection("TOTALI",xtot);
			
		mdoc.newSection("FINALETABELLA",
			"  </fo:table-body>\n</fo:table>\n");
	}

	private void produceDocument(ndo_container ndoCnt,int outType,int level)
	throws java.lang.Exception{
		// Column totals start at zero for every marker and for #ROWTOTAL#, which therefore
		// accumulates the grand total.
		Hashtable htcol=getTitleHashtable();
		mdoc.write("TITOLI");
		String curRowKey=null;
		String curRowDes=null;
		Hashtable htrow=null;
		
		int nr=ndoCnt.getRowCount();
		for(int r=0;r<nr;r++){
			curRowKey=(String)ndoCnt.getRowKey(r);
			curRowDes=ndoCnt.getRowDescription(r);
			// The key matrix is shared with getTitleHashtable, so row and total Hashtables have
			// the same markers.
			htrow = getHashtable(ndoCnt,curRowKey);
			htrow.put("#ROWKEY#",curRowDes);
			Enumeration e = htrow.keys();
			while (e.hasMoreElements()) {
				String chiave=(String)e.nextElement();
				// In FO output, zero cells are blanked and are not added to the column totals. In
				// HTML output, zeros are summed like any other value.
				if( (outType == FOP_TYPE) && 
				ndoCnt.isZeroValue(htrow.get(chiave))){
					htrow.put(chiave,new String(""));
				}else if(htcol.containsKey(chiave)){
					Object valore=htrow.get(chiave);
					Object sum=ndoCnt.incrementaValore(valore,htcol.get(chiave));
					htcol.put(chiave,sum);
				}
			}
			// Column totals are updated before this test, so a row skipped for a zero total still
			// contributes to the TOTALI line.
			if(!ndoCnt.isZeroValue(htrow.get("#ROWTOTAL#")))
				mdoc.writeSostituisci("ROW",htrow);
		}
		
		// The totals line uses the same template as the rows, with "Totali:" in the label cell.
		htcol.put("#ROWKEY#","Totali:");
		mdoc.writeSostituisci("TOTALI",htcol);
		
		mdoc.write("FINALETABELLA");
	}
	
	private Hashtable getHashtable(ndo_container ndoCnt,String rowKey) throws java.lang.Exception{
		Object sum=null;
		Hashtable ht=new Hashtable();
		for(int i=0;i<ndoKey.size();i++){
			Vector curKey=(Vector)((Vector)ndoKey.elementAt(i)).clone();
			// The slot at index 0 is replaced by the row key to address one cell. The clone keeps
			// ndoKey itself unchanged.
			curKey.setElementAt(rowKey,0);

			Object o=ndoCnt.get(curKey);
			// The first call receives null as the running sum, so the container's incrementaValore
			// must accept a null accumulator.
			sum=ndoCnt.incrementaValore(o,sum);
			String mark=makeMark(curKey);

			ht.put(mark,o);
		}
		ht.put("#ROWTOTAL#",sum);
		return ht;
	}
	
	/**
	 * The same zero Integer object is placed under every marker. produceDocument later replaces
	 * entries with new sums instead of changing them in place.
	 */
	private Hashtable getTitleHashtable() throws java.lang.Exception{
		Object sum=new Integer(0);
		Hashtable ht=new Hashtable();
		for(int i=0;i<ndoKey.size();i++){
			Vector curKey=(Vector)((Vector)ndoKey.elementAt(i)).clone();
			String mark=makeMark(curKey);
			ht.put(mark,sum);
		 }
		ht.put("#ROWTOTAL#",sum);
		return ht;
	}

	/**
	 * Joins elements 1 onward with "_" inside "#" marks. For example, ["r","A","x"] gives "#A_x#".
	 * A vector with only index 0 yields just "#".
	 */
	private String makeMark(Vector vk){
		String id="#";
		for(int j=1;j<vk.size();j++){
			id=id.concat(vk.elementAt(j).toString());
			if(j==vk.size()-1)
				id=id.concat("#");
			else
				id=id.concat("_");
		}
		return id;
	}
	
	/**
	 * Builds one title line per key column level j (from 1 on). Consecutive key rows with the same
	 * value at j and the same key prefix above it merge into one cell whose count is the run
	 * length.
	 */
	private Vector contaLivelli(ndo_container ndoCnt,int level){
		Vector res=new Vector();
		// The number of levels is read from the first key row, so ndoKey must not be empty and all
		// rows are assumed to have that length.
		int ncol=((Vector)ndoKey.elementAt(0)).size();
		String keyCur;
		String keyOld;
		List keyOldSup;
		List keySup;
		String tit;
		int conta;
		ndoKeyElement ke=null;
		for(int j=1;j<ncol;j++){
			keyOld="";
			keyOldSup=null;
			conta=0;
			Vector col=new Vector();
			Vector riga=new Vector();
			for(int i=0;i<ndoKey.size();i++){
				riga=(Vector)ndoKey.elementAt(i);
				keyCur=(String)riga.elementAt(j);
				// subList is a view of the prefix; equals compares its elements with the previous
				// run's prefix.
				keySup=riga.subList(0,j);
				// A new cell starts when the value or any higher level changes. For rows [r,A,x],
				// [r,A,y] and [r,B,x], level 1 gives A(2) and B(1), and level 2 gives x(1), y(1)
				// and x(1).
				if(
					(!keySup.equals(keyOldSup))||
					(keyCur.compareTo(keyOld)!=0)){
					keyOld=keyCur;
					keyOldSup=keySup;
					conta=1;

					// calcola la key di riferimento
					Vector keyTitle=new Vector();
					for(int k=0;k<j;k++){
						keyTitle.addElement(riga.elementAt(k));
					}
					keyTitle.addElement(keyCur);

					ke=new ndoKeyElement();
					ke.putKey(keyCur);
					ke.putVal(conta);
					// The title is looked up by the full key prefix up to this level, including
					// element 0 of the run's first row.
					tit=ndoCnt.getTitle(keyTitle);
					ke.putTitle(tit);
					col.addElement(ke);
				}else{
					conta++;
					ke.putVal(conta);
				}
			}
			res.addElement(col);
		}
		return res;
	}
	
	/**
	 * Removes key rows whose section (index 1) is not in vSec. A null vSec leaves ndoKey
	 * unchanged, and an empty vSec marks nothing and so also removes nothing.
	 */
	private void mantieniSezioni(Vector vSec){
		if(vSec==null)return;
		Hashtable cancellami=new Hashtable();
		for(int i=0;i<vSec.size();i++){
			for(int j=0;j<ndoKey.size();j++){
				Vector riga=(Vector)ndoKey.elementAt(j);
				// Marking "0" overwrites an earlier "1", so a row that matches any requested
				// section is kept.
				if(((String)riga.elementAt(1)).equals((String)vSec.elementAt(i))){
					cancellami.put(riga,"0"); // consideriamola presente, ma non cancellabile (false)
				}else if(cancellami.get(riga)==null){
					cancellami.put(riga,"1"); // consideriamola cancellabile (true)
				}
			}
		}
		
		/* cancella record per sezioni non richieste */
		Enumeration sez=cancellami.keys();
		// Removal happens after the marking pass, so ndoKey is not changed while it is being
		// scanned.
		while (sez.hasMoreElements()) {
			Vector altro = (Vector)sez.nextElement();
			if(((String)cancellami.get(altro)).compareTo("1")==0){
				ndoKey.remove(altro);
			}
		}
	}
}
