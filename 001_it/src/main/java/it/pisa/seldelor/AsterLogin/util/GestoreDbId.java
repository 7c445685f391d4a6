package it.pisa.seldelor.AsterLogin.util;

/**
 * Gestore degli identificativi su database: quello che FactoryId restituisce
 * senza parametri.
 */
public class GestoreDbId implements GestoreId {
}
