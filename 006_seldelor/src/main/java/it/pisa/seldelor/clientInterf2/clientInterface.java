/*
 * Declares, as an abstract class with no fields and no method bodies, the request operations a
 * client implementation must supply. There are generic exec-style calls that take a remote name,
 * an operation string and a payload, and named operations that return ISASRecord, Vector, String
 * or Object results. Every method throws Exception, so callers must catch or rethrow it. Ten of
 * the declarations have no access modifier, so only subclasses in this package can implement them
 * and only code in this package can call them.
 */
package it.pisa.seldelor.clientInterf2;

import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.swing2.JCariPaginate;

import java.util.Hashtable;
import java.util.Vector;

public abstract class clientInterface {
    
    /**
     * The exec-style overloads are chosen at compile time by the payload type, here a Hashtable
     * and on the next declaration a Vector, since the names and first two parameters are the same.
     */
    abstract Vector execReqVector(String fremote, String f1, Hashtable h)  throws Exception;
    
    abstract Vector execReqVector(String fremote, String f1, Vector h)  throws Exception;
    
    abstract ISASRecord execReqISAS(String fremote, String f1, ISASRecord i) throws Exception;
    
    abstract ISASRecord execReqISAS(String fremote, String f1, Hashtable v) throws Exception;
    
    /**
     * This pair differs only by a trailing second Vector, and the same pattern repeats for
     * execReqString_Vector, deleteVector and the update and insert vector overloads below.
     */
    abstract ISASRecord execReqISAS_Vector(String fremote, String f1, Hashtable vc, Vector v)  throws Exception;
    abstract ISASRecord execReqISAS_Vector(String fremote,String f1, Hashtable vc,Vector v,Vector s)  throws Exception;
    
    abstract String execReqString(String fremote, String f1, ISASRecord i)  throws Exception;
    
    abstract String execReqString_Vector(String fremote, String f1, Hashtable h,Vector v)       throws Exception;
    abstract String execReqString_Vector(String fremote, String f1, Hashtable h,Vector v,Vector s)       throws Exception;
    
    /**
     * The three delete overloads take either a record alone, a table name with a record, or a
     * table name with a Hashtable of data.
     */
    public abstract String delete(String service, ISASRecord isasRecord) throws Exception ;
    
    public abstract String delete(String service,String table, ISASRecord isasRecord) throws Exception;
    
    public abstract String delete(String service, String table, Hashtable dataIn) throws Exception;
    
    public abstract String deleteVector(String serviceName, String tableName, Hashtable hash, Vector vector)    throws Exception;
    
    public abstract String deleteVector(String serviceName, String tableName, Hashtable hash, Vector vector, Vector vector1)    throws Exception;
    
    public abstract ISASRecord insert(String serviceName, Hashtable hash)  throws Exception;
    
    public abstract ISASRecord insert(String serviceName,String table, Hashtable dataIn) throws Exception;
    
    public abstract Vector insertVector(String serviceName, Vector vector)    throws Exception;
    
    public abstract Vector insertVector(String serviceName, String table,Vector vector)    throws Exception;
    
    public abstract ISASRecord select(String service, Hashtable dataIn)    throws Exception;
    
    public abstract ISASRecord select(String service, String table, Hashtable dataIn)    throws Exception;
    
    
    /**
     * ReadVector is the only public method here whose name starts with a capital letter, so
     * callers must match that spelling exactly.
     */
    public abstract Vector ReadVector(String phpServer, String table) throws Exception;
    
    public abstract Vector selectGrid(String serverPath, Hashtable chiave) throws Exception;
    
    public abstract Vector selectGrid(String serverPath,String tableNameMissing, Hashtable chiave)    throws Exception;
    
    public abstract ISASRecord update(String serviceName, ISASRecord isasRecord)    throws Exception;
    
    public abstract ISASRecord update(String serviceName, String table, ISASRecord isasRecord)  throws Exception;
    
    /**
     * updateVector and updateISASVector differ in whether the base data arrives as a Hashtable or
     * as an ISASRecord.
     */
    public abstract ISASRecord updateVector(String table, String tableInVector, Hashtable hash, Vector vector) throws Exception ;
    
    public abstract ISASRecord updateISASVector(String table, String tableInVector, ISASRecord isasRecord, Vector vector) throws Exception ;
    
    public abstract ISASRecord updateVector(String table, String tableInVector, Hashtable hash, Vector vector, Vector vector1)    throws Exception;
    
    public abstract ISASRecord updateISASVector(String table, String tableInVector, ISASRecord isasRecord, Vector vector, Vector vector1)   throws Exception;
    
    /**
     * These insertVector overloads return one ISASRecord, while the earlier insertVector forms
     * return a Vector; Java tells them apart by parameter list alone.
     */
    public abstract ISASRecord insertVector(String table, String tableInVector, Hashtable hash, Vector vector)    throws Exception;
    
    public abstract ISASRecord insertVector(String table, String tableInVector, Hashtable hash, Vector vector, Vector vector1)     throws Exception;
    
    /**
     * Unlike the other exec-style declarations, this one is public and works on plain Object
     * values.
     */
    public abstract Object execReqObject(String fremote, String fwhat, Object obj)  throws Exception;
    
    public abstract Object execFileObject(String fremote, String fwhat, String filename, Object[] obj,Hashtable params) throws Exception;

    /**
     * The key arrives either as a Hashtable or as a JCariPaginate, followed by the same two int
     * arguments.
     */
    public abstract Vector selectGridPaginate(String serverPath, Hashtable chiave, int offset, int mr) throws Exception;
    public abstract Vector selectGridPaginate(String serverPath, JCariPaginate p, int offset, int mr) throws Exception;
    
    
    /**
     * This third execReqISAS_Vector overload takes a single Vector with no Hashtable, and it stays
     * package-private.
     */
    abstract ISASRecord execReqISAS_Vector(String fremote, String f1, Vector v)  throws Exception;
    public abstract ISASRecord updateVector(String table, String tableInVector,Vector vector) throws Exception ;
    
    
}
