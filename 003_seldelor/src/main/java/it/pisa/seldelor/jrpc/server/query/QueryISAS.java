/*
 * Runs lookups on the isas_group and isas_user tables through DBDriver.queryRaw on a connection
 * the caller supplies, collecting rows in private ResultSetParser classes.
 */
package it.pisa.seldelor.jrpc.server.query;

import it.pisa.seldelor.dbinterf2.DBException;
import it.pisa.seldelor.jrpc.server.db.DBDriver;
import it.pisa.seldelor.jrpc.server.db.ResultSetParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.SortedMap;
import java.util.TreeMap;

public class QueryISAS {
  static final String db_table_name = "isas_group";
  private static final String query_get_groups_common =
    "SELECT isas_gid, isas_descr "                                                                                        +
      "FROM " + db_table_name;

  private static final String query_get_user_descr
    = "SELECT isas_descr FROM isas_user WHERE isas_uid = ?";

  /** map (Integer -> String)
    */
  public static SortedMap getGroups(DBDriver db, Connection raw_conn, Integer[] gids) throws DBException {
    // An empty array returns an empty map without querying, since an SQL "IN ()" list cannot be
    // empty.
    if (gids.length == 0)
      return new TreeMap();
    StringBuffer query = new StringBuffer(query_get_groups_common);
    query.append(" WHERE isas_gid IN (");
    // One placeholder per id, e.g. three ids give " WHERE isas_gid IN (?, ?, ?)", bound from gids
    // in order.
    for (int i=0; i<gids.length; i++)
      query.append(i==0 ? "?" : ", ?");
    query.append(")");
    GetGroupsParser parser = new GetGroupsParser(gids);
    db.queryRaw(raw_conn, query.toString(), gids, parser);
    return parser.map;
  }

  private static class GetGroupsParser implements ResultSetParser {
    private final SortedMap map = new TreeMap();

    /**
     * Each requested gid starts mapped to an empty string, so ids with no row still appear; rows
     * found overwrite them with the trimmed description.
     */
    private GetGroupsParser(Integer[] gids) {
      for (int i=0; i<gids.length; i++)
        map.put(gids[i], "");
    }

    public void parse(ResultSet set) throws Exception {
      while (set.next())
        map.put(new Integer(set.getInt(1)), set.getString(2).trim());
    }
  }
  public static String getUserDescription(DBDriver db, Connection raw_conn, Integer uid) throws DBException {
    GetIsasDescrParser parser = new GetIsasDescrParser();
    db.queryRaw(raw_conn, query_get_user_descr, new Object[] { uid }, parser);
    return parser.descr;
  }

  private static class GetIsasDescrParser implements ResultSetParser {
    private String descr = null;

    public void parse(ResultSet set) throws Exception {
      // Only the first row is read; with no row descr stays null and getUserDescription returns
      // null.
      if (set.next()) descr = set.getString(1).trim();
    }
  }

}
