/*
 * Command-line probe that binds to a directory as userid plus domainSuffix, then runs two subtree
 * searches under my_base and prints every attribute returned. The first search finds the user
 * object whose sAMAccountName equals userid and asks for a fixed set of account attributes. The
 * second reuses the same controls, asks only for maxPwdAge and matches every entry under the base.
 * The static ctx1 holds the connection for main and is released in finally. The nested helpers
 * print attributes, look for a substring among values, or read an attribute's first value.
 */
package it.seldelor.ldap;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class CittadellaLDAP
{
  private String my_url;
  private String my_user;
  private String my_password;
  private static String my_base = "DC=corp,DC=example";
  /**
   * Static so that the finally block in main can close it whatever step failed.
   */
  static DirContext ctx1  = null;
  private static String userid = "user001";
  private static String domainSuffix = "@corp.example";
  
  private final static String LDAP_ATTRIBUTE_FOR_USER = "uid";

  public CittadellaLDAP(String url, String user, String password)
  {
    my_url = url;
    my_user = user;
    my_password = password;
  }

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

  public static void close(DirContext ctx)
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

  public static void main(String args[]) throws Exception
  {
    try
    {
    	CittadellaLDAP ldap = new CittadellaLDAP("ldap://localhost:12345", new StringBuffer(userid).append(domainSuffix).toString(), "<PASSWORD>");
        ctx1 = ldap.connect();

      	SearchControls searchCtls = new SearchControls();
	    // restringi la ricerca agli attributi nell'array
	    String[] returnedAtts = {"sAMAccountName", "memberOf", "objectGUID", "userPrincipalName", "distinguishedName", "userAccountControl", "name", "pwdLastSet", "maxPwdAge"};
	    searchCtls.setReturningAttributes(returnedAtts);
	    searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
	    // With the default userid this builds "(&(objectClass=user)(sAMAccountName=user001))".
	    String searchFilter = new StringBuffer("(&(objectClass=user)(sAMAccountName=").append(userid).append("))").toString();
	    String searchBase = my_base;
	    // Counts entries across both searches, since the same counter keeps running through the
	    // second loop.
	    int totalResults = 0;
	    NamingEnumeration answer = ctx1.search(searchBase, searchFilter, searchCtls);
	    while (answer.hasMoreElements()) 
	    {
			SearchResult sr = (SearchResult) answer.next();
			
			totalResults++;
			Attributes attrs = sr.getAttributes();
			if (attrs != null) 
				GetAllAttrs.printAttrs(attrs);
	    }
	    // The controls object keeps its subtree scope, so only the returned attributes and the
	    // filter change for the second pass.
	    searchCtls.setReturningAttributes(new String[]{"maxPwdAge"});
	    searchFilter = "(objectclass=*)";    
	    answer = ctx1.search(searchBase, searchFilter, searchCtls);
	    while (answer.hasMoreElements()) 
	    {
			SearchResult sr = (SearchResult) answer.next();
			
			totalResults++;
			Attributes attrs = sr.getAttributes();
			if (attrs != null) 
				GetAllAttrs.printAttrs(attrs);
	    }
    }
    catch(AuthenticationException e1)
    {
      e1.printStackTrace();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
    	// Runs even when connect failed, in which case ctx1 is still null and close does nothing.
    	close(ctx1);
    }
  }
  
  public static class GetAllAttrs
  {
      public GetAllAttrs() {
      }
    
      /**
       * For each attribute it prints the ID, then the first value from get, then every value, so
       * the first value appears twice.
       */
      public static void printAttrs(Attributes attrs) 
      {
        if (attrs == null) 
            System.out.println("No attributes");
        else 
        {
            /* Print each attribute */
            try 
            {
                for (NamingEnumeration ae = attrs.getAll();
                     ae.hasMore(); ) 
                {
                    Attribute attr = (Attribute)ae.next();
                    System.out.println(new StringBuffer("attribute: ").append(attr.getID()).toString());
                    System.out.println(new StringBuffer("attr: ").append(attr.get()).toString());
                    
                    /* print each value */
                    for (NamingEnumeration e = attr.getAll(); e.hasMore(); )
                        System.out.println(new StringBuffer("value: ").append(e.next()).toString());
                }
            }catch (NamingException e) 
		    {
		    	e.printStackTrace();
      		}
        }
    }

    /**
     * Matches a substring in any value of any attribute, so "Admins" matches a value such as
     * "CN=Admins,DC=corp". A NamingException is printed and yields false.
     */
    public static boolean existsValue(Attributes attrs, String value) 
    {

        if (attrs == null) return false;
        try 
        {
            for (NamingEnumeration ae = attrs.getAll(); ae.hasMore(); ) 
            {
                Attribute attr = (Attribute)ae.next();
                for (NamingEnumeration e = attr.getAll(); e.hasMore(); )
                {
                    if (e.next().toString().indexOf(value) >= 0)
                        return true;
                }
            }
                 
        }catch (NamingException e) 
        {
        	e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares IDs exactly and case-sensitively and returns the first value as text; it returns
     * null when attrs is null, when no ID matches, or when a NamingException occurs.
     */
    public static String getValue(Attributes attrs, String attribute) 
    {

        if (attrs == null) return null;
        try 
        {
            for (NamingEnumeration ae = attrs.getAll(); ae.hasMore(); ) 
            {
                Attribute attr = (Attribute)ae.next();
                if (attribute.equals(attr.getID()))
                {
                   return attr.get().toString();
                }
            }
                 
        }catch (NamingException e) 
        {
        	e.printStackTrace();
        }
        return null;
    }
  }
}
