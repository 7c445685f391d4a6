/*
 * Builds a mergeDocument for a tabular HTML report as a fixed sequence of named sections: page
 * opening, a #MSG# slot, a title row and a template data row built from the ReportContainer's
 * columns, table close, a spacer and page closing. HEADER, TOTPAR and TOTFIN are registered empty.
 * Columns are read by index from 0 to getColumnNumber()-1.
 */
package it.pisa.seldelor.report;

import it.pisa.seldelor.merge.mergeDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportHtmlLayout {
	
	private static final Log LOG=LogFactory.getLog(ReportHtmlLayout.class);
	/**
	 * Any exception while building is logged and swallowed, so the caller gets a document holding
	 * only the sections added before the failure.
	 */
	public mergeDocument getMergeDocument(ReportContainer cnt,int nTipoMerge)throws Exception{
		mergeDocument mdoc=new mergeDocument(nTipoMerge);
		try{
			mdoc.newSection("LAYOUT",mkINIZIOSection());
			mdoc.newSection("HEADER","");
			mdoc.newSection("MSG",mkMSGHtml());
			mdoc.newSection("TITOLI",mkTITOLIHtml(cnt));
			mdoc.newSection("ROW",getROWHtmlTableRow(cnt));
			mdoc.newSection("TOTPAR","");
			mdoc.newSection("TOTFIN","");
			mdoc.newSection("ENDTAB",mkENDTABSection());
			mdoc.newSection("BREAK",mkBREAKSection());
			mdoc.newSection("FINALE",mkFINALESection());
	
		}catch(Exception ex){
			LOG.error(new StringBuffer("ReportHtmlLayout.getMergeDocument(): ").append(ex).toString());
			ex.printStackTrace();
		}
		return mdoc;	

	}

	private String mkMSGHtml(){
		return "<br><br>#MSG#<br>\n";
	}
	

	private String mkTITOLIHtml(ReportContainer cnt){
		int nc=cnt.getColumnNumber();
      	// The table opened here stays open; the ENDTAB section closes it.
      	String s="\n   <table border=1>\n      <tr align='left'>\n";		
       	for(int k=0;k<nc;k++){
			s=new StringBuffer(s).append("\n<!-- ").append(k).append("/").append(nc).append(" -->\n").
				append("          <td nowrap>").append(cnt.getColumn(k).getTitolo()).append("          </td>\n").toString();
		}		
		s=new StringBuffer(s).append("        </tr>\n").toString();
		return s;
	}

	private String getROWHtmlTableRow(ReportContainer cnt){
		String s="";
		int nc=cnt.getColumnNumber();
		for(int k=0;k<nc;k++){
			// Each cell holds the column name between hashes, e.g. a column named cod gives #cod#;
			// with zero columns the row is an empty tr.
			s=new StringBuffer(s).append("          <td colspan=1 nowrap>#").append(cnt.getColumn(k).getNome()).append("#</td>\n").toString();
		}
		return new StringBuffer("        <tr>\n").append(s).append("        </tr>\n").toString();
	}
	private String mkENDTABSection(){
        return "</table>\n";
    }


    private String mkBREAKSection() {
        return "<br><br><br> <!-- DISTANZIATORE -->\n";
    }


    private String mkFINALESection(){
        return "</body></html>\n";
    }

	private  String mkINIZIOSection(){
		return "<html><head></head><body>\n";
	}

}
