/*
 * Collects assessment details, patient data from the container's key-value table, the session
 * login and the operator profile into one argument map, then builds the attachments grid page from
 * it. The page reads these values as its creation arguments.
 */
package it.seldelor.app.webhs.utility;

import it.seldelor.app.sinssnt.controllers.login.ManagerProfileBase;
import it.seldelor.app.webhs.controllers.allegati.AllegatiGridCtrl;
import it.seldelor.util.SeldelorSessionManager;
import it.seldelor.zk.generic_controllers.SeldelorContainerCtrl;
import it.seldelor.zk.generic_controllers.SeldelorForwardComposer;

import java.util.HashMap;
import java.util.Hashtable;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;

public class UtilsForDocumenti extends SeldelorForwardComposer {

	private static final long serialVersionUID = 7568730732717338187L;

	/**
	 * The caller must supply a container whose hashChiaveValore is filled. The returned component
	 * is the first root of the new page, created with no parent, so the caller has to attach it.
	 */
	public static Component apriDocumenti(SeldelorContainerCtrl myContainer, String accertamentoId, String tipoCodiceAccertamento, 
			String date, String appName, String descrizioneAccertamento) {
		
		Hashtable hashChiaveValore = myContainer.hashChiaveValore;
		HashMap<String, Object> argomenti = new HashMap<String, Object>();
		
		String codOperatore=SeldelorSessionManager.getInstance().getMyLogin().getUser();
		String password = SeldelorSessionManager.getInstance().getMyLogin().getPassword();
		
		String cognomeAssistito = (String)hashChiaveValore.get("ast_cognome");
		String nomeAssistito = (String)hashChiaveValore.get("ast_nome");
		String datiNascita = (String)hashChiaveValore.get("cod_com_nasc");
		String datiNascitaDesc = (String)hashChiaveValore.get("desc_com_nasc");
		// Unlike the casts above, calling toString here throws a NullPointerException when
		// data_nasc is missing. A missing name or tax code key only puts null into the map.
		String dtns = hashChiaveValore.get("data_nasc").toString();
		String codiceFiscale = (String) hashChiaveValore.get("cod_fisc");
		
		String area = ManagerProfileBase.getPresidioOperatore(SeldelorSessionManager.getInstance());
		String desArea = ManagerProfileBase.getOperatoreDescrizioneSede(SeldelorSessionManager.getInstance());
		
		argomenti.put("ACCERTAMENTO_ID", accertamentoId);
		argomenti.put("ACCERTAMENTO_DATA", date);
		argomenti.put("ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE", descrizioneAccertamento);
		
		argomenti.put("TIPO_ACCERTAMENTO_CODICE", tipoCodiceAccertamento);
		argomenti.put("STRUTTURA_CODICE", area);
		argomenti.put("STRUTTURA_DESCRIZIONE", desArea);
		argomenti.put("ASSISTITO_CODICE_FISCALE", codiceFiscale);
		argomenti.put("ASSISTITO_COGNOME", cognomeAssistito);
		argomenti.put("ASSISTITO_NOME", nomeAssistito);
		// When dtns equals "/__/", the ASSISTITO_DATA_NASCITA key is left out of the map entirely
		// instead of carrying that value.
		if(!dtns.equals("/__/")){
			argomenti.put("ASSISTITO_DATA_NASCITA", dtns);
		}
		argomenti.put("ASSISTITO_COMUNE_NASCITA_CODICE_ISTAT", datiNascita);
		argomenti.put("ASSISTITO_COMUNE_NASCITA_DESCRIZIONE", datiNascitaDesc);
		// The operator's login user and password from the session travel in the same argument map
		// as the page data.
		argomenti.put("username", codOperatore);
		argomenti.put("password", password);
		argomenti.put("procedure_name", appName);
		
		argomenti.put("OPERATORE_COGNOME", SeldelorSessionManager.getInstance().getStringFromProfile("cognome_operatore"));
		argomenti.put("OPERATORE_NOME", SeldelorSessionManager.getInstance().getStringFromProfile("nome_operatore"));
		argomenti.put("OPERATORE_QUALIFICA_CODICE", SeldelorSessionManager.getInstance().getStringFromProfile("qual_operatore"));
		argomenti.put("OPERATORE_CODICE_FISCALE", SeldelorSessionManager.getInstance().getStringFromProfile("cf_operatore"));
		
		String insertURL = "";
		
		String appletURL = SeldelorSessionManager.getInstance().getStringFromProfile("WEBHS_RICHIESTA");
		
		Object[] params = new Object[3];
		params[0] = insertURL;
		params[1] = appletURL;
		params [2] = argomenti;
		
		// The WEBHS_RICHIESTA profile value reaches the page under the application_url key.
		argomenti.put("application_url", appletURL);
		
		// A null parent means the created components belong to no existing component until the
		// caller attaches them.
		return Executions.createComponents(AllegatiGridCtrl.myPathFormZul, null, argomenti);
		}
}
