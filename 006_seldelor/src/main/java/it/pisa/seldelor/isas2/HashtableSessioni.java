/*
 * Declares a Hashtable subclass with its own logger and no added behaviour, holding whatever
 * entries callers store.
 */
package it.pisa.seldelor.isas2;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HashtableSessioni extends Hashtable {
	private static final Log LOG = LogFactory.getLog(HashtableSessioni.class);
	public HashtableSessioni() {
	}
}
