package it.pisa.seldelor.isas2;

/**
* 	Isas Group Unknow Exception e' la segnalazione che
* 	si utilizza quando viene segnalato un id di gruppo non registrato
*	<p>
*/

public class ISASGroupUnknowException extends ISASException {

	public ISASGroupUnknowException(String message) {
		super(message);
	}

}
