package it.pisa.seldelor.isas2;

/**
* 	Isas Exception e' la classe di tutti gli errori provocati relativi
* 	alla classi individuate da ISASEnv.
*	<p>
*/

public class ISASException extends Exception {

	public ISASException(String message) {
		super(message);
	}

}
