package it.pisa.seldelor.password;

//
//  Implementazione che restituisce la password senza alcuna codifica.
//

public class VoidManager extends encodeManager
{
	public VoidManager ()
	{
		super();
	}
	
	public String getEncoded (String toEncode, String usr)
	{
		return (toEncode);
	}
}
