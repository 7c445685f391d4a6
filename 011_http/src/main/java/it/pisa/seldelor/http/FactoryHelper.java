package it.pisa.seldelor.http;

/**
 * This class provides a common generic factory implementation.
 */
public class FactoryHelper extends UninstantiableBase {

	/**
	 * Always returns null.
	 */
	public static HttpClient getImplementationOrNull(HttpClient iface) throws Exception {
		return null;
	}

	/**
	 * Instatiates an object of the implementation class.
	 * @throws Exception if an error occours during the creation
	 * @return the new implementation object or null if the implementation
	 * class is undefined
	 */
	public static HttpClient createOrNull(HttpClient iface) throws Exception {
		// getImplementationOrNull always returns null, so this always returns null.
		HttpClient implementation = getImplementationOrNull(iface);
		if (implementation != null) {
			return new HttpClient();
		} else {
			return null;
		}
	}

	/**
	 * Instatiates an object of the implementation class.
	 * @throws Exception if an error occours during the creation
	 * @return the new implementation object or a new HttpClient
	 * if the implementation class is undefined
	 */
	public static HttpClient create(HttpClient iface, HttpClient defaultClient) throws Exception {
		// Returns a new HttpClient whenever createOrNull gives null, which with the current
		// helpers is every call.
		HttpClient client = createOrNull(iface);
		if (client == null) {
			client = new HttpClient();
		}

		return client;
	}
}
