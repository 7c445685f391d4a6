package it.pisa.seldelor.swing2.util;

public class CodiceIban {
	
	/**
	 * Controlla se l'IBAN 'iban' è corretto
	 *
	 * @param iban il codice IBAN come stringa
	 * @return true se corretto, altrimenti false
	 */
	public static boolean check(String iban) {
		int k = 0;
		int r = 0;
		try{
			if (iban.length() < 5) return false; // otterremmo uno StringIndexOutOfBoundsException ....
			String s = iban.substring(4)+iban.substring(0,4); // sposto in fondo i 4 caratteri iniziali
			for (int i=0; i<s.length(); i++) {
				char c = s.charAt(i);
				if ('0' <= c && c <= '9') {
					if (i == s.length()-4 || i == s.length()-3) return false;
					k = c -'0';
				} else if ('A' <= c && c <= 'Z') {
					if (i == s.length()-2 || i == s.length()-1) return false;
					k = c-'A'+10;
				} else
					return false;
				if (k > 9)
					r = (100*r+k) % 97;
				else
					r = (10*r+k) % 97;
				}
			
			if (r != 1) return false;
			
		}catch(Exception e){
			System.out.println("CodiceIban.check("+iban+"): "+e.getMessage());
			return false;
		}
		return true;
	}
}
