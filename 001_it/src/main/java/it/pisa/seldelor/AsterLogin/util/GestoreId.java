package it.pisa.seldelor.AsterLogin.util;

/**
 * Gestore degli identificativi (ticket di accesso) restituito da FactoryId:
 * su database (GestoreDbId) o su file system (GestoreFileId).
 */
public interface GestoreId {
}
