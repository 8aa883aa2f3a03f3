/*
 * Exercises AccountsManager through the one instance the factory hands out: the error codes that
 * save and removeAccount refuse with, that accounts are handed out as copies so only a saved
 * change counts, that a freshly built manager reloads what was stored except passwords, property
 * matching in getAccounts, and finding a type's validator through the extension registry. Each
 * test adds its accounts with add, which saves at once, so later updateAccount calls act on a UID
 * that is already stored.
 */
package com.ibm.rcp.accounts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.ibm.rcp.accounts.internal.ui.Host;

public class AccountsManagerTest {
	private AccountsManager manager;

	@BeforeEach
	public void reset() throws Exception {
		// The factory keeps one manager for the whole run, so the account counts below hold only
		// if this reset leaves it with no accounts.
		Host.reset();
		manager = AccountsManagerFactory.getAccountsManager();
	}

	/**
	 * Returns the caller's object, not the stored copy, so any later change to it needs
	 * updateAccount to count.
	 */
	private Account add(String name, String type) throws AccountsException {
		Account account = manager.newAccount(type);
		account.setName(name);
		manager.addAccount(account);
		return account;
	}

	/**
	 * Yields the error code of the AccountsException the change throws; the test fails when the
	 * change throws nothing or another type.
	 */
	private static int refusal(Executable change) {
		return assertThrows(AccountsException.class, change).getErrorCode();
	}

	@Test
	public void refusesEmptyNamesEmptyTypesTakenNamesAndUsedLogins() throws Exception {
		Account master = add("Master", "HTTP");
		Account slave = add("Slave", "HTTP");
		slave.setProperty("masterprops", master.getUID());
		manager.updateAccount(slave);

		// newAccount leaves the name "", so save refuses with 109 before it looks at the type.
		assertEquals(109, refusal(() -> manager.addAccount(manager.newAccount("HTTP"))));
		Account untyped = manager.newAccount("");
		untyped.setName("Untyped");
		assertEquals(111, refusal(() -> manager.addAccount(untyped)));
		Account twin = manager.newAccount("POP");
		twin.setName("Master");
		// Names must be unique across all types: the twin is POP, yet it clashes with the HTTP
		// account named Master.
		assertEquals(105, refusal(() -> manager.addAccount(twin)));
		// Refused because Slave's masterprops holds Master's UID.
		assertEquals(115, refusal(() -> manager.removeAccount(master.getUID())));

		assertEquals(2, manager.getAllAccounts().size());
		// Slave goes first; removing Master first would throw 115 again.
		manager.removeAccount(slave.getUID());
		manager.removeAccount(master.getUID());
		assertEquals(0, manager.getAllAccounts().size());
	}

	@Test
	public void handsOutCopiesSoChangesCountOnlyWhenSaved() throws Exception {
		Account web = add("Web", "HTTP");
		web.getLoginContext().setAccountPassword("secret".toCharArray());
		manager.updateAccount(web);
		add("Other", "HTTP");

		Account copy = manager.getAccount(web.getUID());
		copy.setProperty("server", "https://changed.example.com");
		copy.getLoginContext().removePassword();
		// getAccounts builds a new list on each call, so clearing it leaves the manager's map
		// alone.
		manager.getAllAccounts().clear();
		copy.setName("Other");
		// The copy keeps Web's UID, so "Other" with a different UID clashes; save throws before it
		// stores anything, so the server and password changes are dropped too.
		assertEquals(105, refusal(() -> manager.updateAccount(copy)));

		Account stored = manager.getAccount(web.getUID());
		assertEquals("Web", stored.getName());
		assertNull(stored.getProperty("server"));
		assertArrayEquals("secret".toCharArray(), stored.getLoginContext().getAccountPassword());
		assertEquals(2, manager.getAllAccounts().size());
	}

	@Test
	public void aNewManagerSeesWhatTheLastOneStored() throws Exception {
		Account web = add("Web", "HTTP");
		web.setDescription("Intranet");
		web.setProperty("server", "https://web.example.com");
		web.getLoginContext().setAccountPassword("secret".toCharArray());
		manager.updateAccount(web);
		Account gone = add("Gone", "POP");
		manager.removeAccount(gone.getUID());

		// A second manager reads the preference nodes, not the shared manager's map.
		AccountsManager restarted = new AccountsManager();
		Account loaded = restarted.getAccount(web.getUID());
		assertEquals("Web", loaded.getName());
		assertEquals("Intranet", loaded.getDescription());
		assertEquals("HTTP", loaded.getType());
		assertEquals("https://web.example.com", loaded.getProperty("server"));
		assertEquals(web.getUID(), loaded.getProperty("credentialid"));
		// save writes no password to the node, so the reloaded account has none.
		assertNull(loaded.getLoginContext().getAccountPassword());
		assertNull(restarted.getAccount(gone.getUID()));
	}

	@Test
	public void getAccountsMatchesOneProperty() throws Exception {
		Account sharing = manager.newAccount("HTTP");
		sharing.setName("Sharing");
		sharing.setProperty("allowsharing", "true");
		manager.addAccount(sharing);
		add("Private", "HTTP");

		// Private has no allowsharing, and a null property never equals "true".
		List<Account> found = manager.getAccounts("allowsharing", "true");
		assertEquals(1, found.size());
		assertEquals("Sharing", found.get(0).getName());
	}

	@Test
	public void theTypeDefinitionNamesTheValidator() {
		// Relies on the registry holding an HTTP element whose validator attribute names a class.
		AccountValidator validator = manager.getAccountValidator("HTTP");
		assertNotNull(validator);
		Account account = manager.newAccount("HTTP");
		assertNull(validator.isAccountValid(account));
		account.setProperty("server", "https://web.example.com/app");
		assertNull(validator.isAccountValid(account));
		// Each is refused with one message: a protocol other than http or https, an empty host,
		// and no protocol at all.
		for (String server : new String[] { "ftp://web.example.com", "https://", "web.example.com" }) {
			account.setProperty("server", server);
			assertEquals(1, validator.isAccountValid(account).length, server);
		}
		assertNull(manager.getAccountValidator("POP"));
	}
}
