/*
 * Checks a user's credentials against an LDAP directory with two simple binds. A bind with the
 * configured account searches the subtree under my_base for the entry whose uid matches the name,
 * and a second bind as that entry's DN with the supplied password decides the result. connect
 * builds its JNDI environment from the instance fields, so one class serves both binds.
 */
package it.seldelor.ldap;

import it.pisa.seldelor.logs.scriviLog;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ArezzoLDAP
{
  private String my_url;
  private String my_user;
  private String my_password;
  private String my_base;
  private final static String LDAP_ATTRIBUTE_FOR_USER = "uid";

  public ArezzoLDAP(String url, String user, String password, String base)
  {
    my_url = url;
    my_user = user;
    my_password = password;
    my_base = base;
  }

  /**
   * Each call opens a new context, and the bind happens while InitialDirContext is built, so wrong
   * credentials surface here as an AuthenticationException.
   */
  public DirContext connect() throws Exception
  {
    Hashtable env = new Hashtable();

    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, my_url);
    env.put(Context.SECURITY_PRINCIPAL, my_user);
    env.put(Context.SECURITY_CREDENTIALS, my_password);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    return new InitialDirContext(env);
  }

  public void close(DirContext ctx)
  {
    try
    {
      if (ctx != null)
    	  ctx.close();
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
  }

  // escapes the characters that have a special meaning in an LDAP search filter
  private static String escapeFilterValue(String value)
  {
    // Each special character becomes a backslash and its two-digit hex code, so "a*b" turns into
    // "a\2ab" and cannot act as a wildcard.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\5c"); break;
        case '*': sb.append("\\2a"); break;
        case '(': sb.append("\\28"); break;
        case ')': sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns true only when a matching entry is found and the bind as that entry with p succeeds;
   * any other outcome leaves ret false.
   */
  public boolean convalidaUtente(String u, String p)
  {
	// an empty password would result in an anonymous bind that always succeeds
	if (p != null && p.length() == 0)
		return false;
	boolean ret = false;
    DirContext ctx1 = null;
    DirContext ctx2 = null;
    NamingEnumeration results = null;
    try
    {
        ctx1 = connect();
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // The name is trimmed and upper-cased before escaping, so " abc " yields the filter
        // "(uid=ABC)".
        String searchFilter = new StringBuffer("(").
        						append(LDAP_ATTRIBUTE_FOR_USER).
        						append("=").
        						append(escapeFilterValue(u.toUpperCase().trim())).
        						append(")").toString();
        scriviLog.scrivi(new StringBuffer("searchFilter =").append(searchFilter).toString(), 1);
        results = ctx1.search(my_base, searchFilter, sc);
        // Only the first match is used; further results are ignored.
        if (results != null && results.hasMore())
        {
        	SearchResult sr = (SearchResult) results.next();
        	// getName is relative to the search base, so the base is appended to build the full
        	// DN, e.g. "uid=ABC" becomes "uid=ABC," followed by my_base.
        	String dn = new StringBuffer(String.valueOf(sr.getName())).
        						append(",").
        						append(my_base).toString();
        	scriviLog.scrivi(new StringBuffer("dn =").append(dn).toString(), 1);
        	// If this bind's constructor returns without throwing, the password is accepted; a
        	// rejected password jumps to the AuthenticationException handler and skips setting
        	// ret.
        	ArezzoLDAP ldap = new ArezzoLDAP(my_url, dn, p, my_base);
        	ctx2 = ldap.connect();
            ret = true;
        }
    }
    catch(AuthenticationException e1)
    {
    }
    catch(Exception e)
    {
      // Other errors, such as an unreachable server or a null name, are printed and the user
      // counts as not valid.
      e.printStackTrace();
    }
    finally
    {
    	// The enumeration is closed before both contexts, and close skips a context that was never
    	// opened.
    	if (results != null)
    		try { results.close(); } catch (Exception e) { e.printStackTrace(); }
    	close(ctx2);
        close(ctx1);
    }
    return ret;
  }


  public static void main(String args[])
  {
	ArezzoLDAP ldap = new ArezzoLDAP("ldaps://ldap.region.example:636", "cn=app,ou=applications,ou=org,o=region,c=it", "<PASSWORD>", "ou=peoples,ou=org,o=region,c=it");
	if (ldap.convalidaUtente("TEMZPSTV84R00O412B", "<PASSWORD>"))
		System.out.println("UTENTE VALIDO!");
	else
		System.out.println("UTENTE NON VALIDO!");
  }
}
