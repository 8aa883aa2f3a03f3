package com.ibm.rcp.accounts;

/**
 * Checks an account of one type before it is saved. An account type names its validator in the
 * validator attribute of its com.ibm.rcp.accounts.Accounts element.
 */
public interface AccountValidator {

	/**
	 * @return null when the account is valid, else the messages that say what is wrong
	 */
	public String[] isAccountValid(Account account);
}
