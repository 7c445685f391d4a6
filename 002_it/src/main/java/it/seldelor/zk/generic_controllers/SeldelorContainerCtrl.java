package it.seldelor.zk.generic_controllers;

import java.util.Hashtable;

/**
 * Controller di base dei contenitori: hashChiaveValore tiene i campi (nome, valore) del record
 * che il contenitore mostra, per le pagine che apre.
 */
public class SeldelorContainerCtrl extends SeldelorForwardComposer {

	private static final long serialVersionUID = 1L;

	public Hashtable<String, Object> hashChiaveValore = new Hashtable<String, Object>();
}
