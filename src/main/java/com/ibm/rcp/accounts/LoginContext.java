package com.ibm.rcp.accounts;

/**
 * Holds the password of an account. The password is kept in memory only and is copied in and
 * out, so a caller may clear its own array afterwards.
 */
public class LoginContext {
	private char[] password;

	public char[] getAccountPassword() {
		return password == null ? null : password.clone();
	}

	public void setAccountPassword(char[] password) {
		this.password = password == null ? null : password.clone();
	}

	public void removePassword() {
		password = null;
	}
}
