package it.pisa.seldelor.AsterLogin.util;

/**
 * Gestore degli identificativi su file system: i file <code>.cid</code> di
 * gprs2.GestoreId, nella cartella indicata.
 */
public class GestoreFileId extends it.pisa.seldelor.gprs2.GestoreId implements GestoreId {

	private final String path;

	public GestoreFileId(String path) {
		this.path = path;
	}
}
