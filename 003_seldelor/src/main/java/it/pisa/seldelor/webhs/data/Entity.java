package it.pisa.seldelor.webhs.data;

import java.io.Serializable;

/**
 * Tutti gli oggetti passati tramite JRPC devono implementare
 * questa interfaccia o Serializable.
 */
public interface Entity extends Serializable
{
}
