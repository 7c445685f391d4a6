/*
 * Collects document pieces in order in a Vector: a header from open, section text from write, and
 * a footer from close. getFile concatenates all stored strings in insertion order and returns them
 * as bytes, one byte per char.
 */
package it.pisa.seldelor.merge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class mergeSpool implements Serializable{
    private Vector spooler = new Vector();

    public void close(String righe_di_coda) {
        spooler.addElement(righe_di_coda);
    }

    public void open(String righe_di_testa) {
        spooler.addElement(righe_di_testa);
        String arnold = (String) spooler.firstElement();
    }

    public byte[] getFile() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String riga = null;
        spooler.size();
        for (int i = 0; i < spooler.size(); i++) {
            riga = (String) spooler.get(i);
            for (int c = 0; c < riga.length(); c++) {
                // ByteArrayOutputStream.write(int) keeps only the low eight bits, so any char
                // above 255 loses its high byte.
                baos.write(riga.charAt(c));

            }
        }
        baos.close();
        return baos.toByteArray();
    }

    public void write(String maskChar) {
        spooler.addElement(maskChar);
        String arnold = (String) spooler.lastElement();
    }
}
