package com.ibm.rcp.accounts.internal.ui;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.osgi.util.NLS;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountValidator;

/**
 * Validator of the HTTP account type: a server, when set, must be an http or https URL with a
 * host.
 */
public class HttpAccountValidator implements AccountValidator {

	public String[] isAccountValid(Account account) {
		String server = account.getProperty("server"); //$NON-NLS-1$
		if (server == null || server.length() == 0) {
			return null;
		}
		try {
			URL url = new URL(server);
			if (("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())) //$NON-NLS-1$ //$NON-NLS-2$
					&& url.getHost().length() > 0) {
				return null;
			}
		} catch (MalformedURLException e) {
			// not a URL: reported below
		}
		return new String[] { NLS.bind(Messages.HttpAccountValidator_InvalidServer, server) };
	}
}
