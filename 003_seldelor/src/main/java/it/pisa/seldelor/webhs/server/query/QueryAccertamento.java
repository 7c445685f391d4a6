/*
 * Reads, searches, inserts, updates and deletes rows of the accertamento table, and checks reads,
 * updates and deletes against a per-record permission record fetched through QueryPermessi. get
 * and find each run one joined query whose results come back as one array of mapped objects per
 * class in classes_get or classes_find. linkAccertamento rebuilds each result row into an
 * Accertamento with its type, structure, operator, patient and, for find, permissions attached.
 * update writes the data fields, may rewrite the owner's group and RWD mask, and then re-reads the
 * record through get.
 */
package it.pisa.seldelor.webhs.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.jrpc.common.Permessi;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.JISASData;
import it.pisa.seldelor.webhs.data.Operatore;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;

import java.util.ArrayList;
import java.util.Date;

public class QueryAccertamento
{
  // Oracle 8
  private static final boolean is_oracle8 = true;

  //accertamento
  private static final String table_name = "accertamento";
  /**
   * Each pair maps an accertamento column to the property name used as its label; these three
   * pairs build select_labels and so decide which Accertamento fields get and find fill.
   */
  private static final String[][] db_to_java_fields = {
    {"accertamento_id"          , "codiceAccertamento"      },
    {"accertamento_data"        , "dataAccertamento"        },
    {"acc_evento_sociosan_des"  , "descrizAccertamento"     } };

  /**
   * Built once at class load; get and find put it first in their select lists, followed by the
   * select_labels of the other Query classes.
   */
  static final String select_labels = DBDriver.prepare_labels_query_select(table_name, db_to_java_fields);

  //
  //											VERIFICA DI ESISTENZA DI UN ACCERTAMENTO
  //
  private static final String query_exists =
   "SELECT accertamento_id AS codiceAccertamento"+
   " FROM accertamento"+
   " WHERE accertamento_id = ?"; 
  /**
   * Runs the read-permission check first, then returns true whenever readRecord gives back a
   * non-null record for the exact id; exceptions from either step reach the caller.
   */
  public static boolean exists(DBDriver db, ISASConnection conn, String codiceAccertamento)
   throws DBException, ISASException
  {
    check_permesso(db, conn, codiceAccertamento, 'R');

    if(db.readRecord(conn, query_exists, new Object[] { codiceAccertamento }) != null)
      return true;
    else
      return false;
  }

  //
  //																	GET
  //
  private static final String query_get_common = new StringBuffer()
   .append("SELECT ").append(select_labels)
                     .append(", ").append(QueryTipoAccertamento.select_labels)
                     .append(", ").append(QueryStruttura.select_labels)
                     .append(", ").append(QueryPaziente.select_labels)
                     .append(", ").append(QueryOperatore.select_labels)
   .append(" FROM accertamento\n")
   .append(" LEFT JOIN tipo_accertamento\n")
   .append(" ON (accertamento.acc_tipo_accertamento_cod = tipo_accertamento.tipo_accertamento_cod)\n")
   .append(" LEFT JOIN struttura\n")
   .append(" ON (accertamento.acc_struttura_cod = struttura.struttura_cod)\n")
   .append(" LEFT JOIN operatore\n")
   .append(" ON (accertamento.acc_operatore_codfis = operatore.operatore_codfis)\n")
   .append(" LEFT JOIN qualifica\n")
   .append(" ON (operatore.operatore_istat_qualifica = qualifica.qualifica_cod)\n")
   .append(" LEFT JOIN assistito\n")
   .append(" ON (accertamento.acc_assistito_codfis = assistito.assistito_codfis)\n")
   .append(" LEFT JOIN comune\n")
   .append(" ON (assistito.assistito_istat_comune_nas = comune.comune_cod)\n")
   .toString();
  /**
   * Looks up one accertamento by exact id with ANSI LEFT JOINs, so a missing type, structure,
   * operator, qualification, patient or municipality leaves those columns null instead of dropping
   * the row.
   */
  private static final String query_get = new StringBuffer()
   .append(query_get_common)
   .append(" WHERE accertamento.accertamento_id = ?")
   .toString();
  /**
   * Same select list as the ANSI form, with Oracle's (+) outer-join markers in the WHERE clause;
   * get and find pick this form whenever is_oracle8 is true, as it is declared here.
   */
  private static final String query_get_common_oracle8 = new StringBuffer()
    .append("SELECT ").append(select_labels)
    .append(", ").append(QueryTipoAccertamento.select_labels)
    .append(", ").append(QueryStruttura.select_labels)
    .append(", ").append(QueryPaziente.select_labels)
    .append(", ").append(QueryOperatore.select_labels)
    .append(" FROM accertamento, tipo_accertamento, struttura, operatore, qualifica, assistito, comune\n")
    .append(" WHERE accertamento.acc_tipo_accertamento_cod = tipo_accertamento.tipo_accertamento_cod (+)\n")
    .append("   AND accertamento.acc_struttura_cod = struttura.struttura_cod (+)\n")
    .append("   AND accertamento.acc_operatore_codfis = operatore.operatore_codfis (+)\n")
    .append("   AND operatore.operatore_istat_qualifica = qualifica.qualifica_cod (+)\n")
    .append("   AND accertamento.acc_assistito_codfis = assistito.assistito_codfis (+)\n")
    .append("   AND assistito.assistito_istat_comune_nas = comune.comune_cod (+)\n")
    .toString();
  /**
   * Adds the id filter with AND because the common text already ends inside a WHERE clause.
   */
  private static final String query_get_oracle8 = new StringBuffer()
    .append(query_get_common_oracle8)
    .append(" AND accertamento.accertamento_id = ?")
    .toString();

  /**
   * linkAccertamento recognises the mapped objects by instanceof, so it does not rely on the order
   * of this list.
   */
  private static final Class[] classes_get = {
      Accertamento.class,
      TipoAccertamento.class,
      StrutturaSocioSanitaria.class,
      Operatore.class,
      Paziente.class
    };

  /**
   * Checks read permission, runs the joined query and keeps only the first linked Accertamento. It
   * then attaches documents from QueryDocumento and measured values from QueryRisultato. The
   * permission record from the check is wrapped as JISASData only when one exists.
   */
  public static Accertamento get(DBDriver db, ISASConnection conn, String codiceAccertamento)
   throws DBException, ISASException
  {
    ISASRecord permessi = check_permesso(db, conn, codiceAccertamento, 'R');
    String query = is_oracle8 ? query_get_oracle8 : query_get;
    Object[][] vv = db.queryObjects(conn, query, new Object[] { codiceAccertamento }, classes_get);
    // A null or empty result means no row matched the id.
    if((vv == null) || (vv.length == 0))
      return null;

    Accertamento[] acc_vec = linkAccertamento(vv);
    // linkAccertamento skips rows without an Accertamento object, so the array can still come back
    // empty.
    if((acc_vec == null) || (acc_vec.length == 0))
      return null;

    Documento[] docs = QueryDocumento.list(db, conn, codiceAccertamento);
    String[] risultati = QueryRisultato.list(db, conn, codiceAccertamento);
    // Only the first linked element is returned; any further rows are ignored.
    Accertamento acc = acc_vec[0];
    acc.setDocumentiAllegati(docs);
    acc.setValoriRilevati(risultati);

    // With no permission record, setPermessiAccertamento is not called here and whatever
    // linkAccertamento set stays in place.
    if(permessi != null)
      acc.setPermessiAccertamento(new JISASData(acc.getCodiceAccertamento(), permessi));

    return acc;
  }

  //
  //															FIND
  //
  private static final String query_find =
   new StringBuffer()
   .append("SELECT ").append(select_labels)
   .append(", permesso.accertamento_id AS jisas_record_id, ")
   .append("permesso.jisas_uid, permesso.jisas_gid, permesso.jisas_mask")
   .append(", ").append(QueryTipoAccertamento.select_labels)
   .append(", ").append(QueryStruttura.select_labels)
   .append(", ").append(QueryPaziente.select_labels)
   .append(", ").append(QueryOperatore.select_labels)

   .append(" FROM accertamento\n")

   .append(" LEFT JOIN permesso\n")
   .append(" ON (accertamento.accertamento_id = permesso.accertamento_id)\n")

   .append(" LEFT JOIN tipo_accertamento\n")
   .append(" ON (accertamento.acc_tipo_accertamento_cod = tipo_accertamento.tipo_accertamento_cod)\n")
   .append(" LEFT JOIN struttura\n")
   .append(" ON (accertamento.acc_struttura_cod = struttura.struttura_cod)\n")
   .append(" LEFT JOIN operatore\n")
   .append(" ON (accertamento.acc_operatore_codfis = operatore.operatore_codfis)\n")
   .append(" LEFT JOIN qualifica\n")
   .append(" ON (operatore.operatore_istat_qualifica = qualifica.qualifica_cod)\n")
   .append(" LEFT JOIN assistito\n")
   .append(" ON (accertamento.acc_assistito_codfis = assistito.assistito_codfis)\n")
   .append(" LEFT JOIN comune\n")
   .append(" ON (assistito.assistito_istat_comune_nas = comune.comune_cod)\n")

   .append(" WHERE ")
   .toString();
  /**
   * Search template that also outer-joins permesso and aliases its id to jisas_record_id, so the
   * permission columns can be mapped into the JISASData entry of classes_find; it ends with AND so
   * find can append its conditions directly.
   */
  private static final String query_find_oracle8 =
    new StringBuffer()
    .append("SELECT ").append(select_labels)
    .append(", permesso.accertamento_id AS jisas_record_id, ")
    .append("permesso.jisas_uid, permesso.jisas_gid, permesso.jisas_mask")
    .append(", ").append(QueryTipoAccertamento.select_labels)
    .append(", ").append(QueryStruttura.select_labels)
    .append(", ").append(QueryPaziente.select_labels)
    .append(", ").append(QueryOperatore.select_labels)

    .append(" FROM accertamento, permesso, tipo_accertamento, struttura, operatore, qualifica, assistito, comune\n")

    .append(" WHERE accertamento.accertamento_id = permesso.accertamento_id (+)\n")
    .append("   AND accertamento.acc_tipo_accertamento_cod = tipo_accertamento.tipo_accertamento_cod (+)\n")
    .append("   AND accertamento.acc_struttura_cod = struttura.struttura_cod (+)\n")
    .append("   AND accertamento.acc_operatore_codfis = operatore.operatore_codfis (+)\n")
    .append("   AND operatore.operatore_istat_qualifica = qualifica.qualifica_cod (+)\n")
    .append("   AND accertamento.acc_assistito_codfis = assistito.assistito_codfis (+)\n")
    .append("   AND assistito.assistito_istat_comune_nas = comune.comune_cod (+)\n")
    .append("   AND ")
    .toString();

  private static final Class[] classes_find = {
      Accertamento.class,
      TipoAccertamento.class,
      JISASData.class,
      StrutturaSocioSanitaria.class,
      Operatore.class,
      Paziente.class
    };
  /**
   * Builds one LIKE or date condition for each non-null search key, joins them with AND after the
   * template, and orders by date then id. Example: a code of 'A%' and a patient name of 'B%' give
   * two conditions, compared case-insensitively through UPPER on both sides, with params ['A%',
   * 'B%']. Unlike get, no permission check runs here; the permission columns are only returned.
   */
  public static Accertamento[] find(DBDriver db, ISASConnection conn, RicercaAccertamenti keys)
   throws DBException, ISASException
  {
    // A null search object gives null, not an empty array.
    if(keys == null)
      return null;

    // queries and params grow together, so the i-th placeholder binds the i-th parameter.
    ArrayList queries = new ArrayList();
    ArrayList params  = new ArrayList();
    String key;

    if((key = keys.getCodiceAccertamento()) != null)
    {
      // Keys go in as LIKE patterns, so callers supply any % or _ wildcards; the SQL escape
      // character is a single backslash, doubled in the Java literal.
      queries.add(" UPPER(accertamento.accertamento_id) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getTipoAccertamento()) != null)
    {
      queries.add(" UPPER(accertamento.acc_tipo_accertamento_cod) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getDescrizAccertamento()) != null)
    {
      queries.add(" UPPER(accertamento.acc_evento_sociosan_des) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getCodiceFiscalePaziente()) != null)
    {
      queries.add(" UPPER(accertamento.acc_assistito_codfis) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getCodiceFiscaleOperatore()) != null)
    {
      queries.add(" UPPER(accertamento.acc_operatore_codfis) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getCognomePaziente()) != null)
    {
      // Patient name filters test assistito columns from the outer join, so an accertamento
      // without a matching patient fails them and is left out.
      queries.add(" UPPER(assistito.assistito_cognome) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    if((key = keys.getNomePaziente()) != null)
    {
      queries.add(" UPPER(assistito.assistito_nome) LIKE UPPER(?) ESCAPE '\\'\n");
      params.add(key);
    }

    // The interval is used only when it has exactly two slots; either bound may be null for an
    // open range, and both bounds are inclusive.
    Date[] interval = keys.getIntervalloDataAccertamento();
    if((interval != null) && (interval.length == 2))
    {
      if(interval[0] != null)
      {
        queries.add(" accertamento.accertamento_data >= ?\n");
        params.add(interval[0]);
      }
      if(interval[1] != null)
      {
        queries.add(" accertamento.accertamento_data <= ?\n");
        params.add(interval[1]);
      }
    }

    // With no conditions the query would end in a dangling WHERE or AND, so no search runs and
    // null is returned.
    if(queries.isEmpty())
      return null;

    // Copies the chosen template into a buffer before the conditions are appended.
    StringBuffer query = is_oracle8 ? new StringBuffer(query_find_oracle8) : new StringBuffer(query_find);
    for(int i=0; i<queries.size(); i++)
    {
      // The template already ends with WHERE or AND, so the separator goes only between
      // conditions.
      if(i != 0)
        query.append(" AND ");
      query.append((String)queries.get(i));
    }
    query.append(" ORDER BY accertamento.accertamento_data ASC, accertamento.accertamento_id ASC\n");

    // linkAccertamento returns null when queryObjects gives back null or no arrays.
    Object[][] vec = db.queryObjects(conn, query.toString(), params.toArray(), classes_find);
    return linkAccertamento(vec);
  }

  //
  //																PUT
  //
  //		non ci sono permessi da controllare
  private static final String query_insert =
   "INSERT INTO accertamento"+
   " ("+
   " accertamento_id,"+
   " accertamento_data,"+
   " acc_struttura_cod,"+
   " acc_tipo_accertamento_cod,"+
   " acc_assistito_codfis,"+
   " acc_operatore_codfis,"+
   " acc_evento_sociosan_des"+
   " )"+
   " VALUES ( ?, ?, ?, ?, ?, ?, ?)";   
  /**
   * Writes a new row with no permission check. Any related object may be null, and then its
   * foreign-key column is written as null. The order of params must match the column list of
   * query_insert.
   */
  public static void insert(DBDriver db, ISASConnection conn, Accertamento acc)
   throws DBException, ISASException
  {
     String codAcc = acc.getCodiceAccertamento();
    TipoAccertamento tipo = acc.getTipoAccertamento();
    StrutturaSocioSanitaria ssc = acc.getStrutturaSocioSanitaria();
    Paziente paz = acc.getPaziente();
    Operatore op = acc.getOperatore();

    Object[] params = new Object[] {
      codAcc,
      acc.getDataAccertamento(),
      (ssc != null) ? ssc.getCodiceStruttura() : null,
      (tipo != null) ? tipo.getCodiceTipoAccertamento() : null,
      (paz != null) ? paz.getCodFisPaziente() : null,
      (op != null) ? op.getCodFisOperatore() : null,
      acc.getDescrizAccertamento()
    };
    db.queryVoid(conn, query_insert, params);
  }

  //
  //																	POST
  //
  private static final String query_update =
   "UPDATE accertamento SET"+
   " accertamento_data = ?,"+
   " acc_evento_sociosan_des = ?"+
   " WHERE accertamento_id = ?";
  /**
   * Needs write permission on the record. It updates date and description, may then change the
   * group and mask of the permission record, and returns the record re-read by get, which repeats
   * a read-permission check.
   */
  public static Accertamento update(DBDriver db, ISASConnection conn, Accertamento acc)
   throws DBException, ISASException
  {
    String codAcc = acc.getCodiceAccertamento();
    ISASRecord permessi = check_permesso(db, conn, codAcc, 'W');
    
    Object[] params = new Object[] {
      acc.getDataAccertamento(),
      acc.getDescrizAccertamento(),
       codAcc
        };
    // The data update runs only when both date and description are non-null; otherwise the row
    // stays as it is and the method still goes on to the permission step.
    if((params[0] != null) && (params[1] != null) )
        db.queryVoid(conn, query_update, params);
    

    //
    //		modifica i permessi solo se la modifica non mi toglierebbe i permessi sull'oggetto
    //		che sto modificando
    //
    ISASUser caller = conn.getUserProfile();
    // Only the owner may change permissions: the test passes when no permission record exists yet
    // or when its uid equals the caller's uid, read before any change below.
    Integer caller_uid = caller.getUid();
    // il numero di permesso e' quello corrente prima di eseguire eventuali modifiche
    boolean num_permesso = (permessi == null) || permessi.getUid().equals(caller_uid);
    if(num_permesso)
    {
      JISASData new_permessi = acc.getPermessiAccertamento();
      if(new_permessi != null)
      {
        String old_mask = null;
        // The mask is compared in upper case, so a request differing only in case is not seen as a
        // change.
        String new_mask = (new_permessi.getJisas_mask() != null) ? new_permessi.getJisas_mask().toUpperCase() : null;
        Integer old_gid = null;
        Integer new_gid = new_permessi.getJisas_gid();

        //
        //		non posso mantenere un gruppo tra i permessi dell'accertamento
        //		che l'operatore non possiede, mi da' errore.. quindi lo vado a levar
        //
        if(new_gid != null)
        {
          // A requested group is kept only if it is the caller's primary gid or a key in the
          // caller's gids map; otherwise it becomes null and the old group stays.
          if((!caller.getGid().equals(new_gid))
            && (!caller.getGids().containsKey(new_gid)))
            new_gid = null;
        }

        // va sistemata la maschera dei permessi e va sostituita per prima cosa quella di default!
        final char[] basemask = {'R', 'W', 'D', 'R', 'W', 'D', 'R', 'W', 'D'};
        // Only nine-character masks are normalised: position 0 is forced to R, and each other
        // position keeps its letter only if it equals basemask there, else it becomes '-'.
        // Example: 'rwxr--r--' upper-cases to 'RWXR--R--'; position 2 holds 'X', not 'D', so the
        // result is 'RW-R--R--'. Any other length sets the mask to null, so the old one is kept.
        if((new_mask != null) && (new_mask.length() == basemask.length))
        {
          char[] cmask = new_mask.toCharArray();

          // per lo standard ISAS il primo deve sempre essere R
          if(cmask[0] != 'R')
            cmask[0] = 'R';

          for(int i=1; i<basemask.length; i++)
          {
            if(cmask[i] != basemask[i])
              cmask[i] = '-';
          }
          new_mask = new String(cmask);
        }
        else
          new_mask = null;                             

        // se ho l'accettamento che non aveva i permessi, va messo il record per poter fare l'update
        // dato che ho i permessi, posso dare l'insert della tupla
        if(permessi != null)
        {
          // old_mask and old_gid stay null when no permission record exists, so any valid new
          // value counts as a change.
          old_mask = permessi.getMask().toUpperCase();
          old_gid = permessi.getGid();
        }

        // va fatta l'update della tupla del gruppo e dei permessi
        if( ((new_mask != null) && (!new_mask.equals(old_mask)))
         || ((new_gid != null) && (!new_gid.equals(old_gid))) )
        {
          if(permessi == null)
          {
            QueryPermessi.insertDefaultPermessiAccertamento(db, conn, codAcc);
          }
          // The caller's uid goes in as owner together with the group and mask; a null group or
          // mask is passed on as null.
          QueryPermessi.updatePermessiAccertamento(db, conn, codAcc,
           caller_uid, new_gid, new_mask);
        }

        // si sostituiscono i 'nulli' nei permessi dell'accertamento
        new_permessi.setJisas_gid((new_gid != null) ? new_gid : old_gid);
        // Fills a null group or mask on the caller's object with the previous values; the
        // Accertamento returned comes from get, not from this object.
        new_permessi.setJisas_mask((new_mask != null) ? new_mask : old_mask);
      }
    }

    return get(db, conn, acc.getCodiceAccertamento());
  }

  //
  //																DELETE
  //
  private static final String query_delete =
   "DELETE FROM accertamento"+
   " WHERE accertamento_id = ?";
  /**
   * Needs delete permission before the accertamento row is removed; this method does not touch the
   * rows in permesso.
   */
  public static void delete(DBDriver db, ISASConnection conn, String codiceAccertamento)
   throws DBException, ISASException
  {
    check_permesso(db, conn, codiceAccertamento, 'D');
    db.queryVoid(conn, query_delete, new Object[] {codiceAccertamento});
  }

  // va letto il record e verificato se l'utente ha almeno i permesso passato in rwd
  public static ISASRecord check_permesso(DBDriver db, ISASConnection conn, String codiceAccertamento, char rwd)
   throws DBException, ISASException
  {
    // The permission record may be null when the accertamento has none; Permessi.check_permesso
    // receives it as it is, together with the caller's profile and the requested R, W or D.
    ISASRecord permessi = QueryPermessi.getPermessiAccertamento(db, conn, codiceAccertamento);
    Permessi.check_permesso(conn.getUserProfile(), permessi, rwd);
    // Clears the SQL command stored on the underlying DB record before the record goes back to
    // callers such as get and update.
    if((permessi != null) && (permessi.getDBRecord() != null))
      permessi.getDBRecord().setSQLCommand(null);
    return permessi;
  }

  /**
   * vv holds one array per mapped class, each indexed by result row, so vv[j][i] is the j-th
   * object of row i, and the length of vv[0] sets the row count. Each row is scanned by instanceof
   * and rebuilt into one Accertamento with its permissions, structure, type, operator and patient;
   * rows without an Accertamento are skipped. Example: six class arrays of three rows give at most
   * three objects. Null or empty input gives null.
   */
  private static Accertamento[] linkAccertamento(Object[][] vv)
  {
    if((vv != null) && (vv.length != 0))
    {
      Object[] vec0 = vv[0];
      ArrayList ret = new ArrayList(vec0.length);
      Accertamento acc;
      JISASData permessi;
      TipoAccertamento tipo;
      Paziente paziente;
      Operatore operatore;
      StrutturaSocioSanitaria ssc;

      Object obj;
      int m = vec0.length;
      int n;
      for(int i=0; i<m; i++)
      {
        // Every slot is reset for each row so a value from the previous row cannot carry over into
        // this one.
        acc = null;
        permessi = null;
        ssc = null;
        tipo = null;
        operatore = null;
        paziente = null;

        n = vv.length;
        for(int j=0; j<n; j++)
        {
          obj = vv[j][i];
          // A class missing from the row leaves its slot null, and that null is then set on the
          // Accertamento.
          if(obj instanceof Accertamento)
            acc = (Accertamento)obj;
          else if(obj instanceof JISASData)
            permessi = (JISASData)obj;
          else if(obj instanceof StrutturaSocioSanitaria)
            ssc = (StrutturaSocioSanitaria)obj;
          else if(obj instanceof TipoAccertamento)
            tipo = (TipoAccertamento)obj;
          else if(obj instanceof Operatore)
            operatore = (Operatore)obj;
          else if(obj instanceof Paziente)
            paziente = (Paziente)obj;
        }

        if(acc != null)
        {
          acc.setPermessiAccertamento(permessi);
          acc.setStrutturaSocioSanitaria(ssc);
          acc.setTipoAccertamento(tipo);
          acc.setOperatore(operatore);
          acc.setPaziente(paziente);
          ret.add(acc);
        }
      }

      return (Accertamento[])ret.toArray(new Accertamento[ret.size()]);
    }

    return null;
  }
}
