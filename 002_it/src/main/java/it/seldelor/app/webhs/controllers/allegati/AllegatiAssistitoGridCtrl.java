/*
 * Shows one patient's assessments in a tabbox and opens a detail tab for each assessment the user
 * double-clicks. After compose, initGrid loads the credentials, procedure name and application URL
 * from the call arguments into globals and properties, then doCerca resets the list and calls
 * doRefresh. That method queries the assessment client by the patient's tax code, builds a
 * closable tab from listaAccertamenti.zul and fills its listbox. The fields accertamenti, tabs and
 * onCloseListener are shared by these steps, and the listbox row order must match the accertamenti
 * array.
 */
package it.seldelor.app.webhs.controllers.allegati;

import it.seldelor.app.common.connection.GenericConnectionEJB;
import it.seldelor.app.webhs.Formatter;
import it.seldelor.app.webhs.ZkGlobals;
import it.seldelor.util.SeldelorSessionManager;
import it.seldelor.zk.composite_components.SeldelorListModel;
import it.seldelor.zk.composite_components.SeldelorListbox;
import it.seldelor.zk.generic_controllers.SeldelorGridCtrl;
import it.seldelor.zk.util.UtilForBinding;
import it.seldelor.zk.util.UtilForUI;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabs;

public class AllegatiAssistitoGridCtrl extends SeldelorGridCtrl {

	private static final long serialVersionUID = 6045424645870787627L;

	public static String myPathFormZul = "~./ui/webhs/allegatiAssistito.zul";

	private final ZkGlobals globals = new ZkGlobals();
	private String codiceAccertamento;

	@SuppressWarnings("unused")
	private Accertamento acc;
	@SuppressWarnings("unused")
	private boolean acc_is_new;

	private Properties properties;
	public SeldelorListbox caribellb;
	/**
	 * Last search result. onDoubleClickedItem reads it by the selected row index, so it must stay
	 * in the same order as the listbox rows.
	 */
	private Accertamento[] accertamenti;

	private Tabbox pannelli;
	private Tabs tabs;
	private Tabpanel tabpanels;
	// Tabpanel per Assistito
	private Tab tab_assistito;
	private Tabpanel panel_assistito;

	private EventListener<? extends Event> onCloseListener;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Must be created before initGrid, because doRefresh and onDoubleClickedItem attach this
		// listener to every tab they build.
		onCloseListener = new OnCloseListener();
		initGrid();
	}

	/**
	 * Detaches the whole component only when the tab strip holds exactly one tab at the time of
	 * the onClose event; closing a tab while others remain leaves the view open.
	 */
	public class OnCloseListener implements EventListener<Event> {
		public void onEvent(Event arg0) throws Exception {
			if (arg0.getName().equals("onClose")
					&& tabs.getChildren().size() == 1) {
				doClose();
			}
		}
	}

	/**
	 * doValidaRicerca here always returns true, so the search always runs and the exclamation
	 * message is not reached.
	 */
	public void doCerca() {
		try {

			boolean criteriMinimi = doValidaRicerca();

			if (!criteriMinimi) { // non sono stati specificati i parametri
				// obbligatori
				UtilForUI
						.standardExclamation(Labels
								.getLabel("fassiGrid.ricerca.parametriObligatori.msg"));
			} else {

				addFiltersParameters();
				Vector<ISASRecord> vDbr = new Vector<ISASRecord>();

				// Empties the list before the query, so stale rows are not shown if doRefresh
				// fails.
				if (caribellb != null) {
					caribellb.getItems().clear();
					caribellb.setModel(new SeldelorListModel<ISASRecord>(vDbr));
					caribellb.setItemRenderer(itemRend);
				}

				doRefresh();
			}
		} catch (Exception e) {
			doShowException(e);
		}
	}

	@Override
	public void doClose() {
		self.detach();
	}

	@Override
	public void doRefresh() {
		try {
			RicercaAccertamenti ricercaAccertamenti = new RicercaAccertamenti();
			// The tax code gets a trailing "%", a wildcard in SQL LIKE patterns; if the argument
			// is missing, Java string concatenation yields "null%".
			ricercaAccertamenti
					.setCodiceFiscalePaziente((String) arg
							.get("ASSISTITO_CODICE_FISCALE") + "%");

			accertamenti = globals.getAccertamentoClient().find(
					globals.getCredentials(), ricercaAccertamenti);

			// This local tabs is the tabbox's own strip and shadows the field. If any tab already
			// exists, the method returns after the query, so the patient tab is built only once
			// and later refreshes only replace the accertamenti array.
			Tabs tabs = pannelli.getTabs();
			if (tabs != null) {
				if (!tabs.getChildren().isEmpty()) {
					return;
				}
			}

			Tab assistito = new Tab(Labels.getLabel("listaAccertamenti.assistito") + " "
					+ arg.get("ASSISTITO_CODICE_FISCALE"));
			
			assistito.setClosable(true);
			assistito.addEventListener("onClose", onCloseListener);

			tabs.appendChild(assistito);

			Tabpanel tabpanel = new Tabpanel();
			// Passes the whole result array to the child page through the shared argument map.
			arg.put("accertamenti", accertamenti);
			Component c = Executions.getCurrent().createComponents(
					"~./ui/webhs/listaAccertamenti.zul", tabpanel, arg);

			tabpanel.appendChild(c);

			// Relies on the sibling after the tab strip being the panel container, so each tab is
			// paired with the panel added in the same order.
			tabs.getNextSibling().appendChild(tabpanel);

			// One Hashtable per assessment goes into the child page's caribellb listbox, which is
			// found by its fellow id, keeping the array's order.
			if (accertamenti != null) {
				SeldelorListModel<Hashtable<String, Object>> clmAccertamenti = new SeldelorListModel<Hashtable<String, Object>>();
				for (int i = 0; i < accertamenti.length; i++) {
					Accertamento accertamento = accertamenti[i];

					clmAccertamenti.add(getHashAccertamento(accertamento));
				}
				SeldelorListbox clb = (SeldelorListbox) c
						.getFellowIfAny("caribellb");

				clb.setModel(clmAccertamenti);
				clb.invalidate();
			}

		} catch (RemoteException e) {

			// Logs the connection context before showing the error.
			logger.error("Info: " + globals + " accertamento: "
					+ codiceAccertamento + " properties: " + properties);
			this.doShowException(e);

		} catch (Exception e) {

			this.doShowException(e);

		}
	}

	/**
	 * Divides by 1024 with integer division until the value is below 1024 or GB is reached. For
	 * example, 1536 gives "1 kB", 0 gives "0 bytes", and 5·1024⁴ stays at "5120 GB".
	 */
	public static String pretty_size(long size) {
		if (size == 1)
			return "1 byte";
		String[] _units = { " bytes", " kB", " MB", " GB" };
		int i = 0;
		while (size >= 1024 && i + 1 < _units.length) {
			size /= 1024;
			i++;
		}
		return size + _units[i];
	}

	@SuppressWarnings("unchecked")
	private void clear() throws Exception {
		Vector<ISASRecord> vDbr = new Vector<ISASRecord>();
		if (caribellb != null) {
			caribellb.getItems().clear();
			caribellb.setModel(new SeldelorListModel(vDbr));
			caribellb.setItemRenderer(itemRend);
		}

		UtilForBinding.bindValueToComponent(logger, new Hashtable<String, Object>(), self);
	}

	/**
	 * No filters are added; the search depends only on the tax code in arg.
	 */
	@Override
	protected void addFiltersParameters() {

	}

	@Override
	protected boolean doValidaRicerca() throws Exception {
		return true;
	}

	@Override
	public void initGrid() {
		// The order matters: renderer, credentials, properties, servlet URL, then the search. If
		// create_properties throws, the component becomes read-only and no search runs.
		itemRend = new DocumentiGridItemRenderer();

		codiceAccertamento = (String) arg.get("ACCERTAMENTO_ID");

		globals.setCredentials(new Object[] { (String) arg.get("username"),
				(String) arg.get("password"),
				(String) arg.get("procedure_name") });

		globals.setProcedureName((String) arg.get("procedure_name"));
		globals.setISASUser(SeldelorSessionManager.getInstance().getIsasUser());

		try {
			// The Hashtable copy constructor gives a separate map, so removing username and
			// password below leaves arg unchanged.
			properties = create_properties(new Hashtable(arg));
		} catch (Exception e) {
			UtilForBinding.setComponentReadOnly(self, true);
			this.doShowException(e);
			return;
		}

		globals.setServletUrl(properties.getProperty("application_url"));

		doCerca();

	}

	protected void doStampa() {
	}

	protected void doNuovo() {
	}

	/**
	 * Drops the credentials and copies each entry as a string, skipping null or empty keys and
	 * values, since Properties rejects null. It then strips a trailing "applet/applet.jsp" from
	 * application_url, so "x/applet/applet.jsp" becomes "x/". It throws if that key is absent.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Properties create_properties(Hashtable table)
			throws Exception {

		table.remove("username");
		table.remove("password");

		Iterator iter = table.entrySet().iterator();
		Properties properties = new Properties();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			String key = entry.getKey() != null ? entry.getKey().toString()
					: "";
			String value = entry.getValue() != null ? entry.getValue()
					.toString() : "";

			if (key.length() != 0 && value.length() != 0) {
				properties.setProperty(key, value);
			}
		}

		String applet_url = (String) table.get("application_url");

		String application_url = applet_url;

		String suffix = "applet/applet.jsp";
		if (applet_url != null && applet_url.endsWith(suffix)) {
			application_url = applet_url.substring(0, applet_url.length()
					- suffix.length());
		}

		if (application_url == null) {
			throw new Exception(Labels.getLabel("allegati.msg.erroreApplicationUrl"));
		}

		properties.setProperty("application_url", application_url);
		return properties;
	}

	/**
	 * Maps the selected row to accertamenti by index. If a tab already carries that assessment
	 * code as its label, the method only reselects it, so no duplicate tab is opened.
	 */
	public void onDoubleClickedItem(Event event) throws Exception {
		String codiceAccertamento = null;

		if (caribellb.getSelectedCount() > 0) {
			int i = caribellb.getSelectedIndex();

			codiceAccertamento = accertamenti[i]
					.getCodiceAccertamento();

			Tab tabAccertamento;
			for (Iterator iterator = tabs.getChildren().iterator(); iterator
					.hasNext(); ) {
				tabAccertamento = (Tab) iterator.next();
				if (tabAccertamento.getLabel().equals(
						codiceAccertamento)) {
					tabAccertamento.setSelected(true);
					return;
				}
			}

			Tab accertamento = new Tab(codiceAccertamento);
			accertamento.setClosable(true);
			accertamento.addEventListener("onClose", onCloseListener);

			tabs.appendChild(accertamento);

			Tabpanel tabpanel = new Tabpanel();
			tabpanel.setStyle("padding:0px");

			// Overwrites the "accertamenti" entry in arg, which held the array, with the single
			// chosen assessment.
			arg.put("accertamenti", accertamenti[i]);

			// The detail page gets its own argument map with the current login, the application
			// name, the WEBHS_RICHIESTA profile value as application_url, and DETTAGLIO set to
			// "TRUE".
			Hashtable<String, Object> argomenti = new Hashtable<String, Object>();
			String codOperatore = getProfile().getMyLogin().getUser();
			String password = getProfile().getMyLogin().getPassword();
			argomenti.put("ACCERTAMENTO_ID", codiceAccertamento);
			argomenti.put("username", codOperatore);
			argomenti.put("password", password);
			argomenti.put("procedure_name", GenericConnectionEJB.appName);

			String insertURL = "";
			String appletURL = getProfile().getStringFromProfile(
					"WEBHS_RICHIESTA");

			Object[] params = new Object[] { insertURL, appletURL, argomenti };

			argomenti.put("application_url", appletURL);
			argomenti.put("DETTAGLIO", "TRUE");
			Executions.getCurrent().createComponents(
					"~./ui/webhs/accertamento.zul", tabpanel, argomenti);

			tabs.getNextSibling().appendChild(tabpanel);
			accertamento.setSelected(true);

		}
	}

	/**
	 * Builds the display row for the list. Each value passes through Formatter.mask, and place and
	 * type are written as "description(code)", so description "X" with code "12" gives "X(12)".
	 */
	private Hashtable getHashAccertamento(Accertamento accertamento) {
		Hashtable o = new Hashtable();

		String assistito = Formatter.mask(accertamento.getPaziente()
				.getCodFisPaziente() + " "
				+ accertamento.getPaziente().getNomePaziente());
		String data = Formatter.mask(accertamento.getDataAccertamento()
				.toString());
		String luogo = Formatter.mask(accertamento
				.getStrutturaSocioSanitaria().getDescrizioneStruttura()
				+ "("
				+ accertamento.getStrutturaSocioSanitaria()
						.getCodiceStruttura() + ")");
		String tipo = Formatter.mask(accertamento.getTipoAccertamento()
				.getDescrizioneTipoAccertamento()
				+ "("
				+ accertamento.getTipoAccertamento()
						.getCodiceTipoAccertamento() + ")");
		String desc = Formatter.mask(accertamento.getDescrizAccertamento());

		o.put("assistito", assistito);
		o.put("data", data);
		o.put("luogo", luogo);
		o.put("tipo", tipo);
		o.put("desc", desc);

		return o;
	}

}
