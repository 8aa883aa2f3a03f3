package com.ibm.rcp.accounts;

/**
 * Hands out the one accounts manager of the running program.
 */
public class AccountsManagerFactory {
	private static AccountsManager manager;

	public static synchronized AccountsManager getAccountsManager() {
		if (manager == null) {
			manager = new AccountsManager();
		}
		return manager;
	}
}
