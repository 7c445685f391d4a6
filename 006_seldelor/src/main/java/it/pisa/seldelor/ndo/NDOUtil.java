/*
 * Builds parameter Vectors of one to eight Strings in argument order. Each overload appends its
 * last argument to the Vector that the overload with one fewer parameter builds.
 */
package it.pisa.seldelor.ndo;

import java.util.Vector;

public class NDOUtil {

	public NDOUtil() {
	}
	
	/**
	 * Each call starts a new Vector, so a caller can change the result without affecting other
	 * calls.
	 */
	public Vector mkPar(String p1) {
		Vector par = new Vector();
		par.addElement(p1);
		return par;
	};
	
	public Vector mkPar(String p1, String p2) {
		Vector par = this.mkPar(p1);
		par.addElement(p2);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3) {
		Vector par = this.mkPar(p1, p2);
		par.addElement(p3);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3, String p4) {
		Vector par = this.mkPar(p1, p2, p3);
		par.addElement(p4);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3, String p4, String p5) {
		Vector par = this.mkPar(p1, p2, p3, p4);
		par.addElement(p5);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3, String p4, String p5, String p6) {
		Vector par = this.mkPar(p1, p2, p3, p4, p5);
		par.addElement(p6);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
		Vector par = this.mkPar(p1, p2, p3, p4, p5, p6);
		par.addElement(p7);
		return par;
	};

	public Vector mkPar(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) {
		Vector par = this.mkPar(p1, p2, p3, p4, p5, p6, p7);
		par.addElement(p8);
		return par;
	};

}
