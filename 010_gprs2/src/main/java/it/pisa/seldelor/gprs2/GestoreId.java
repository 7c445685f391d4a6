/*
 * Stores a pair of strings in a file named by a generated id and hands them back once. creaID
 * builds the id from the first character of credenziali[0] plus generatore.next(), writes both
 * strings on separate lines to path + id + ".cid" and returns the id. prendiID reads those two
 * lines back and deletes the file. path is concatenated as is, so it needs a trailing separator.
 * Example: "abc" with next() giving 42 yields id "a42" and file path + "a42.cid".
 */
package it.pisa.seldelor.gprs2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class GestoreId {
    private final static String EXT = ".cid";

    public GestoreId(){

    }

    public static void main(String[] args) {
    }

    public static String[] prendiID(String path,String id) throws Exception{
        String nomegen = path + id + EXT;

        String[] credenziali = new String [2];

        File fs = new File(nomegen);
        BufferedReader rd = new BufferedReader(new FileReader(fs));

        try {
            // readLine returns null past the end of the file, so a short file yields null entries.
            credenziali[0] = rd.readLine();
            credenziali[1] = rd.readLine();
        } finally {
            rd.close();
        }

        // Deleting the file after the read lets each id be redeemed only once.
        fs.delete();

        return credenziali;

    }

    public static String creaID(String path,String[] credenziali) throws Exception{
        generatore gen = generatore.getInstance();

        String nomegen = "" + credenziali[0].charAt(0) + gen.next();

        File fs = new File(path + nomegen + EXT);
        FileWriter wr = new FileWriter(fs);
        try {
            wr.write(credenziali[0]);
            wr.write(System.getProperty("line.separator"));
            wr.write(credenziali[1]);
            wr.write(System.getProperty("line.separator"));
            wr.flush();
        } finally {
            wr.close();
        }

        return nomegen;
    }
}
