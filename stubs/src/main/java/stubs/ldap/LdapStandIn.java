// STAND-IN for the Active Directory server that 001's useLDAP binds to: UnboundID's in-memory LDAP server with the users of utenti.ldif, taking AD's "name@domain" bind names.
package stubs.ldap;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

public class LdapStandIn {

	static final String BASE = "dc=seldelor,dc=local";

	/** Starts the directory on localhost at the given port, loaded from utenti.ldif beside this class. */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// AD's object classes and attributes (user, sAMAccountName...) are not in the standard schema
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		final InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			// AD binds "name@domain" as the entry with that userPrincipalName; a DN is bound as it is
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				if (DN.isValidDN(bind.getBindDN()))
					return;
				SearchResultEntry entry = server[0].searchForEntry(BASE, SearchScope.SUB,
						Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
				if (entry != null)
					request.setRequest(new SimpleBindRequest(entry.getDN(), bind.getPassword().getValue()));
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].importFromLDIF(true, new LDIFReader(LdapStandIn.class.getResourceAsStream("utenti.ldif")));
		server[0].startListening();
		return server[0];
	}

	/** Port as the first argument, 10389 if none (LDAP_SERVER in web.xml). */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
		System.out.println("LDAP stand-in on ldap://localhost:" + (args.length > 0 ? args[0] : "10389") + ", base " + BASE);
	}
}
