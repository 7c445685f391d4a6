package it.pisa.seldelor.password;

//
//  Classe base comune per incapsulare l'algoritmo di codifica della password.
//  Implementazioni:
//    - PwdManager
//      codifica semplificata basata sullo username
//    - VoidManager
//      nessuna codifica
//

public abstract class encodeManager
{
	public abstract String getEncoded (String toEncode, String usr);

	/** Metodo statico per ottenere in modo "semplificato" l'oggetto */
	public static encodeManager getRealClass (String txt)
	{
		try {
			if ((txt==null) || (txt.length()==0))
				txt="it.pisa.seldelor.password.VoidManager";

			if ("it.pisa.seldelor.password.VoidManager".equals(txt))
				return	new VoidManager();

			if ("it.pisa.seldelor.password.PwdManager".equals(txt))
				return	new PwdManager();

			return (encodeManager)Class.forName(txt).newInstance();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Classe di codifica non valida: " + txt, ex);
		}
	}

}
