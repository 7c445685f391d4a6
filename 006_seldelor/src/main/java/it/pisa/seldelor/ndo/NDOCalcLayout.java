/*
 * Builds an HTML report template as a sequence of named sections in a mergeDocument, shaped by an
 * NDOContainer's header, creation date, column tree and extra columns. mergeInitialize is the
 * entry point: it records visibility flags in instance fields that every builder reads, then emits
 * the sections. The column header is built by walking the column tree depth-first and appending
 * cells to one string per header row. Each header row is then prefixed with a left title block.
 * The body gets a single template row of #TITLE#, #V…# and #RTOT# markers.
 */
package it.pisa.seldelor.ndo;

import it.pisa.seldelor.merge.mergeDocument;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDOCalcLayout extends it.pisa.seldelor.ndo.NDOLayoutInterface {
	private static final Log LOG = LogFactory
	.getLog(NDOCalcLayout.class);

	/**
	 * Read by the column counts, the leaf index and the header walk; when true, every non-leaf
	 * header node adds one blank cell per deeper row.
	 */
	private boolean sumcolvisible =false ;
	private boolean sumrowvisible =false ;
	/**
	 * When true, the header gains a trailing total column and the template row gains its #RTOT#
	 * cell.
	 */
	private boolean sumtotcolvisible =false ;
	private boolean sumtotrowvisible =false ;
	/**
	 * When true, one cell per extra column is inserted after the left title block, both in the
	 * header and in the template row.
	 */
	private boolean allcolextravisible =false ;


	private final int CELLA = 1;

	/**
	 * Flags are stored before any section is built because the builders read them. Sections are
	 * created in output order. Any exception is logged and rethrown to the caller.
	 */
	void mergeInitialize( mergeDocument mdoc, NDOContainer cnt, int rowlevel, int collevel, boolean psumrowvisible, boolean psumcolvisible, boolean psumtotrowvisible, boolean psumtotcolvisible, boolean prallextracolvisible ) throws Exception {
		try{
			this.setAllColExtraVisible( prallextracolvisible );
			this.setSumRowVisible( psumrowvisible);
			this.setSumColumnVisible( psumcolvisible );
			this.setSumTotRowVisible( psumtotrowvisible );
			this.setSumTotColumnVisible( psumtotcolvisible );

			mdoc.newSection("LAYOUT", mkLAYOUTHtml( cnt  ));
			mdoc.newSection("PAGESEQ", "");
			mdoc.newSection("MSG",	mkMSGHtml( cnt ));
			mdoc.newSection("TITOLI", mkTITOLIHtml( cnt, rowlevel, collevel));
			// Adds its own ROW, TOT and TOTGEN sections here, so they fall between the header
			// table rows and ENDTAB.
			mkROWHtml( mdoc, cnt, rowlevel, collevel );
			mdoc.newSection("ENDTAB", mkENDTABSection());
			mdoc.newSection("BREAK", mkBREAKSection());

			mdoc.newSection("FINALE", "");

			mdoc.newSection("ENDDOC", mkFINALESection());



		}
		catch( Exception ex ){
			LOG.error( "NDOHtmlLayout.mergeInitialize(): "+ex );
			ex.printStackTrace();
			throw ex;
		}


	}//mergeInitialize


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
		String retval = "";
		retval +=  "<br><br>#MSG#<br>\n";
		return retval;
	}

	private String mkFINALESection() {
		String retval = "";
		retval += "</body></html>\n";
		return retval;
	}

	private String mkENDTABSection() {
		String retval = "";
		retval = "</table>\n";
		return retval;
	}

	private String mkBREAKSection() {
		String retval = "";
		retval = "<br><br><br> <!-- DISTANZIATORE -->\n";
		return retval;
	}

	/**
	 * Opens the html and body elements closed by the ENDDOC section, then adds paragraphs with the
	 * container header and its creation date.
	 */
	private String mkLAYOUTHtml( NDOContainer cnt) {
		String retval = "";
		retval += "<HTML><head></head><body>\n"
		+ "<P>" + cnt.getHeader() + "</P>\n"
		+ "<P>" + "elaborato del "+cnt.getCreationDate() + "</P>\n";
		return retval;
	}

	private String mkTITOLIHtml(NDOContainer cnt , int rowlevel, int collevel 	) {
		cnt.getColumnCount(collevel,sumcolvisible);

		String t = "";
		int col = 1;
		String retval = "";
		retval = "\n   <table border=1>";

		Vector rows= new Vector();
		int massimo =rowlevel;
		if(collevel>massimo) massimo=collevel;
		// Header rows run from index 0 to max(rowlevel, collevel), so rows.set and rows.get below
		// stay in range. For example, rowlevel 1 and collevel 2 give three rows.
		for(int tt=0;tt<=massimo;tt++) rows.add(tt ,"");

		NDOTreeNode r  = cnt.getColTreeNode();
		// Each top-level column node starts at depth 0 and appends its cells, and its descendants'
		// cells, to the shared rows vector.
		for(int tt=0;tt<r.getTreeNodeSize();tt++)
			mkTITOLIHtmlTableRow(rows,r.getTreeNode(tt),0,rowlevel,collevel,cnt);

		t="Totali";
		for(col=0;col<rows.size();col++) {
			retval+="\n<!-- "+ col+"/" +rows.size() +" -->\n"
			+ "      <tr align='left'>\n"
			+getTITOLIHtmlTableCellTitoli(cnt.getGroupTitle(col),col,rowlevel,collevel,cnt)
			+(String)rows.get(col);
			if(sumtotcolvisible) retval+="\n"+getTITOLIHtmlTableCellTotal1(t,col,rowlevel,collevel);
			retval+="        </tr>\n";
			// The "Totali" text goes only on the first header row; later rows get an empty total
			// cell so the column stays one cell wide.
			t="";
		}

		return retval;

	}

	/**
	 * creazione Vector contenente ogni riga di titoli
	 */
	private void mkTITOLIHtmlTableRow(Vector rows,NDOTreeNode tree, int rowlevel,int searchrowlevel,int collevel,NDOContainer cnt ){
		String t ="";
		NDOTreeNode son;
		String appo = "" ;
		int nc = 1;

		if(tree==null) return;
		if(rowlevel>=rows.size()) return ;

		int massimo =searchrowlevel;
		if(collevel>massimo) massimo=collevel;
		nc=1;
		// The span comes from the node's count at level collevel-depth+1 and is floored at 1, so a
		// node counting zero still takes one cell.
		if(collevel-rowlevel+1>=0) nc= tree.getCount((collevel-rowlevel+1),	sumcolvisible);
		if(nc<=0) nc=1;

		t ="";
		if(rowlevel<=collevel) t=tree.getValue();
		appo += this.getTITOLIHtmlTableCell(nc,  t );

		rows.set(rowlevel,((String)rows.get(rowlevel))+appo);

		// Recursion stops at depth collevel, so nodes below that level never reach the header.
		if(rowlevel<collevel) {
			int k= tree.getTreeNodeSize();
			for(int i=0;i<k;i++){
				son= tree.getTreeNode(i);
				mkTITOLIHtmlTableRow(rows,son,rowlevel+1,searchrowlevel,collevel, cnt);
			}
			// After the children, each row below this node's row gets one blank cell, which lines
			// up with the subtotal column under this node. For a depth-0 node with three rows,
			// rows 1 and 2 each get one.
			if(sumcolvisible)
			for(int j=rowlevel+1;j<rows.size();j++)
				rows.set(j,(String)rows.get(j)+this.getTITOLIHtmlTableCellTotal(""));
		}
		else return;

	}//mkTITOLIHTMLTableRow


	private String getTITOLIHtmlTableCellTitoli(String titolo,int rowlevel,int searchrowlevel,int collevel,NDOContainer cnt) {
		String retval="";
		String prima="";
		String dopo= "";
		String qstab = "          <td colspan=";
		int nc = 1;
		String extra= "";
		int massimo =searchrowlevel;
		if(collevel>massimo) massimo=collevel;

		// The leading blank cell spans min(row index, rowlevel) and is left out on row 0 or when
		// rowlevel is 0.
		if((rowlevel!=0)&&(searchrowlevel!=0)) {
			if(rowlevel<searchrowlevel) 	prima+=qstab+(rowlevel*nc)+"></td>\n";
			else prima+=qstab+(searchrowlevel*nc)+"></td>\n";
		}

		if(this.allcolextravisible ==true)	{
			for(int i=0;i<cnt.getExtraVector().size();i++) {
				// Extra column titles appear only on the header row whose index equals collevel;
				// other rows get empty cells of the same width.
				if(rowlevel==collevel) extra+="      <td colspan="+(((NDOExtraColumn) cnt.getExtraVector().elementAt(i)).getWidth()*nc)+ ">"+((NDOExtraColumn) cnt.getExtraVector().elementAt(i)).getTitle()+"</td>\n";
				else extra+="      <td colspan="+(((NDOExtraColumn) cnt.getExtraVector().elementAt(i)).getWidth()*nc)+ "></td>\n";

			}
		}


		// The title cell spans rowlevel-row+1, floored at 1, so the left block stays rowlevel+1
		// wide. With rowlevel 2: row 0 spans 3; row 1 is 1+2; row 2 is 2+1; row 3 is 2+1 and
		// empty.
		nc=  1;
		if((searchrowlevel-(rowlevel)+1)>0)
			nc=searchrowlevel-(rowlevel)+1;
		dopo+=qstab+nc+ ">";
		if(rowlevel<=searchrowlevel) dopo+=titolo;

		dopo+="</td>\n";

		retval=prima+dopo+extra;

		return retval;

	}//getTITOLIHtmlTableCellTitoli




	private String getTITOLIHtmlTableExtraCell(NDOExtraColumn extc,int collevel,int searchrowlevel) {
		String titolo = "";
		if(collevel==searchrowlevel-1)
			return "          <td colspan='"+1+"'>"+extc.getTitle()+"</td>\n";
		else return "";
	}


	private String getTITOLIHtmlTableCell(int nc,String titolo) {
		String retval="";
		retval = "        <td colspan="+(nc*1)+">"+titolo+"</td>\n";
		return retval;
	}

	private String getTITOLIHtmlTableCellTotal(String titolo) {
		String retval="";
		retval = "        <td colspan="+1+">"+titolo+"</td>\n";
		return retval;
	}

	/**
	 * Only the text shapes the cell; the level arguments do not change the output.
	 */
	private String getTITOLIHtmlTableCellTotal1(String titolo,int collevel,int rowlevel,int searchrowlevel) {
		String appo ="";
		int massimo =rowlevel;
		if(searchrowlevel>massimo) massimo=searchrowlevel;
		String retval="";

		retval = "         <td colspan="+1+">"+titolo+"</td>\n";
		return retval;
	}





	private void mkROWHtml(mergeDocument mdoc,NDOContainer cnt ,  int rowlevel, int collevel	)   {
		int i ;

		// The same count sizes the data cells of the template row.
		int nc = cnt.getColumnCount(collevel, sumcolvisible);

		// With rowlevel 2 this emits ROW0, TOT0, ROW1, TOT1, ROW2, TOT2 and then TOTGEN. Only ROW2
		// carries markup; the other sections are empty.
		for( i = 0; i<=rowlevel; i++ ) {
			if( i != rowlevel )
			mdoc.newSection("ROW" + i, "");
			else
			mdoc.newSection("ROW" + i, this.getROWHtmlTableRow( cnt, i, rowlevel, collevel, nc));

			mdoc.newSection("TOT" + i, "");
		}
		mdoc.newSection("TOTGEN", "");

	}//mkROWHtml

	private String getROWHtmlTableRow( NDOContainer cnt, int rowlevel, int searchrowlevel, int collevel  , int nc) {
		String retval = "";
		String appoextra = "";
		String prima="";
		String dopo="";
		String spazio = "          <td colspan=";

		// The left block has rowlevel+1 cells, #TITLE0# to #TITLE(rowlevel-1)# followed by
		// #TITLE#, which matches the header's left block width.
		for(int j=0;j<rowlevel;j++){
			prima+=  spazio+ 1 + ">#TITLE" + j + "#</td>\n";
		}

		dopo += spazio+1+ ">#TITLE#</td>\n";


		String interno="";
		Vector v = new Vector();
		// Fills v with the column indices used in the #V…# markers, in display order.
		cnt.getColTreeNode( ).getLeafIndex( v, collevel, sumcolvisible );
		if(this.allcolextravisible==true)
			for( int col = 0; col < cnt.getExtraColumnCount(); col++ ) {
			String marca ="";
			if(rowlevel==searchrowlevel) marca =((NDOExtraColumn) cnt.getExtraVector().elementAt(col)).getMergeMark();
			appoextra+="         <td colspan='"+(((NDOExtraColumn) cnt.getExtraVector().elementAt(col)).getWidth()*1)+"'>"+marca+"</td>\n";
			}
		// the row-total column is the last one and is dropped when totals are hidden
		int ncold = nc;
		if(!sumtotcolvisible) nc--;
		// With nc 4 and totals shown, the row has #V v0# to #V v3# and then #RTOT#. With totals
		// hidden it has only the four #V# cells. In both cases v must hold at least nc entries.
		for( int col = 0; col <= nc; col++ ) {
			interno += "          <td colspan=1>";
			// mkROWHtml passes equal levels, so the template row it builds carries the markers in
			// its data cells.
			if(rowlevel==searchrowlevel) {
				if (col==ncold) interno+= "#RTOT#";
				else interno += "#V" + v.get(col) + "#";
			}
			interno += "</td>\n";
		}

		retval = "        <tr>\n" + prima + dopo+appoextra+interno + "        </tr>\n";

		return retval;
	}//getROWHtmlTableRow




	private String getROWHtmlTableRowTotal( NDOContainer cnt, int rowlevel, int searchrowlevel, int collevel  , int nc) {
		String retval = "";
		String appoextra = "";
		String prima="";
		String dopo="";
		String spazio = "          <td colspan=";

		if(rowlevel !=0) prima+=  spazio+ rowlevel*1 + " ></td>\n";

		dopo += spazio+((searchrowlevel-rowlevel+1)*1)+ " >#TITLE#</td>\n";

		if(this.allcolextravisible==true)
			for( int col = 0; col < cnt.getExtraColumnCount(); col++ ) {
			String marca ="";
			if(rowlevel==searchrowlevel) marca =((NDOExtraColumn) cnt.getExtraVector().elementAt(col)).getMergeMark();
			appoextra+="         <td colspan='"+(((NDOExtraColumn) cnt.getExtraVector().elementAt(col)).getWidth()*1)+"'>"+marca+"</td>\n";
			}

		String interno="";
		Vector v = new Vector();
		cnt.getColTreeNode( ).getLeafIndex( v, collevel, sumcolvisible );
		int ncold = nc;
		if(!sumtotcolvisible) nc--;
		for( int col = 0; col <= nc; col++ ) {
			interno += "          <td colspan=1>";
			if(col==ncold) interno+= "#RTOT#";
			else interno += "#V" + v.get(col) + "#";
			interno += "</td>\n";
		}

		retval = "        <tr>\n" + prima + dopo+appoextra+interno + "        </tr>\n";

		return retval;
	}//getROWHtmlTableRowTotal








}//class NDOCalcLayout
