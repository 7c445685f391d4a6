package it.pisa.seldelor.http;

/**
 * Makes the ResponseParser of an HttpClient from its class name.
 */
public class ResponseFactory
{

    private final ConfigData config;

    public ResponseFactory(ConfigData newConfig)
    {
        this.config = newConfig;
    }

    /**
     * The class must implement ResponseParser and have a public constructor taking ConfigData,
     * which gets the client's configuration.
     */
    public ResponseParser get(String className) throws ConfigurationException
    {
        try {
            Class c = Class.forName(className);
            return (ResponseParser) c.getConstructor(new Class[] {ConfigData.class}).newInstance(new Object[] {config});
        } catch (Exception ex) {
            throw new ConfigurationException("cannot create response parser " + className, ex);
        }
    }
}
