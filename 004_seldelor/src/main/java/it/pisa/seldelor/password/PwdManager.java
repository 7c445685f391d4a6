package it.pisa.seldelor.password;

import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PwdManager extends encodeManager
{
	private static final Log LOG = LogFactory.getLog(PwdManager.class);

	private static boolean  firstInvoke=true;
	
	private String[] alfabeto = {"P","A","O","B","N","C","M","D","L","E","K","F","J","G","I","H","0","Z","1","Y","2","X","3","W","4","V","5","U","6","T","7","S","8","R","9","Q"};

	public PwdManager ()
	{
		super();
	}

	public String getEncoded (String toEncode, String usr)
	{
		try
		{
			return encoda (toEncode,usr);
		}
		catch (Exception e) {
			LOG.error(new StringBuffer("getEncoded(): ").append(e.toString()).toString());
		}

		return "";
	}

	/**
	 * test per <code>PwdManager</code> con un <code>username</code> di cui occorre la password
	 */
	public static void main(String[] args) 
	{
		new PwdManager();
		
		try {
			Vector v = new Vector();
			v.add("testuser");

			for (int i=0; i<v.size(); i++) {
				String kuser=new StringBuffer().append(v.get(i)).toString();
			}
		}
		catch (Exception e) {
			LOG.error(new StringBuffer("Ecc2: ").append(e).toString());
		}
	}

	/**
	 * Cripta il testo normale <code>pwd</code> offuscandolo ulteriormente con
	 * l'aiuto di <code>kuser</code>;
	 * se <code>kuser</code> e' <b>piu' corto</b> di <code>pwd</code>, allore viene ripetuto
	 * ciclicamente fino a raggiungere la lunghezza desiderata; se <code>kuser</code> e'
	 * <b>uguale</b> a <code>pwd</code>, allora le rispettive lunghezze sono coincidenti.
	 * Se <code>kuser</code> e' <b>piu' lungo</b> di <code>pwd</code>, allora la reptition
	 * di <code>kuser</code> viene troncata al momento opportuno.
	 * @param pwd la password da criptare
	 * @param kuser la stringa con la quale provvedere all'offuscamento del testo normale <code>pwd</code>
	 * @return la stringa criptata con l'aiuto di <code>kuser</code>
	 */
	private String encoda(String pwd, String kuser)
	{
		if (firstInvoke) {
			firstInvoke=false;
		}

		String ret="";
		int len_pwd;

		try {
			len_pwd=pwd.length();
				
			if (kuser==null || kuser.length()<1)
				throw new IllegalArgumentException(new StringBuffer("[ERROR] Lo username è troppo corto; vale '").append(kuser).append("'; la password era lunga ").append(len_pwd).append(" - ").append(new Date().toString()).toString());
				
			StringBuffer ausilio = new StringBuffer(kuser);
				
			while (ausilio.length()<len_pwd)
				ausilio.append(kuser);
				
			char ch_pwd[] = pwd.toCharArray();
			char ch_ausilio[] = ausilio.toString().toCharArray();
				
			for (int i=0; i<ch_pwd.length; i++) {
				char ap=ch_pwd[i];
				char ak=ch_ausilio[i];
				ret=new StringBuffer(ret).append(alfabeto[(ap+ak)%(alfabeto.length-1)]).toString();
			}
		}
		catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
			
		return ret;
	}

}
