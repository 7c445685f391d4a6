/*
 * Creates initialised HttpClient instances and keeps them in a synchronized weak registry, so that
 * destroy can shut down the clients still registered; HttpClient.destroy removes itself from the
 * registry through release.
 */
package it.pisa.seldelor.http;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class HttpClientFactory {

    // weak registry of HttpClient instances
    private static final Map MAP = Collections.synchronizedMap(new WeakHashMap());

    private HttpClientFactory() {
    }

    /**
     * If init throws, the half-built client is destroyed before the exception is rethrown, and
     * non-Exception throwables are wrapped in an Exception. Only clients whose init succeeded
     * enter the registry.
     */
    public static HttpClient createHttpClient(ConfigData config)
    throws Exception
    {
        HttpClient client = new HttpClient();
        config.get(HttpConstants.KEY_ENDPOINT_URL);
        try {
            client.init(config);
            MAP.put(client, null);
            return client;
        } catch (Throwable ex) {
            // avoid resource leaks
            client.destroy();
            if (ex instanceof Exception) {
                throw (Exception) ex;
            } else {
                throw new Exception(ex.getMessage(), ex);
            }
        }
    }

    static void release(HttpClient client) {
        MAP.remove(client);
    }

    public static void destroy() {
        for (int i = 0; i < MAP.keySet().toArray(new HttpClient[0]).length; i++) {
            HttpClient client = (HttpClient) MAP.keySet().toArray(new HttpClient[0])[i];
            client.destroy();
        }
    }
}
