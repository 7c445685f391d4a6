package it.pisa.seldelor.sinssnt.rt_ad.util;

import java.util.UUID;

/**
 * Genera i codici messaggio degli eventi: un UUID casuale nuovo a ogni chiamata.
 */
public class UUIDGen {

	public String nextUUID() {
		return UUID.randomUUID().toString();
	}
}
