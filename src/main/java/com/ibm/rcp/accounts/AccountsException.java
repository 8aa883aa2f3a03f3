package com.ibm.rcp.accounts;

/**
 * Thrown when the accounts manager refuses a change. The error code tells why.
 */
public class AccountsException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AccountsException(int errorCode) {
		super(describe(errorCode));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	private static String describe(int errorCode) {
		switch (errorCode) {
		case 105:
			return "An account with this name already exists."; //$NON-NLS-1$
		case 109:
			return "The account name is required."; //$NON-NLS-1$
		case 111:
			return "The account type is required."; //$NON-NLS-1$
		case 115:
			return "Another account uses this account's login."; //$NON-NLS-1$
		case 117:
			return "The account is read-only."; //$NON-NLS-1$
		default:
			return "Accounts error " + errorCode; //$NON-NLS-1$
		}
	}
}
