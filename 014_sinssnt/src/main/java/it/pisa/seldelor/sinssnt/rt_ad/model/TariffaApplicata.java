/*
 * Holds two quota values as strings, not numbers, so no arithmetic or rounding happens here; unset
 * values read as null.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class TariffaApplicata {

	private String quotaUtente;
	private String quotaFondo;

	public String getQuotaUtente() {
		return quotaUtente;
	}
	public void setQuotaUtente(String quotaUtente) {
		this.quotaUtente = quotaUtente;
	}
	public String getQuotaFondo() {
		return quotaFondo;
	}
	public void setQuotaFondo(String quotaFondo) {
		this.quotaFondo = quotaFondo;
	}
}
