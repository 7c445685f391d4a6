package it.pisa.seldelor.webhs.applet;

public interface Constants {

  public static final String
    application_url_key = "application_url" // l'url dell'applicazione
  , procedure_name_key = "procedure_name" // il nome della procedura
  , session_id_key = "session_id" // l'id. di sessione dell'utente
  , user_name_key = "username" // il codice utente
  , password_key = "password" // la password dell'utente
  ;

  /**
   * Keys read from the applet properties. "ACCERTAMENTO_ID" and "ASSISTITO_CODICE_FISCALE" match
   * the names AccertamentoSerializer looks up.
   */
  public static final String[] property_keys = {
      session_id_key
    , user_name_key
    , password_key
    , procedure_name_key
    , application_url_key
    , "RICERCA_ACCERTAMENTO_ID" // id. della ricerca
    , "ACCERTAMENTO_ID" // id. dell'accertamento selezionato
    , "ASSISTITO_CODICE_FISCALE" // codice fiscale del paziente
  };
}
