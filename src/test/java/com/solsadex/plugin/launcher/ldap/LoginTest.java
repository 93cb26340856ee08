/*
 * Checks Login.check against an in-memory UnboundID directory on a free local port. The directory
 * holds a person entry under an organizational unit and an account entry at the base. Its access
 * log is counted to track how many connections stay open. Login.check takes URL, base DN, bind
 * attribute, subtree, login attribute, user and password, and answers "true" or "false" as text.
 */
package com.solsadex.plugin.launcher.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Login.check against a directory on this machine.
 */
class LoginTest {
	private static InMemoryDirectoryServer directory;
	private static String url;
	/** Connections the directory has open. */
	private static final AtomicInteger open = new AtomicInteger();

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the system choose a free port, which is read back after listening starts.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// Schema checking is off, so the entries may hold any attribute, including a stored
		// distinguishedName.
		config.setSchema(null);
		config.setAccessLogHandler(new Handler() {
			@Override
			public void publish(LogRecord logRecord) {
				// The count rises on each CONNECT line and falls on each DISCONNECT line, so it
				// returns to 0 only when every connection has closed.
				if (logRecord.getMessage().contains("] CONNECT ")) {
					open.incrementAndGet();
				} else if (logRecord.getMessage().contains("] DISCONNECT ")) {
					open.decrementAndGet();
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// The person stores its own DN in a distinguishedName attribute, which the search-based
		// checks read as the bind attribute.
		directory.add("dn: cn=Bob Smith,ou=people,dc=example,dc=com", "objectClass: person", "cn: Bob Smith", "sn: Smith",
				"mail: bob@example.com", "distinguishedName: cn=Bob Smith,ou=people,dc=example,dc=com", "userPassword: s3cret");
		directory.add("dn: uid=ada,dc=example,dc=com", "objectClass: account", "uid: ada", "userPassword: lovelace");
		directory.startListening();
		url = "ldap://localhost:" + directory.getListenPort();
	}

	@AfterAll
	static void stopDirectory() {
		directory.shutDown(true);
	}

	private static String check(String subTree, String loginAttribute, String user, String password) {
		return Login.check(new String[] { url, "dc=example,dc=com", "distinguishedName", subTree, loginAttribute, user, password });
	}

	@Test
	void bindNameBuiltFromCnOrUid() {
		// With cn or uid as login attribute the bind name comes from attribute, user and subtree;
		// a wrong or empty password gives false, and so does an unknown uid.
		assertEquals("true", check("ou=people", "cn", "Bob Smith", "s3cret"));
		assertEquals("false", check("ou=people", "cn", "Bob Smith", "wrong"));
		assertEquals("false", check("ou=people", "cn", "Bob Smith", ""));
		assertEquals("true", check("", "uid", "ada", "lovelace"));
		assertEquals("false", check("", "uid", "nobody", "lovelace"));
	}

	@Test
	void bindNameFoundByTheAnonymousSearch() {
		// With mail the entry is found by an anonymous search, with or without a subtree, and an
		// address that matches nothing gives false.
		assertEquals("true", check("ou=people", "mail", "bob@example.com", "s3cret"));
		assertEquals("true", check("", "mail", "bob@example.com", "s3cret"));
		assertEquals("false", check("ou=people", "mail", "nobody@example.com", "s3cret"));
	}

	@Test
	void anonymousSearchReleasesItsConnectionAndNeedsTheBindAttribute() throws Exception {
		assertEquals("true", check("ou=people", "mail", "bob@example.com", "s3cret"));
		// The same search asks for description as the bind attribute, which the entry lacks, so no
		// bind name is found and the answer is false.
		assertEquals("false", Login.check(new String[] { url, "dc=example,dc=com", "description", "ou=people", "mail", "bob@example.com", "s3cret" }));
		// The count may lag behind the close, so it is polled up to 50 times at 100 ms before zero
		// is required.
		for (int i = 0; i < 50 && open.get() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, open.get(), "connections left open");
	}
}
