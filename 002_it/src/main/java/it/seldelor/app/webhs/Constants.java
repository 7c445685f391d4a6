/*
 * Defines string keys for session, credentials, procedure name and application URL. It gathers
 * them into property_keys together with three literal keys and titoloAccertamento.
 */
package it.seldelor.app.webhs;

public interface Constants {
    String application_url_key = "application_url";
    String procedure_name_key = "procedure_name";
    String session_id_key = "session_id";
    String user_name_key = "username";
    String password_key = "password";
    String titoloAccertamento = "titoloAccertamento";
    
    //property keys are the following:
    String [] property_keys = new String [] {
        session_id_key,
        user_name_key,
        password_key,
        procedure_name_key,
        application_url_key,
        
        "RICERCA_ACCERTAMENTO_ID",
        "ACCERTAMENTO_ID",
        "ASSISTITO_CODICE_FISCALE",
        titoloAccertamento
        
    };

}
