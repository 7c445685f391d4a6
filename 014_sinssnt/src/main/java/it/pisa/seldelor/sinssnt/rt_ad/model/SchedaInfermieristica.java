/*
 * Groups eight nested section objects under one record, one field each, with plain getter and
 * setter pairs. Only references are stored, so a getter returns the same object that was set and
 * changes made through it are seen here. A section object set on two records is shared by both.
 * Sections never set read as null, so code walking the record must check each one.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class SchedaInfermieristica {

	private PianificazioneAssistenziale pianificazioneAssistenziale;
	/**
	 * Its class, shown in this package, holds twenty string fields, the last one bisognoRilevato.
	 */
	private SupportoProcDiagnosticoTerapeutico supportoProcDiagnosticoTerapeutico;
	private MantIgieneCorp mantIgieneCorp;
	private MantAdeguataRespirazione mantAdeguataRespirazione;
	private CureProcessiEliminatori cureProcessiEliminatori;
	private MantAdeguataAlimentazione mantAdeguataAlimentazione;
	/**
	 * Its class holds six string fields, also ending with bisognoRilevato.
	 */
	private SostAdeguataMobilita sostAdeguataMobilita;
	private EducazTerapeutica educazTerapeutica;

	public PianificazioneAssistenziale getPianificazioneAssistenziale() {
		return pianificazioneAssistenziale;
	}
	/**
	 * There is no null check or copy here; passing null clears the section.
	 */
	public void setPianificazioneAssistenziale(PianificazioneAssistenziale pianificazioneAssistenziale) {
		this.pianificazioneAssistenziale = pianificazioneAssistenziale;
	}
	public SupportoProcDiagnosticoTerapeutico getSupportoProcDiagnosticoTerapeutico() {
		return supportoProcDiagnosticoTerapeutico;
	}
	public void setSupportoProcDiagnosticoTerapeutico(SupportoProcDiagnosticoTerapeutico supportoProcDiagnosticoTerapeutico) {
		this.supportoProcDiagnosticoTerapeutico = supportoProcDiagnosticoTerapeutico;
	}
	public MantIgieneCorp getMantIgieneCorp() {
		return mantIgieneCorp;
	}
	public void setMantIgieneCorp(MantIgieneCorp mantIgieneCorp) {
		this.mantIgieneCorp = mantIgieneCorp;
	}
	public MantAdeguataRespirazione getMantAdeguataRespirazione() {
		return mantAdeguataRespirazione;
	}
	public void setMantAdeguataRespirazione(MantAdeguataRespirazione mantAdeguataRespirazione) {
		this.mantAdeguataRespirazione = mantAdeguataRespirazione;
	}
	public CureProcessiEliminatori getCureProcessiEliminatori() {
		return cureProcessiEliminatori;
	}
	public void setCureProcessiEliminatori(CureProcessiEliminatori cureProcessiEliminatori) {
		this.cureProcessiEliminatori = cureProcessiEliminatori;
	}
	public MantAdeguataAlimentazione getMantAdeguataAlimentazione() {
		return mantAdeguataAlimentazione;
	}
	public void setMantAdeguataAlimentazione(MantAdeguataAlimentazione mantAdeguataAlimentazione) {
		this.mantAdeguataAlimentazione = mantAdeguataAlimentazione;
	}
	public SostAdeguataMobilita getSostAdeguataMobilita() {
		return sostAdeguataMobilita;
	}
	public void setSostAdeguataMobilita(SostAdeguataMobilita sostAdeguataMobilita) {
		this.sostAdeguataMobilita = sostAdeguataMobilita;
	}
	public EducazTerapeutica getEducazTerapeutica() {
		return educazTerapeutica;
	}
	public void setEducazTerapeutica(EducazTerapeutica educazTerapeutica) {
		this.educazTerapeutica = educazTerapeutica;
	}
}
