package it.seldelor.app.webhs.controllers.allegati;

import it.seldelor.app.webhs.ZkGlobals;
import it.seldelor.util.SeldelorComboRepository;
import it.seldelor.util.SeldelorSessionManager;
import it.seldelor.zk.composite_components.SeldelorCheckbox;
import it.seldelor.zk.composite_components.SeldelorCombobox;
import it.seldelor.zk.composite_components.SeldelorTextbox;
import it.seldelor.zk.generic_controllers.SeldelorFormCtrl;
import it.seldelor.zk.util.UtilForUI;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.JISASData;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.zkoss.util.resource.Labels;

/**
 * Form that shows the access rights over a file.
 * <br>
 * The form receives an Accertamento; the current user is taken from the globals.
 * The target group is chosen among the file's group and, when the current
 * user is the owner of the file, also among the current user's groups.
 * <br>
 * Only the owner can change the rwd permissions; the owner's read
 * permission can never be changed.
 */
public class PermessiFormCtrl extends SeldelorFormCtrl {

	private static final long serialVersionUID = -903116096161115099L;

	private ZkGlobals globals = new ZkGlobals();
	private String codiceAccertamento;             //from arg
	private Accertamento acc;                      //from arg
	private Integer[] gids_vec;                    //for cbx_gruppo

	private boolean pulsante_chiusura;

	/*
	 * PREFISSI:
	 * cf => SeldeLor Field 
	 */

	private SeldelorTextbox creatore;   //cfJISASData>>jisas_uid
	private SeldelorCombobox cbx_gruppo;  //cfJISASData>>jisas_gid
	private SeldelorCheckbox or;		/*               */
	private SeldelorCheckbox ow;     /*               */
	private SeldelorCheckbox od;		/*               */
	private SeldelorCheckbox gr;     /* cfJISASData   */
	private SeldelorCheckbox gw;		/* >>jisas_mask  */
	private SeldelorCheckbox gd;     /*               */
	private SeldelorCheckbox ar;		/*               */
	private SeldelorCheckbox aw;     /*               */
	private SeldelorCheckbox ad;		/*               */

	/**
	 * Rows are owner, group, all; columns are read, write, delete. Cell [i][j] maps to mask
	 * character i*3+j.
	 */
	private final SeldelorCheckbox[][] jCPermessi=new SeldelorCheckbox[3][3];

	@Override
	public void doInitForm() {

		codiceAccertamento = (String)arg.get("ACCERTAMENTO_ID");

		Object[] credentials = new Object[3];
		credentials[0] = (String)arg.get("username");
		credentials[1] = (String)arg.get("password");
		credentials[2] = (String)arg.get("procedure_name");

		if(arg.containsKey("globals")){
			globals = (ZkGlobals)arg.get("globals");
		} else {
			globals.setCredentials(credentials);
			globals.setProcedureName((String)arg.get("procedure_name"));
			globals.setISASUser(SeldelorSessionManager.getInstance().getIsasUser());
		}

		acc = (Accertamento)arg.get("accertamento");

		ISASUser me = globals.getISASUser();

		Integer my_gid = me.getGid();
		Integer my_uid = me.getUid();
		String  my_mask = me.getUMask();

		JISASData permessi = acc.getPermessiAccertamento();
		// A file without permissions gets the current user as owner, with the user's gid and
		// umask, so that user counts as owner below.
		if(permessi == null){
			//inizializzo con il mio uid (che diventa l'owner del file) e il
			//mio gid (che diventa il gid del file)
			permessi = new JISASData(acc.getCodiceAccertamento(),my_uid,my_gid,my_mask);
			acc.setPermessiAccertamento(permessi);
		}

		//da inserire in cfJISASData/jisas_uid:
		String owner_descr = "";   //descrizione estesa dell'owner del file
		Integer owner_uid = permessi.getJisas_uid();

		try {
			// On a remote failure the description stays empty and only the uid is shown.
			owner_descr = globals.getLoginClient().getUserDescription(globals.getCredentials(), owner_uid);		
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		creatore.setValue(owner_descr+" (uid "+owner_uid+')');

		//inizializzazione a partire dai permessi associati all'accertamento
		Set gids = new TreeSet(); //vettore di appoggio
		Collection gids_descr = null;  //descrizione estesa (sotto forma di stringa) del gruppo

		Integer gid = permessi.getJisas_gid();
		boolean is_owner = my_uid.equals(owner_uid);

		gids.add(gid);  //e' sempre presente quello associato al file
		if(is_owner){   //rendo disponibili anche gli altri gruppi cui appartengo
			gids.add(my_gid);
			gids.addAll(me.getGids().keySet());
		}
		//attribuisco a gids_vec il valore di gids
		gids_vec = (Integer[])gids.toArray(new Integer[gids.size()]);

		try{
			SortedMap gids_map = globals.getLoginClient().getGroupDescriptions(globals.getCredentials(), gids_vec);
			// Keys come from the returned map so gids_vec, the combo items and their descriptions
			// share one order; on save the combo index is used as an index into gids_vec.
			gids = gids_map.keySet();
			//aggiornamento
			gids_vec = (Integer[])gids.toArray(new Integer[gids.size()]);
			gids_descr = gids_map.values();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			// Without descriptions the items show only "(gid n)", built from the gids collected
			// above.
			gids_descr = new LinkedList();
		}

		Iterator key_iter = gids.iterator();
		Iterator value_iter = gids_descr.iterator();

		while(key_iter.hasNext()){
			Integer key = (Integer)key_iter.next();
			String value = value_iter.hasNext() ? value_iter.next().toString() : "";
			SeldelorComboRepository.addComboItem(cbx_gruppo, key+"", value+" (gid "+key.toString()+')');
			// Selects the file's current gid; if it is not among the keys, nothing is selected.
			if (gid.equals(key))
				cbx_gruppo.setSelectedIndex(cbx_gruppo.getItemCount()-1);
		}

		//i checkbox
		//cfJISASData/jisas_mask
		jCPermessi[0][0] = or;   //READ (Owner)
		jCPermessi[0][1] = ow;   //WRITE (Owner)
		jCPermessi[0][2] = od;   //DELETE (Owner)
		jCPermessi[1][0] = gr;   //READ (Group)
		jCPermessi[1][1] = gw;   //WRITE (Group)
		jCPermessi[1][2] = gd;   //DELETE (Group)
		jCPermessi[2][0] = ar;   //READ (All)
		jCPermessi[2][1] = aw;   //WRITE (All)
		jCPermessi[2][2] = ad;   //DELETE (All)

		// Must hold at least 9 characters. Any character other than '-' checks its box, e.g.
		// "RW-R-----" gives owner read and write plus group read.
		String mask = permessi.getJisas_mask();

		// The owner read box is disabled after this loop; inside it the owner's setting would
		// override it.
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				jCPermessi[i][j].setChecked(mask.charAt(i*3+j)!='-');
				//solo l'owner puo' modificare i permessi
				jCPermessi[i][j].setDisabled(!is_owner);
			}
		}
		//the owner's read permission cannot be changed
		jCPermessi[0][0].setDisabled(true);

		// Non-owners get "NOSAVE", matching the checkboxes disabled for them.
		if(is_owner)
			keyPermission="";
		else
			keyPermission="NOSAVE";
	}

	protected boolean doValidateForm() throws Exception {
		return true;
	}

	@Override
	protected boolean doSaveForm() throws Exception {
		//cfJISASData/jisas_gid
		JISASData permessi = acc.getPermessiAccertamento();

		// With no selection (-1) or an index outside gids_vec the file keeps its current gid.
		int gid_index = cbx_gruppo.getSelectedIndex();
		if(gid_index>=0 && gid_index<gids_vec.length) {
			permessi.setJisas_gid(gids_vec[gid_index]);
		}

		// Rebuilds the 9-character mask, writing R, W or D for a checked box and '-' otherwise;
		// owner read and write only gives "RW-------".
		char[] mask = new char[9];
		char[] base = {'R','W','D'};
		for(int i=0;i<3;i++){
			for (int j=0;j<3;j++){
				mask[i*3+j] = jCPermessi[i][j].isChecked()?base[j]:'-';
			}
		}
		permessi.setJisas_mask(new String(mask));

		try {
			// acc is replaced by the object returned from update. On RemoteException the user sees
			// a message and false is returned.
			acc = globals.getAccertamentoClient().update(globals.getCredentials(), acc);
			return true;
		} catch (RemoteException ex) {
			UtilForUI.standardExclamation(Labels.getLabel("allegati.permessi.msg.erroreSalvataggio"));
		}
		return false;
	}
}
