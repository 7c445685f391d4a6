/*
 * Holds four double amounts that start at zero, with a getter and setter for each and a text form
 * for logging.
 */
package it.pisa.seldelor.sinssnt.calcoli_psa;

public class QuoteRtPapServizi {

	/**
	 * The fields have package access, so classes in this package can read or write them without
	 * the accessors.
	 */
	double qta_ass=0.0D;
	double qta_fam=0.0D;
	double qta_com=0.0D;
	double rsa_qta_2=0.0D;
	
	/** Costruttore */
	public QuoteRtPapServizi() {
		this.qta_ass=0.0D;
		this.qta_fam=0.0D;
		this.qta_com=0.0D;
		this.rsa_qta_2=0.0D;
	}
	
	public double getQta_ass() {
		return qta_ass;
	}

	public void setQta_ass(double d) {
		this.qta_ass = d;
	}

	public double getQta_fam() {
		return qta_fam;
	}

	public void setQta_fam(double d) {
		this.qta_fam = d;
	}

	public double getQta_com() {
		return qta_com;
	}

	public void setQta_com(double d) {
		this.qta_com = d;
	}

	public double getRsa_qta_2() {
		return rsa_qta_2;
	}

	public void setRsa_qta_2(double d) {
		this.rsa_qta_2 = d;
	}

	public String toString() {
		// Prints in the order qta_ass, qta_com, qta_fam, rsa_qta_2; a new instance gives
		// "qta_ass>>0.0< qta_com>>0.0< qta_fam>>0.0< rsa_qta_2>0.0< ".
		return new StringBuffer("qta_ass>>").append(this.getQta_ass()).append("< ")
               .append("qta_com>>").append(this.getQta_com()).append("< ")
        	   .append("qta_fam>>").append(this.getQta_fam()).append("< ")
        	   .append("rsa_qta_2>").append(this.getRsa_qta_2()).append("< ")
               .toString();
	}
	
}
