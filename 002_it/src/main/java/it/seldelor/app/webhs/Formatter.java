package it.seldelor.app.webhs;

import it.pisa.seldelor.jrpc.util.Utils;

import java.util.Date;

public class Formatter {
    
    /**
    @return the empty string if <i>obj</i> is <i>null</i> or an empty string,
    o.w. the string "(<i>obj_s</i>)" where <i>obj_s</i>
    is the string representation of <i>obj</i>.
    **/
    public static String parenthesis_mask (Object obj) {
        // An empty String is treated like null, so "()" is never produced.
        if ((obj == null) || ((obj instanceof String) && (((String) obj).length() == 0)))
            return "";
        // obj is typed Object here, so mask(Object) is chosen at compile time: a Date gets
        // toString(), not the dd/mm/yyyy form.
        return "(" + mask(obj) + ')';
    }
    
    /**
    @return the empty string if <i>obj</i> is <i>null</i>
    or the the string representation of <i>obj</i>.
    **/
    public static String mask (String obj) {
        return (obj != null) ? obj: "";
    }
    /**
    @return the empty string if <i>date</i> is <i>null</i>
    or the the string representation of <i>date</i>.
    **/
    public static String mask (Date date) {
        // Dates go through Utils.date2ddmmyyyy.
        return (date != null) ? Utils.date2ddmmyyyy(date): "";
    }
    /**
    @return the empty string if <i>obj</i> is <i>null</i>
    or the the string representation of <i>obj</i>.
    **/
    public static String mask (Object obj) {
        return (obj != null) ? obj.toString(): "";
    }

}
