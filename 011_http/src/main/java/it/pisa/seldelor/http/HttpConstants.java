/*
 * Holds configuration key names and their string defaults, with timeouts and delays in
 * milliseconds and the pool size as a count. Also holds the SOAP envelope namespace and a check
 * for 2xx status codes.
 */
package it.pisa.seldelor.http;

public final class HttpConstants extends UninstantiableBase {

    // defaults
    public static final String DEFAULT_MAX_CONNECTIONS_PER_CLIENT = "100";
    /**
     * 120000 ms is 2 minutes; the read default of 300000 ms is 5 minutes and the throttle delay of
     * 10000 ms is 10 seconds.
     */
    public static final String DEFAULT_CONNECT_TIMEOUT_MILLIS = "120000";
    public static final String DEFAULT_READ_TIMEOUT_MILLIS = "300000";
    public static final String DEFAULT_DELAY_IF_THROTTLED = "10000";
    public static final String DEFAULT_RETRY_DELAY_AFTER_TEMPORARY_FAILURE = "60000";

    public static final String KEY_MAX_CONNECTIONS_PER_CLIENT = "max_connections_per_client";
    /**
     * Generic timeout, used for whichever of the specific connect or read timeout keys is absent.
     */
    public static final String KEY_GENERIC_TIMEOUT_MILLIS = "timeout_millis";
    public static final String KEY_CONNECT_TIMEOUT_MILLIS = "connect_timeout_millis";
    public static final String KEY_READ_TIMEOUT_MILLIS = "read_timeout_millis";
    public static final String KEY_DELAY_IF_THROTTLED = "delay_if_throttled";
    public static final String KEY_RETRY_DELAY_AFTER_TEMPORARY_FAILURE = "retry_delay_after_temporary_failure";

    public static final String KEY_WARN_ON_HTTP_ERROR_CODES = "warn_on_http_error_codes";

    // configuration keys
    public static final String KEY_SOAP_ACTION = "soap_action";
    /**
     * Text stored under soap_header may contain @{soapenv}, which is replaced by the envelope
     * prefix of each request.
     */
    public static final String KEY_SOAP_HEADER = "soap_header";
    public static final String KEY_RESPONSE_PARSER_CLASS = "response_parser_class";
    public static final String KEY_ENDPOINT_URL = "endpoint_url";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PROXY_HOST = "proxy_host";
    public static final String KEY_PROXY_PORT = "proxy_port";
    public static final String KEY_PROXY_USERNAME = "proxy_username";
    public static final String KEY_PROXY_PASSWORD = "proxy_password";
    public static final String KEY_KEYSTORE_URL = "keystore_url";
    public static final String KEY_KEYSTORE_PASSWORD = "keystore_password";
    public static final String KEY_TRUSTSTORE_URL = "truststore_url";
    public static final String KEY_TRUSTSTORE_PASSWORD = "truststore_password";
    
    /**
     * Searched for in the raw request text to find the envelope prefix before a SOAP Header is
     * added.
     */
    public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * True for 200 through 299 inclusive; for example, 204 is a success while 199 and 300 are not.
     */
    public static boolean isHttpSuccessStatus(int httpStatus) {
        if ((httpStatus >= 200) && (httpStatus < 300)) {
            return true;
        } else {
            return false;
        }
    }

}
