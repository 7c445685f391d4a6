/*
 * Holds four String values behind get/set pairs, with no checks and no link between them.
 */
package it.pisa.seldelor.sinssnt.rt_ad.model;

public class Residenza {

	private String regioneResidenza;
	private String comuneResidenza;
	private String statoEsteroResidenza;
	private String ASLResidenza;

	public String getRegioneResidenza() {
		return regioneResidenza;
	}
	public void setRegioneResidenza(String regioneResidenza) {
		this.regioneResidenza = regioneResidenza;
	}

	public String getComuneResidenza() {
		return comuneResidenza;
	}
	public void setComuneResidenza(String comuneResidenza) {
		this.comuneResidenza = comuneResidenza;
	}

	public String getStatoEsteroResidenza() {
		return statoEsteroResidenza;
	}
	public void setStatoEsteroResidenza(String statoEsteroResidenza) {
		this.statoEsteroResidenza = statoEsteroResidenza;
	}


	public String getASLResidenza() {
		return ASLResidenza;
	}
	/**
	 * The parameter is named residenza, yet it writes ASLResidenza. Under the JavaBeans naming
	 * rule the property name stays ASLResidenza, because names whose first two letters are
	 * uppercase are not decapitalized.
	 */
	public void setASLResidenza(String residenza) {
		ASLResidenza = residenza;
	}
}
