package com.solsadex.plugin.launcher.ldap;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

public class Login {

	private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(Login.class);

	private Login() {
	}

	/***
	 * Déplace le curseur de la souris d'un pixel puis le remet à sa position
	 * d'origine
	 */
	private static void unlock() {
		try {
			PointerInfo pointerInfo = MouseInfo.getPointerInfo();
			if (pointerInfo == null) {
				return;
			}

			Point mousePosition = pointerInfo.getLocation();
			Robot robot = new Robot();
			robot.mouseMove(mousePosition.x + 1, mousePosition.y);
			robot.mouseMove(mousePosition.x, mousePosition.y);
		} catch (AWTException ex) {
			LOGGER.warn("unlock", ex);
		}
	}

	private static Hashtable<String, String> fillLdapEnv(String providerURL, String securityAuthentication) {
		Hashtable<String, String> ldapEnv = new Hashtable<>();
		ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		ldapEnv.put(Context.PROVIDER_URL, providerURL);
		ldapEnv.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);

		return ldapEnv;
	}
	
	private static DirContext getContext(String providerURL) throws NamingException {
		// Create basic properties for the context
		Hashtable<String, String> ldapEnv = fillLdapEnv(providerURL, "none");
		return new InitialDirContext(ldapEnv);
	}

	private static String getCn(DirContext ctx, String baseDN, String bindAttribute, String subTree,
			String loginAttributeName, String username) throws NamingException {

		
		SearchControls sc = new SearchControls();
		String attributeFilter[] = { loginAttributeName, bindAttribute };
		String result = null;
		sc.setReturningAttributes(attributeFilter);
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// For example, subTree "ou=people" and baseDN "dc=example,dc=com" give
		// "ou=people,dc=example,dc=com"; an empty subTree gives baseDN alone.
		String base = (subTree.length() == 0 ? "" : subTree + ",") + baseDN;
		// The user name is passed as a filter argument so that it gets escaped
		String filter = "(&(" + loginAttributeName + "={0}) )";
		// Search for objects that have those matching attributes
		NamingEnumeration<SearchResult> results = ctx.search(base, filter, new Object[] { username }, sc);
		// Only the first match is used. With no match, null is returned and check reports failure
		// without binding.
		// The enumeration holds the context's connection until it is closed.
		try {
			if (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				Attribute attr = attrs.get(bindAttribute);
				// An entry without the bind attribute gives no bind name either.
				result = attr == null ? null : (String) attr.get();
			}
		} finally {
			results.close();
		}

		return result;
	}

	private static DirContext getContext(String providerURL, String securityPrincipal, String securityCredentials)
			throws NamingException {
		// Create basic properties for the context
		Hashtable<String, String> ldapEnv = fillLdapEnv(providerURL, "simple");

		// Set up the context using the login credentials
		ldapEnv.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
		ldapEnv.put(Context.SECURITY_CREDENTIALS, securityCredentials);

		return new InitialDirContext(ldapEnv);

	}
	
	private static String getSecurityPrincipal(String providerUrl, String baseDN, String bindAttribute,
			String subTree, String loginAttribute, String user) {
		String securityPrincipal;

		/***
		 * Si l'on a un champ de connexion par défaut, la construction du securityPrincipal
		 * peut se faire directement
		 * Si l'on a aucun champ ou bien un champ autre que 'cn' ou 'uid', il faut faire une recherche dans lap 'annuaire'
		 */
		if (loginAttribute.equalsIgnoreCase("cn") || loginAttribute.equalsIgnoreCase("uid")) {
			securityPrincipal = String.format("%s =  %s  %s  ,  %s", loginAttribute, Rdn.escapeValue(user),
					subTree.length() == 0 ? "" : "," + subTree, baseDN);
		} else {
			try {
				// An anonymous context is used here only to look up the bind name.
				DirContext anonymousCtx = getContext(providerUrl);
				try {
					securityPrincipal = getCn(anonymousCtx, baseDN, bindAttribute, subTree, loginAttribute, user);
				} finally {
					anonymousCtx.close();
				}
			} catch (NamingException ex) {
				// If the lookup fails, check skips the bind and returns "false".
				securityPrincipal = null;
				LOGGER.warn("Error getSecurityPrincipal", ex);
			}
		}

		return securityPrincipal;
	}

	/**
	 * Needs at least seven arguments in this fixed order, or indexing throws. The answer is the
	 * string "true" or "false".
	 */
	public static String check(String[] args) {
		String providerUrl = args[0];
		String baseDN = args[1];
		String bindAttribute = args[2];
		String subTree = args[3];
		String loginAttribute = args[4];
		String user = args[5];
		String password = args[6];

		boolean result = false;

		try {
			String securityPrincipal = getSecurityPrincipal(providerUrl, baseDN, bindAttribute, subTree,
					loginAttribute, user);

			// An LDAP simple bind with an empty password is treated as an unauthenticated bind and
			// can succeed without checking anything, so an empty or null password must fail before
			// any bind is tried.
			if (securityPrincipal != null && password != null && !password.isEmpty()) {
				// A successful bind is the proof that the credentials are valid; a rejected bind
				// throws NamingException and leaves the result false.
				DirContext ctx = getContext(providerUrl, securityPrincipal, password);
				ctx.close();
				result = true;
			}
		} catch (NamingException ex) {
			LOGGER.warn(String.format("Error while checking %s", user), ex);
		}

		// Runs after every check, whether it succeeded or failed.
		unlock();

		return result ? "true" : "false";
	}
}
