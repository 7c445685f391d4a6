/*
 * Plain holder grouping two data blocks, DatiMinimiAssistito and DatiCompletiAssistito, with two
 * string fields; setters store values as given and nothing is validated.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Assistito 
{
	/**
	 * Both this block and datiCompleti carry their own codiceAssistito, and nothing here keeps the
	 * two in step.
	 */
	private DatiMinimiAssistito datiMinimi;
	private String codiceIstituzioneTEAM;
	private String titoloStudio; 
	private DatiCompletiAssistito datiCompleti;
	
	public DatiMinimiAssistito getDatiMinimi() {
		return datiMinimi;
	}
	public void setDatiMinimi(DatiMinimiAssistito datiMinimi) {
		this.datiMinimi = datiMinimi;
	}
	public String getCodiceIstituzioneTEAM() {
		return codiceIstituzioneTEAM;
	}
	public void setCodiceIstituzioneTEAM(String codiceIstituzioneTEAM) {
		this.codiceIstituzioneTEAM = codiceIstituzioneTEAM;
	}
	public String getTitoloStudio() {
		return titoloStudio;
	}
	public void setTitoloStudio(String titoloStudio) {
		this.titoloStudio = titoloStudio;
	}
	public DatiCompletiAssistito getDatiCompleti() {
		return datiCompleti;
	}
	public void setDatiCompleti(DatiCompletiAssistito datiCompleti) {
		this.datiCompleti = datiCompleti;
	}
}
