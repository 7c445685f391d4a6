/*
 * Sets the given numeroCartella and idCaso on an event and hands it to EventManager.sendEvent,
 * returning its result. An ISASConnection can be held through the constructor or the setter.
 */
package it.pisa.seldelor.sinssnt.rt_ad.business;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.sinssnt.rt_ad.SinsProperties;
import it.pisa.seldelor.sinssnt.rt_ad.model.event.ADEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventReceiver 
{
	private static Log LOGGER = LogFactory.getLog(EventReceiver.class);
	private static Log LOG = LogFactory.getLog(EventReceiver.class);
	private ISASConnection isasConn;
	private SinsProperties properties = SinsProperties.getInstance();
	
	public EventReceiver()
	{		
	}
	
	public EventReceiver(ISASConnection conn)
	{
		this();
		this.setIsasConn(conn);
	}

	public ISASConnection getIsasConn()
	{
		return isasConn;
	}

	public void setIsasConn(ISASConnection isasConn)
	{
		this.isasConn = isasConn;
	}
	
    /**
     * Overwrites both fields on the caller's event before sending; true means the event XML was
     * written to the event directory, false that a failure was logged.
     */
    public boolean acceptMessage(ADEvent event, String numeroCartella, String idCaso, ISASConnection conn)
    {
    	event.setNumeroCartella(numeroCartella);
    	event.setIdCaso(idCaso);
    	LOG.info(new StringBuffer("Send Event to event manager. Cartella = ").append(numeroCartella).append(", caso = ").append(idCaso).toString());
    	return EventManager.sendEvent(event);
    }
}
