/*
 * Declares, with no implementation, the contract a concrete client data backend must fulfil:
 * generic dispatch through execOperation and execFileOperation, plus families of select, insert,
 * update and delete calls. Most calls take the user name first and a cariTableCom command. Their
 * overloads add an explicit table name, a Vector of rows or key values, or a Swing widget such as
 * JCariTable or JCariComboBox. The class holds no fields, so any shared state or call order
 * belongs to subclasses.
 */
package it.pisa.seldelor.clientInterf2;

import it.pisa.seldelor.swing2.JCariComboBox;
import it.pisa.seldelor.swing2.JCariPaginate;
import it.pisa.seldelor.swing2.JCariTable;
import it.pisa.seldelor.swing2.util.cariTableCom;

import java.util.Vector;

public abstract class client_db_def {

    /**
     * These two are the only public operations, so code outside the package and the subclasses
     * reaches the backend through them alone, getting back an untyped Object it must cast.
     */
    public abstract Object execOperation(String operation,String user,Object criteria);
    public abstract Object execFileOperation(String operation,String user,String file,Object[] params,cariTableCom command);
    /**
     * Subclasses supply the clientInterface they use; nothing in this class calls it.
     */
    protected abstract clientInterface getClientInterface();
    
    protected abstract int select(String user,cariTableCom command);
    protected abstract Vector ReadVector(String user,String class_name);
    protected abstract int select_report(String user,String table,cariTableCom command);

    /**
     * The second overload differs only by an explicit table name; how keyDesUtente and
     * keyDesSistem are used is up to the implementation.
     */
    protected abstract int selectCombo(String user,cariTableCom command,JCariComboBox combo,String keyDesUtente,String keyDesSistem);
    protected abstract int selectCombo(String user,String table,cariTableCom command,JCariComboBox combo,String keyDesUtente,String keyDesSistem);
    protected abstract int selectGrid(String user,cariTableCom command,JCariTable combo);
    protected abstract int selectGrid(String user,String from_table,cariTableCom command,JCariTable combo);
    /**
     * Unlike the other selects, this returns a Vector instead of an int and takes no cariTableCom,
     * only the paginated widget.
     */
    protected abstract Vector selectGridPaginate(String user,JCariPaginate tablePaginate);

    protected abstract int select(String user,String query,cariTableCom command);

    protected abstract int insert(String user,cariTableCom command);
    protected abstract int insert(String user,String table_name,cariTableCom command);
    protected abstract int insert_report(String user,String table_name,cariTableCom command);
    protected abstract int insertVector(String user,String table_name,cariTableCom command,Vector key_values);
    protected abstract int insertVector(String user,String table_name,cariTableCom command,Vector release_only,Vector key_values);
    protected abstract int insertVector(String user,cariTableCom command,JCariTable table);
    protected abstract int insertVector(String user,String table_name,JCariTable table);
    protected abstract int insertVector(String user,String table_name,cariTableCom command,JCariTable table);
    protected abstract int insertComVector(String user,String class_name,cariTableCom command,JCariTable table);
   
    protected abstract int update(String user,cariTableCom command);
    protected abstract int update(String user,String table_name,cariTableCom command);    
    protected abstract int updateVector(String user,String table_name,cariTableCom command,Vector data);
    /**
     * Same parameter lists as the matching updateVector overloads, kept under a separate name.
     */
    protected abstract int updateISASVector(String user,String table_name,cariTableCom command,Vector data);
    protected abstract int updateVector(String user,String table_name,cariTableCom command,Vector data,Vector key_values);
    protected abstract int updateISASVector(String user,String table_name,cariTableCom command,Vector data,Vector key_values);
    /**
     * The only update overload that takes a what_to_do string in place of a command.
     */
    protected abstract int updateVector(String user,String table_name,JCariTable table,String what_to_do);
    protected abstract int updateComVector(String user,String table_name,cariTableCom command,JCariTable table);

    /**
     * The two shortest delete overloads take no cariTableCom at all.
     */
    protected abstract int delete(String user);
    protected abstract int delete(String user,String table_name);
    protected abstract int delete(String user,String table_name,cariTableCom command);
    
    protected abstract int deleteVector(String user,String table_name,cariTableCom command,Vector data);
    protected abstract int deleteVector(String user,String table_name,cariTableCom command,Vector data,Vector key_values);
    protected abstract int deleteVector(String user,String table_name,cariTableCom command,JCariTable table);
}
