/*
 * Collects one record's values: four strings, six nested objects, three more strings, and two
 * nested objects, SchedaClinica and SchedaInfermieristica. Each field has a plain getter and
 * setter. Strings are kept as given and nested objects by reference, so a getter returns the same
 * object that was set, and anything unset reads as null.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Valutazione {

	/**
	 * This is a String, not a date type. No format is enforced, and sorting or comparing by this
	 * field works on the text.
	 */
	private String dataValutazione;
	private String tipoValutazione;
	private String patologiaPrevalente;
	private String patologiaConcomitante;
	/**
	 * This and the next five fields are nested objects. The class creates none of them, so each
	 * stays null until set.
	 */
	private Quotidianita quotidianita;
	private Autonomia autonomia;
	private Mobilita mobilita;
	private DisturbiCognitivi disturbiCognitivi;
	private DisturbiComportamentali disturbiComportamentali;
	private DisturbiUmore disturbiUmore;
	private String livelloIsogravitaBisogno;
	private String supportoSociale;
	/**
	 * Held as text, so no numeric parsing or range check happens here. getCBIPunteggio yields the
	 * bean property CBIPunteggio, because its first two letters are capitals.
	 */
	private String CBIPunteggio;
	private SchedaClinica schedaClinica;
	/**
	 * The SchedaInfermieristica class shown in this package, itself a holder of eight nested
	 * sections, is stored by reference.
	 */
	private SchedaInfermieristica schedaInfermieristica;

	public String getDataValutazione() {
		return dataValutazione;
	}
	public void setDataValutazione(String dataValutazione) {
		this.dataValutazione = dataValutazione;
	}
	public String getTipoValutazione() {
		return tipoValutazione;
	}
	public void setTipoValutazione(String tipoValutazione) {
		this.tipoValutazione = tipoValutazione;
	}
	public String getPatologiaPrevalente() {
		return patologiaPrevalente;
	}
	public void setPatologiaPrevalente(String patologiaPrevalente) {
		this.patologiaPrevalente = patologiaPrevalente;
	}
	public String getPatologiaConcomitante() {
		return patologiaConcomitante;
	}
	public void setPatologiaConcomitante(String patologiaConcomitante) {
		this.patologiaConcomitante = patologiaConcomitante;
	}
	public Quotidianita getQuotidianita() {
		return quotidianita;
	}
	public void setQuotidianita(Quotidianita quotidianita) {
		this.quotidianita = quotidianita;
	}
	public Autonomia getAutonomia() {
		return autonomia;
	}
	public void setAutonomia(Autonomia autonomia) {
		this.autonomia = autonomia;
	}
	public Mobilita getMobilita() {
		return mobilita;
	}
	public void setMobilita(Mobilita mobilita) {
		this.mobilita = mobilita;
	}
	public DisturbiCognitivi getDisturbiCognitivi() {
		return disturbiCognitivi;
	}
	public void setDisturbiCognitivi(DisturbiCognitivi disturbiCognitivi) {
		this.disturbiCognitivi = disturbiCognitivi;
	}
	public DisturbiComportamentali getDisturbiComportamentali() {
		return disturbiComportamentali;
	}
	public void setDisturbiComportamentali(DisturbiComportamentali disturbiComportamentali) {
		this.disturbiComportamentali = disturbiComportamentali;
	}
	public DisturbiUmore getDisturbiUmore() {
		return disturbiUmore;
	}
	public void setDisturbiUmore(DisturbiUmore disturbiUmore) {
		this.disturbiUmore = disturbiUmore;
	}
	public String getLivelloIsogravitaBisogno() {
		return livelloIsogravitaBisogno;
	}
	public void setLivelloIsogravitaBisogno(String livelloIsogravitaBisogno) {
		this.livelloIsogravitaBisogno = livelloIsogravitaBisogno;
	}
	public String getSupportoSociale() {
		return supportoSociale;
	}
	public void setSupportoSociale(String supportoSociale) {
		this.supportoSociale = supportoSociale;
	}
	public String getCBIPunteggio() {
		return CBIPunteggio;
	}
	public void setCBIPunteggio(String CBIPunteggio) {
		this.CBIPunteggio = CBIPunteggio;
	}
	public SchedaClinica getSchedaClinica() {
		return schedaClinica;
	}
	public void setSchedaClinica(SchedaClinica schedaClinica) {
		this.schedaClinica = schedaClinica;
	}
	public SchedaInfermieristica getSchedaInfermieristica() {
		return schedaInfermieristica;
	}
	public void setSchedaInfermieristica(SchedaInfermieristica schedaInfermieristica) {
		this.schedaInfermieristica = schedaInfermieristica;
	}
}
