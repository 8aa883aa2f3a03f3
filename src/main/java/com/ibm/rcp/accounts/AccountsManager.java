package com.ibm.rcp.accounts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Keeps the accounts in the instance-scope preferences of node com.ibm.rcp.accounts: a child
 * node "accounts" holds one node per account UID, with its name, description, type and every
 * property under its own key. Passwords are kept in memory only. Accounts are handed out as
 * copies; a change is stored by addAccount or updateAccount.
 */
public class AccountsManager {
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$

	private Logger log = Logger.getLogger("com.ibm.rcp.accounts"); //$NON-NLS-1$
	private final Preferences store = InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").node("accounts"); //$NON-NLS-1$ //$NON-NLS-2$
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

	/**
	 * Loads the stored accounts.
	 */
	public AccountsManager() {
		try {
			for (String uid : store.childrenNames()) {
				Preferences node = store.node(uid);
				Account account = new Account(uid);
				account.setName(node.get(NAME, "")); //$NON-NLS-1$
				account.setDescription(node.get(DESCRIPTION, "")); //$NON-NLS-1$
				account.setType(node.get(TYPE, null));
				for (String key : node.keys()) {
					if (!key.equals(NAME) && !key.equals(DESCRIPTION) && !key.equals(TYPE)) {
						account.setProperty(key, node.get(key, null));
					}
				}
				accounts.put(uid, account);
			}
		} catch (BackingStoreException e) {
			log.log(Level.SEVERE, "The accounts could not be read", e); //$NON-NLS-1$
		}
	}

	/**
	 * @return a new, unsaved account of that type, whose credentialid is its own UID
	 */
	public Account newAccount(String type) {
		Account account = new Account(UUID.randomUUID().toString());
		account.setType(type);
		account.setProperty("credentialid", account.getUID()); //$NON-NLS-1$
		return account;
	}

	public void addAccount(Account account) throws AccountsException {
		save(account);
	}

	public void updateAccount(Account account) throws AccountsException {
		save(account);
	}

	/**
	 * @throws AccountsException 115 when another account uses this one as its login source
	 */
	public void removeAccount(String uid) throws AccountsException {
		for (Account other : accounts.values()) {
			if (uid.equals(other.getProperty("masterprops"))) { //$NON-NLS-1$
				throw new AccountsException(115);
			}
		}
		if (accounts.remove(uid) != null) {
			try {
				store.node(uid).removeNode();
			} catch (BackingStoreException e) {
				log.log(Level.SEVERE, "The account could not be removed", e); //$NON-NLS-1$
			}
			flush();
		}
	}

	/**
	 * @return a copy of the account, or null when there is none with that UID
	 */
	public Account getAccount(String uid) {
		Account account = accounts.get(uid);
		return account == null ? null : account.copy();
	}

	public List<Account> getAllAccounts() {
		return getAccounts(null, null);
	}

	/**
	 * @return copies of the accounts whose property key equals value; all of them when key is null
	 */
	public List<Account> getAccounts(String key, String value) {
		List<Account> list = new ArrayList<Account>();
		for (Account account : accounts.values()) {
			if (key == null || (value != null && value.equals(account.getProperty(key)))) {
				list.add(account.copy());
			}
		}
		return list;
	}

	/**
	 * @return the validator named by the validator attribute of that type's
	 *         com.ibm.rcp.accounts.Accounts element, or null when it names none
	 */
	public AccountValidator getAccountValidator(String type) {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.rcp.accounts.Accounts"); //$NON-NLS-1$
		for (IConfigurationElement element : elements) {
			if (element.getAttribute("id").equals(type) && element.getAttribute("validator") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					return (AccountValidator) element.createExecutableExtension("validator"); //$NON-NLS-1$
				} catch (CoreException e) {
					log.log(Level.SEVERE, "The validator of " + type + " could not be created", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return null;
	}

	/**
	 * Checks the name and type, then stores a copy of the account and persists it.
	 */
	private void save(Account account) throws AccountsException {
		String name = account.getName();
		if (name == null || name.length() == 0) {
			throw new AccountsException(109);
		}
		if (account.getType() == null || account.getType().length() == 0) {
			throw new AccountsException(111);
		}
		for (Account other : accounts.values()) {
			if (name.equals(other.getName()) && !other.getUID().equals(account.getUID())) {
				throw new AccountsException(105);
			}
		}
		accounts.put(account.getUID(), account.copy());

		Preferences node = store.node(account.getUID());
		try {
			node.clear();
		} catch (BackingStoreException e) {
			log.log(Level.SEVERE, "The account could not be rewritten", e); //$NON-NLS-1$
		}
		for (Map.Entry<String, String> property : account.properties.entrySet()) {
			node.put(property.getKey(), property.getValue());
		}
		node.put(NAME, name);
		node.put(DESCRIPTION, account.getDescription());
		node.put(TYPE, account.getType());
		flush();
	}

	private void flush() {
		try {
			store.flush();
		} catch (BackingStoreException e) {
			log.log(Level.SEVERE, "The accounts could not be saved", e); //$NON-NLS-1$
		}
	}
}
