/*
 * Abstract base for layouts that fill a mergeDocument with named sections built from an
 * NDOContainer; NDOHtmlLayout is one such layout.
 */
package it.pisa.seldelor.ndo;

import it.pisa.seldelor.merge.mergeDocument;

/** Interfaccia dei layout di merge NDO
 */
public abstract class NDOLayoutInterface {

        /**
         * Package-private, so only this package's classes can call or implement it; NDOHtmlLayout
         * logs and rethrows failures, leaving already-added sections in mdoc.
         */
        abstract void mergeInitialize(mergeDocument mdoc,
                                      NDOContainer cnt,
                                      int rowlevel,
                                      int collevel,
                                      boolean psumrowvisible,
                                      boolean psumcolvisible,
                                      boolean psumtotrowvisible,
                                      boolean psumtotcolvisible,
                                      boolean prallextracolvisible)
        throws Exception;

}
