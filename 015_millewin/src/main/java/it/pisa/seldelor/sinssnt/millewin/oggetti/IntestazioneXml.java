/*
 * Serializable header bean that holds a transmission id, a production date-time string and a list
 * of doctor entries, all set and read through plain accessors with no validation.
 */
package it.pisa.seldelor.sinssnt.millewin.oggetti;

import java.io.Serializable;
import java.util.List;

public class IntestazioneXml implements Serializable 
{
	
	private static final long serialVersionUID = 8485865765765119967L;

	private String idTrasmissione;
	
	private String dataOraProduzione;
	/**
	 * Raw List, so nothing enforces the element type; the setter stores the caller's list itself.
	 */
	private List MedicoXml;
	
	public List getMedicoXml() {
		return MedicoXml;
	}

	public void setMedicoXml(List medicoXml) {
		MedicoXml = medicoXml;
	}

	


	public String getIdTrasmissione() {
		return idTrasmissione;
	}

	public void setIdTrasmissione(String idTrasmissione) {
		this.idTrasmissione = idTrasmissione;
	}

	public String getDataOraProduzione() {
		return dataOraProduzione;
	}

	public void setDataOraProduzione(String dataOraProduzione) {
		this.dataOraProduzione = dataOraProduzione;
	}
	
	
	

	
}
