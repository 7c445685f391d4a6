/*
 * Converts nested structures of Hashtable, Vector, String, Integer, Double, Boolean, java.sql.Date
 * and null to JSON text, and reads such text back through a Jackson JsonParser. serialize walks
 * the object recursively and hands maps to serializeHastable. ISASRecord and myLogin objects are
 * stored in the shared static InstanceRepository and written as a map with a class name and an
 * instance id. deserialize reads tokens recursively, and any object holding the class-name key
 * goes to deserializeObject, which fetches the stored instance by its id. A record can therefore
 * be restored only after it was serialized with a positive persistence and while its id is still
 * in the repository.
 */
package it.pisa.seldelor.util.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASEnv;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.myLogin;

import java.sql.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Gestore generico di una struttura di dati annidata,
 * serializzata e deserializzata in formato Json.
 *
 * Lavora grazie alle interfacce fornite da Jackson,
 * ovvero <code>JsonParser</code> ed i suoi abbinamenti
 * <code>JsonToken</code> e <code>JsonFactory</code>.
 *
 * Questo e' il formato Json di riferimento.
 *
 * {campo1:valore1, campo2:valore2}
 *
 * <ul>
 * <li> Tutti i tipi gestibili sono i seguenti:</li>
 *      <ul>
 *          <li>Hashtable (strutture)</li>
 *          <li>Vector (indicizzazione)</li>
 *          <li>Tutti gli oggetti che implementano ISASRecord (DBRecord)</li>
 *          <li>myLogin</li>
 *          <li>String</li>
 *          <li>Integer</li>
 *          <li>Date (vedi costante JSONDATE)</li>
 *          <li>Boolean</li>
 *          <li>Double</li>
 *          <li>null (vedi valore null del formato Json - campoX:null)</li>
 *      </ul>
 * </ul>
 */

public class JsonHandler
{
    /**
     * Reserved map keys added during serialization; on reading, any object that contains CLASSNAME
     * is treated as a reference into the repository rather than as plain data.
     */
    private static final String INSTANCEID = "@InstanceId";
    private static final String CLASSNAME  = "@ClassName";
    private static final String JSONDATE   = "@Date_";

    private static final String myVersion = "10/01/2013";
    /**
     * Static but assigned only by the constructor, so error messages built before any JsonHandler
     * is created start with an empty prefix.
     */
    private static String myName = "";
    /**
     * Shared by every instance and by main; serialize inserts objects here and deserializeObject
     * extracts them by id.
     */
    private static InstanceRepository instanceRepository = InstanceRepository.getInstance();


    public JsonHandler()
    {
        myName = getClass().getName();
        System.out.println(myName +" Version "+ myVersion);
    }


    /**
     * Each key is cast to String and written in quotes without escaping, and each value goes
     * through serialize with the same persistence. Keys come out in Hashtable enumeration order,
     * which is not insertion order; an empty map gives "{}".
     */
    private String serializeHastable(Hashtable h, long persistence)
    throws Exception
    {
        StringBuffer s = new StringBuffer(1024);
        String sep = "";

        Enumeration e = h.keys();
        while (e.hasMoreElements())
        {
            String k = (String) e.nextElement();
            s.append(sep + "\"" + k + "\":" + serialize (h.get(k), persistence));
            if (sep.equals("")) sep = ", ";
        }

        return "{" + s + "}";
    } 


    /**
     * Uses the repository's default persistence, so records serialized through this overload carry
     * the class name and id only when that default is above zero.
     */
    protected String serialize (Object obj)
    throws Exception
    {
        return serialize(obj, InstanceRepository.DEFAULT_PERSISTENCE);
    }

    /**
     * The order of the instanceof checks matters: ISASRecord and myLogin are tested before
     * Hashtable and Vector, so those objects are never written as plain containers. Any type not
     * listed, such as Long, Float or a java.util.Date that is not a java.sql.Date, ends in the
     * exception at the bottom.
     */
    public String serialize (Object obj, long persistence)
    throws Exception
    {
        StringBuffer s = new StringBuffer(1024);

        if (obj == null)
        {
            return "null";
        }
        else
        if (obj instanceof ISASRecord)
        {
            Hashtable h = ((ISASRecord) obj).getHashtable();
            // With a persistence of zero or less the record is written as plain data without the
            // reserved keys, so deserialize returns a Hashtable instead of the record.
            if (persistence > 0)
            {
                // serve per ripristinare l'oggetto durante la deserializzazione
                h.put(CLASSNAME, obj.getClass().getName());
                // The id returned by insert is what deserializeObject later passes to extract; the
                // persistence value is handed to the repository along with the object.
                h.put(INSTANCEID, instanceRepository.insert(obj, persistence));
            }
            return serializeHastable(h, persistence);
        }
        else
        if (obj instanceof myLogin)
        {
            // Only the class name and the id are written, none of the login's data, and the login
            // is inserted without the persistence argument, so the caller's persistence has no
            // effect on it.
            Hashtable h = new Hashtable();
            h.put(CLASSNAME, obj.getClass().getName());
            // l'oggetto resta nel repository e viene recuperato
            // tramite l'identificativo durante la deserializzazione
            h.put(INSTANCEID, instanceRepository.insert(obj));
            return serializeHastable(h, persistence);
        }
        else
        if (obj instanceof Hashtable) 
        {
            return serializeHastable((Hashtable) obj, persistence);
        }
        else
        if (obj instanceof Vector)
        {
            Vector v = (Vector) obj;
            String sep = "";
            // Elements are serialized recursively in index order and joined with ", ", e.g. a
            // Vector holding 1 and "a" becomes [1, "a"], and an empty Vector becomes [].
            for (int i=0; i<v.size(); i++)
            {
                s.append(sep + serialize (v.elementAt(i), persistence));
                if (sep.equals("")) sep = ", ";
            }
            return "[" + s + "]";
        }
        else
        if (obj instanceof String)
        {
            // Strings are trimmed, so leading and trailing blanks are lost on a round trip. Only "
            // and \ get a backslash in front, control characters are written as unicode escapes.
            String p = ((String) obj).trim();
            for (int i=0; i<p.length(); i++)
            {
                if (p.charAt(i) < ' ')
                {
                    s.append(String.format("\\u%04x", (int) p.charAt(i)));
                    continue;
                }
                if (p.charAt(i) == '\"' || p.charAt(i) == '\\')
                    s.append("\\");
                s.append(p.charAt(i));
            }
            return "\"" + s + "\"";
        }
        else
        if (obj instanceof Integer)
        {
            return ((Integer) obj).toString();
        }
        else
        if (obj instanceof java.sql.Date)
        {
            // The date is written as a quoted string because JSON has no date type; deserialize
            // recognises it by the prefix.
            return "\"" + JSONDATE + ((java.sql.Date)obj).getTime() + "\"";
        }
        else
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).toString();
        }
        else
        if (obj instanceof Double)
        {
            return ((Double) obj).toString();
        }
        else
        {
            throw new Exception (myName + 
                                 ".serialize(): unknown type [" + 
                                 obj.getClass().getName() + "]");
        }
    }


    /**
     * Looks up the stored instance by the id in the map. For a record it first copies every
     * non-reserved key from the JSON into it, and then removes from the record's table each key
     * the JSON did not contain. A myLogin is returned unchanged, and a missing id or any other
     * type raises an exception.
     */
    private Object deserializeObject(Hashtable h)
    throws Exception
    {
        Object obj = instanceRepository.extract(h.get(INSTANCEID));

        if (obj instanceof ISASRecord)
        {
            ISASRecord rec = (ISASRecord) obj;
            Enumeration e = h.keys();
            for (; e.hasMoreElements() ;)
            {
                String k = (String) e.nextElement();
                if (! k.equals(INSTANCEID) && ! k.equals(CLASSNAME))
                {
                    rec.put(k, h.get(k));
                }
            }

            // pulizia, regolarizza un po l'ISASRecord, giusto perche'
            // un insert o un update salvano tale e quale quello che c'e'
            // nella struttura interna...
            Hashtable hrec = rec.getHashtable();
            Enumeration e1 = hrec.keys();
            for (; e1.hasMoreElements() ;)
            {
                String k = (String) e1.nextElement();
                // Because deserialize drops fields whose value is null, a field sent as null is
                // removed from the record here instead of being set to null.
                if (! h.containsKey(k)) hrec.remove(k);
            }

            return rec;
        }
        else
        if (obj instanceof myLogin)
        {
            return obj;
        }
        else
        {
            if (obj == null)
                throw new Exception (myName + 
                                     ".deserializeObject(): instance not found [" + 
                                     h.get(INSTANCEID) + "]");
            throw new Exception (myName + 
                                 ".deserializeObject(): unknown type [" + 
                                 obj.getClass().getName() + "]");
        }
    }


    /**
     * Reads one value starting at the parser's current token, first advancing if there is none,
     * and leaves the parser on that value's last token so the caller's next nextToken moves past
     * it. Inside an object, the FIELD_NAME branch advances to the value token and returns the
     * name, so the second recursive call reads the value.
     */
    public Object deserialize (JsonParser jp)
    throws Exception
    {
        JsonToken currentToken = jp.getCurrentToken();

        if (currentToken == null) currentToken = jp.nextToken();

        if (currentToken == JsonToken.START_OBJECT)
        {
            Hashtable h = new Hashtable();

            while (jp.nextToken() != JsonToken.END_OBJECT)
            {
                Object k = deserialize (jp); // e' di tipo String necessariamente
                Object x = deserialize (jp); // puo' essere di tipo qualunque ma null
                // For example {"a":null} gives an empty Hashtable.
                if (x != null) h.put(k, x);  // un null nella struttura non serve a nulla
            }

            if (h.containsKey(CLASSNAME))
            {
                return deserializeObject(h);
            }
            else
            {
                return h;
            }
        }
        else
        if (currentToken == JsonToken.START_ARRAY)
        {
            Vector v = new Vector();

            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                v.add( deserialize(jp) );
            }

            return v;
        }
        else
        if (currentToken == JsonToken.FIELD_NAME)
        {
            currentToken = jp.nextToken();
            // At the value token Jackson's getCurrentName still reports the enclosing field name,
            // which is why advancing first does not lose the key.
            return jp.getCurrentName();
        }
        else
        if (currentToken == JsonToken.VALUE_STRING)
        {
            String p = jp.getText();
            if (p.startsWith(JSONDATE))
            {
                // The text after the six-character prefix must be a whole number; "@Date_abc"
                // raises a NumberFormatException.
                Long j = new Long(p.substring(JSONDATE.length()));
                return new java.sql.Date(j.longValue());
            }
            else
            {
                return p;
            }
        }
        else
        if (currentToken == JsonToken.VALUE_NUMBER_INT)
        {
            // Only int values are supported; an integer outside the int range makes Jackson throw
            // instead of returning a Long.
            return new Integer(jp.getIntValue());
        }
        else
        if (currentToken == JsonToken.VALUE_NUMBER_FLOAT)
        {
            return new Double(jp.getDoubleValue());
        }
        else
        if (currentToken == JsonToken.VALUE_NULL)
        {
            return null;
        }
        else
        if (currentToken == JsonToken.VALUE_TRUE)
        {
            return new Boolean(true);
        }
        else
        if (currentToken == JsonToken.VALUE_FALSE)
        {
            return new Boolean(false);
        }
        else
        {
            throw new Exception (myName + 
                                 ".deserialize(): unknown token [" + 
                                 currentToken.asString() + "]");
        }
    }


    /**
     * Builds an array for testing. For n = 2 the object holds campo0 and campo1 with string values
     * and campo2 with a date string; the array holds that object twice, then a bare date string
     * and a null.
     */
    private static String getTestInput(int n)
    {

        String o = "";
        String sep = "";

        int i;
        for (i=0; i<n; i++)
        {
            o += sep + "\"campo"+ i +"\":\"valore"+ i +"\"";;
            if (sep.equals("")) sep = ", ";
        }

        o = "{" + o + ", \"campo"+ i +"\":\"" + "@Date_" +"13208256\"}";

        String a = "[" + o + ", " + o + ", \"" + "@Date_" + "13208256\", null]";

        return a;
    }


    /**
     * Returns the connection obtained from the environment, closing the environment first. On any
     * failure it prints the exception and returns null.
     */
    private static ISASConnection ApriConnessioneISAS()
    {
        ISASConnection isasc = null;

        try
        {
            ISASEnv isasenv = new ISASEnv();
            isasenv.init(
                        "oracle.jdbc.driver.OracleDriver",
                        "jdbc:oracle:thin:USER/PASSWORD@db.example:1521:ASTER",
                        "ORAX", new Integer (0), false);
            isasc = isasenv.getProcConnection ("SINS_AS", "GUEST", "GUEST");

            isasenv.close();

            return isasc;
        }
        catch (Exception e)
        {
            System.out.println (myName + ".ApriConnessioneISAS(): " + e);
            return null;
        }
    }


    /**
     * Every element is cast to ISASRecord, so the Vector must contain records only.
     */
    static void print (Vector v)
    {
        for (int i=0; i<v.size(); i++)
        {
            ISASRecord r = (ISASRecord) v.elementAt(i);
            Hashtable h = r.getHashtable();
            System.out.println (h);
        }
    }


    /**
     * Runs a JSON round trip on the test input, then serializes records read from the database and
     * a login object, and finally prints and closes the shared repository.
     */
    public static void main (String args [])
    throws Exception
    {

        String a = getTestInput(2);
        System.out.println ("in = " + a);

        JsonFactory jsonfactory = new JsonFactory();
        JsonHandler jst = new JsonHandler();
        JsonParser jp = jsonfactory.createJsonParser(a);
        Object obj = jst.deserialize(jp);
        System.out.println(obj);
        System.out.println ("ou = " + jst.serialize(obj));
        jp.close();
        System.out.println ("\n==================================\n");

        ISASConnection ic = ApriConnessioneISAS();
        ISASCursor cur = ic.startCursor("SELECT * FROM cartella WHERE cognome LIKE 'ROSSI%' ORDER BY cognome, nome");
        Vector v = cur.getAllRecord();
        cur.close();
        ic.close();

        print(v);

        // A persistence of 1000 makes each record carry the class name and an instance id, so the
        // output could be deserialized back into the same records.
        String s = jst.serialize(v, 1000);
        System.out.println ("ou = " + s);
        
        myLogin mylogin = new myLogin();
        mylogin.put("GUEST", "GUEST", "");
        String s3 = jst.serialize(mylogin, 0);
        System.out.println (s3);

        instanceRepository.print();
        instanceRepository.close();

    }
}
