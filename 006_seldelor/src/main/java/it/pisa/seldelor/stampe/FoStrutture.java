/*
 * Developer helpers run from main, reporting only through the debug log. faiHashtable flattens a
 * Hashtable into key=@=value pairs each ended by #@#, and tokenizza parses such a string back into
 * a Hashtable, as recuperaHashTable shows on a sample line. testMettiApici reads a text file and
 * logs its lines as single-quoted fragments joined with ||, wrapped near 90 characters.
 */
package it.pisa.seldelor.stampe;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FoStrutture {
private static final Log LOG=LogFactory.getLog(FoStrutture.class);
/**
 * Ends each pair; a pair is key, separatoreKeyValue, value, then this marker. faiHashtable writes
 * the same literals directly.
 */
private static final String separatoreListaValori="#@#";
private static final String separatoreKeyValue="=@=";

/**
 * The flags are fixed in code, so choosing which helpers run means editing them; as set, only
 * testMettiApici runs.
 */
public static void main(String[] args) {
	String linea="";
	boolean ottieniHash=false;
	boolean recuperahash=false;
	boolean mettiApici=true;
	if(ottieniHash){
		linea=faiHashtable();
	}
	if(recuperahash){
		recuperaHashTable();
	}
	if(mettiApici){
		testMettiApici("C:/AsTer_svi_server/AsterServer/sinssnt_server/src/REPORT/template.fo");
	}

}

private static void testMettiApici(String filePath){
	try {
		BufferedReader reader=new BufferedReader(new FileReader(filePath));
		String valore="";
		String modificare="";
		String lunghezza="";
		//accumula le linee con gli apici, stampate oltre i 90 caratteri
		String line="";
		
		while((valore=reader.readLine())!=null){
			if(valore!=null && valore.length()>0){
				modificare=valore.trim();
				// lunghezza collects every quoted line without the || joiners, only to log its
				// total length at the end.
				lunghezza=new StringBuffer(lunghezza).append("'").append(modificare).append(" '").toString();
				// The test counts only the trimmed text, not the quotes and joiner added after it,
				// so an emitted line can pass 90: with line at 80 and a 10-character entry the sum
				// is 90, not over, and the appended fragment brings the line to 97.
				if(line.length()+modificare.length()>90){
					LOG.debug(line);
					line="";	
				}
				line=new StringBuffer(line).append(line.length()>0?" ":"").append("'").append(modificare).append(" '").append(" ||").toString();
				
			}
		}
		// Logs the last partial chunk, which the loop never flushes.
		LOG.debug(new StringBuffer(line).append("\n").toString());
		reader.close();
		LOG.debug(new StringBuffer( "lunz>" ).append(lunghezza.length()).toString());
		
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	
}
private static void recuperaHashTable(){
	String linea="last_resp_po_siast=@=IL RESPONSABILE P.O. SIAST#@#last_dirett_UOS_base=@=IL DIRETTORE DI U.O.S. ASSISTENZA SOCIALE DI BASE#@#allegato-2=@=lettera_positivo_B#@#allegato-1=@=lettera_positivo_A#@#mezzo_erog_indir_tesor_comun =@=Via Esempio 1#@#frase_post_lettera=@=Responsabile P.O. SIAST Quartiere#@#last_ass_soc_base_riep=@=Assistenza Sociale di Base e Residenziale#@#resp_UOS_riep=@=Il Responsabile U.O.S.#@#raccomandata=@=R A C C O M A N D A T A#@#citta_li_bef_let=@=FIRENZE#@#citta_li=@=FIRENZE#@#negato=@=lettera_negativo#@#";
	String nomeHashTableDaInserire="dati";
	Hashtable datiRecuperati=FoStrutture.tokenizza(linea,separatoreKeyValue,separatoreListaValori,nomeHashTableDaInserire);
	LOG.debug(new StringBuffer( "\n datiRecuperati>" ).append(datiRecuperati)
			.append("<\n linea da inserire\n" )
			.append(linea).append("\n")
			.append("lunghezza>")
			.append(linea.length()).append("<")
			.toString());
	
}

/**
* riceve una stringa con i dati codificati 
* onde per cui
* nome_campo1SEPARATOREEQUALne_contenuto_campo1 
* nomecampo2SEPARATOREEQUALne_contenuto_campo2 ecc
* e li inserisce in un HashTable ritorndando l'oggetto 
*
* @param parametri  dati codificati
* @param separatoreKeyValue es ":" il carattere usato per dividere nomecampo da contenuto 
* @param separatoreListaValori  es * il carattere usato per dividere nomecampo+contenuto 
* @param hashTable nome dell'oggetto hashTable che si vuole inserire
* @return la Hashtable con le coppie nomecampo/contenuto
*/
private static Hashtable tokenizza(String parametri,String separatoreKeyValue,String separatoreListaValori,String hashTable){
	String punto="tokenizza ";
	String key="";
	String value="";
	LOG.debug(new StringBuffer( punto ).append(" parametri>").append(parametri).append("\n").toString());
	String esaminaListaKeyValue=parametri;
	String esaminaKeyValue="";
// An empty input skips the loop and yields an empty table.
boolean fine=esaminaListaKeyValue.length()>0?true:false;
Hashtable datirecuperati=new Hashtable();
	while(fine){
		// Parsing stops at the first pair not followed by separatoreListaValori or starting with
		// it, so in "a=@=1#@#b=@=2" only a is read.
		int posizione=esaminaListaKeyValue.indexOf(separatoreListaValori);
		if(posizione>0){
			// Always true here, since posizione>0 means text remains; the loop ends only through
			// the else branch.
			fine=esaminaListaKeyValue.length()>0?true:false;
			esaminaKeyValue=esaminaListaKeyValue.substring(0,posizione);
			esaminaListaKeyValue=esaminaListaKeyValue.substring(posizione+separatoreListaValori.length(),esaminaListaKeyValue.length());
			// Only the first key separator splits, so a value may contain it; a pair with no
			// separator or an empty key is skipped. Keys are not trimmed, so a space before =@=
			// stays in the key.
			int posizioneKey=esaminaKeyValue.indexOf(separatoreKeyValue);
			if(posizioneKey>0){
					key=esaminaKeyValue.substring(0,posizioneKey);
					value=esaminaKeyValue.substring(posizioneKey+separatoreKeyValue.length(),esaminaKeyValue.length());
					// The table name changes only the debug text; both branches store the pair
					// alike, and a repeated key keeps the later value.
					if(valida(hashTable)){
						datirecuperati.put(key,value);
						LOG.debug(new StringBuffer().append(hashTable).append(".put(\"").append(key).append("\",\"").append(value).append("\");").toString());
					}else{
						datirecuperati.put(key,value);
						LOG.debug(new StringBuffer( "\"" ).append( key ).append( "\",\"" ).append(value).append( "\" ").toString());
				}
			}
		}else{
			fine=false;
		}
		
	}
	return datirecuperati;
}
/**
 * True only for a non-null string with at least one non-whitespace character.
 */
private static boolean valida(String valore){
	if(valore!=null && valore.trim().length()>0){
		return true;
	}else{
		return false;
	}
}
private static String faiHashtable(){
	Hashtable dati=new Hashtable();
	//setting dati da visualizzare nel foglio 
	dati.put("dipartimento","DIPARTIMENTO TERRITORIO");
	dati.put("infodipartimento","U.OC. SERVIZI SOCIALI ");
	dati.put("comuCommis"," l'' azienda ASL 11 ");
	dati.put("firmadirettore","IL DIRETTORE DI U.O.S. ASSISTENZA SOCIALE TERRITORIALE");
	
	//fine set dati
	
	String key="";
	String valore="";
	String linea="";
	// Pairs come out in Hashtable enumeration order, not insertion order; each ends with #@#, so
	// the last pair is also terminated as tokenizza requires.
	Enumeration keys=dati.keys();
	while(keys.hasMoreElements()){
		key=(String)keys.nextElement();
		valore=(String)dati.get(key);
		linea=new StringBuffer(linea).append(key).append("=@=").append(valore).append("#@#").toString();
	}
	LOG.debug(new StringBuffer( "line da inserire \n\n" ).append(linea).append("\n\n")
			.append("lunghezza>")
			.append(linea.length()).append("<")
			.toString());
	return linea;
}
}
