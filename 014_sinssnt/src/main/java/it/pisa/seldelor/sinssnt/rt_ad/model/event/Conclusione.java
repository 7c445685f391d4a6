/*
 * Conclusion event. It adds an end-of-care date and a reason to the shared ADEvent fields, and
 * both are free Strings that are neither parsed nor checked here.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model.event;

public class Conclusione extends ADEvent {

	private String dataConclusioneAssistenza;
	private String motivoConclusione;

	public String getDataConclusioneAssistenza() {
		return dataConclusioneAssistenza;
	}
	public void setDataConclusioneAssistenza(String dataConclusioneAssistenza) {
		this.dataConclusioneAssistenza = dataConclusioneAssistenza;
	}
	public String getMotivoConclusione() {
		return motivoConclusione;
	}
	public void setMotivoConclusione(String motivoConclusione) {
		this.motivoConclusione = motivoConclusione;
	}
}
