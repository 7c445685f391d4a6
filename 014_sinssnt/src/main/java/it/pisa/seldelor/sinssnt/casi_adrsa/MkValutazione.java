/*
 * Builds a Valutazione from a Hashtable of assessment data. The constructor stores the location
 * code and the time marker, then setValori fills the object, which getObj hands out. Only location
 * 1 is filled in. For it, each section (daily life, autonomy, mobility, cognitive, behavioural and
 * mood disorders, clinical and nursing sheets) comes from its own Mk builder working on the same
 * Hashtable. The single-value fields are copied straight from named keys. If a builder fails, the
 * constructor throws, so no instance is returned.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.sinssnt.rt_ad.model.Valutazione;

import java.util.Hashtable;


public class MkValutazione {

	private Valutazione valut = null;
	
	private EveUtils utl = new EveUtils();
	
	private int ubicazione = 0;
	
	private Object valFld = null;
	
	/**
	 * 0 gives tipo valutazione "1"; any other value gives "2".
	 */
	int tempoT = 0;
	
	/**
	 * Costruttore
	 * @param h_d - Hashtable con i dati della valutazione
	 * @throws Exception
	 */
	public MkValutazione( Hashtable h_d, int ubic, int tmpT ) throws Exception {
		super();
		
		// Must be set before setValori runs, because its switch reads this field.
		ubicazione = ubic;
		
		tempoT = tmpT;
		
		utl.setUbicazione( ubic );
		
		valut = new Valutazione();
		
		setValori( h_d );
	}
	
	/**
	 * restituisce l'oggetto valutazione
	 * @return Valutazione valutazione
	 */
	public Valutazione getObj() {
		return (valut);	
	}
	
	/**
	 * setta i valori nell'oggetto
	 * @param h_d Hashtable con i dati
	 */
	public void setValori(Hashtable h_d) throws Exception {
		// Any location other than 1 leaves valut as freshly created, with no field set.
		switch ( ubicazione ) {
			case 1: // Toscana
				setValori_Tosc( h_d );
				break;
		}
	}
	
	private void setValori_Tosc( Hashtable h_d ) throws Exception {
		// All section builders are created before any field is set on valut, so an exception from
		// one of them leaves valut untouched and propagates.
		try {
			
			MkQuotidianita quoti = new MkQuotidianita( h_d, ubicazione );
			
			MkAutonomia auton = new MkAutonomia( h_d, ubicazione );
			
			MkMobilita mobil = new MkMobilita( h_d, ubicazione );
			
			MkDisturbiCognitivi distCogn = new MkDisturbiCognitivi( h_d, ubicazione );
			
			MkDisturbiComportamentali distComp = new MkDisturbiComportamentali( h_d, ubicazione );
			
			MkDisturbiUmore distUmo = new MkDisturbiUmore( h_d, ubicazione );
			
			MkSchedaClinica skCli = new MkSchedaClinica( h_d, ubicazione );
			
			MkSchedaInfermieristica skInf = new MkSchedaInfermieristica( h_d, ubicazione );
			
			// Each optional key is copied only when utl.isOkValue accepts it; otherwise the setter
			// is skipped.
			valFld = h_d.get("pr_data_verbale_uvm" );
			if ( utl.isOkValue( valFld) ){
				valut.setDataValutazione( utl.formDtFlux( valFld ) );
			}
			// For example, tempoT 0 gives "1" and tempoT 3 gives "2".
			valut.setTipoValutazione( (( tempoT == 0 ) ? "1" : "2" ) );
			
			valFld = h_d.get("patol_prev" );
			if ( utl.isOkValue( valFld ) ){
				valut.setPatologiaPrevalente( valFld.toString() );
			}
			
			valFld = h_d.get("patol_conc" );
			if ( utl.isOkValue( valFld ) ){
				valut.setPatologiaConcomitante( valFld.toString() );
			}
			
			valut.setQuotidianita( quoti.getObj() );
			
			valut.setAutonomia( auton.getObj() );
			
			valut.setMobilita( mobil.getObj() );
			
			valut.setDisturbiCognitivi( distCogn.getObj() );
			
			valut.setDisturbiComportamentali( distComp.getObj() );
			
			valut.setDisturbiUmore( distUmo.getObj() );
			
			valFld = h_d.get("liv_isogravita" );
			if ( utl.isOkValue( valFld ) ){
				valut.setLivelloIsogravitaBisogno( valFld.toString() );
			}
			
			valFld = h_d.get("rete_totale" );
			if ( utl.isOkValue( valFld ) ){
				valut.setSupportoSociale( valFld.toString() );
			}
			
			valFld = h_d.get("cbi_punt" );
			if ( utl.isOkValue( valFld ) ){
				valut.setCBIPunteggio( valFld.toString() );
			}
			
			valut.setSchedaClinica( skCli.getObj() );
			
			valut.setSchedaInfermieristica( skInf.getObj() );
			
		}
		catch ( Exception e ) {
			// The exception is logged and rethrown, so the constructor fails too.
			System.out.println( "==== MkValutazione.setValori_Tosc(): eccezione=["+ e +"] =====" );
			throw e;
		}
	}
	
}
