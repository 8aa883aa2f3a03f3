package com.ibm.rcp.accounts.internal.auth.module;

import java.util.ArrayList;
import java.util.List;

import com.ibm.rcp.internal.util.PreferenceUtility;

/**
 * Trusted sites helpers. The sites are kept as comma-separated lists in the preferences of node
 * com.ibm.rcp.accounts: trustedSites is the administrator's list, userTrustedSites the user's.
 */
public class Utils {
	private static final String SPECIAL_CHARS = ",<>\"'{}|\\^`"; //$NON-NLS-1$

	/**
	 * @return the administrator's sites followed by the user's, without empty pieces or repeats
	 */
	public static List<String> getTrustedSites() {
		PreferenceUtility preferences = new PreferenceUtility("com.ibm.rcp.accounts"); //$NON-NLS-1$
		List<String> sites = new ArrayList<String>();
		for (String key : new String[] { "trustedSites", "userTrustedSites" }) { //$NON-NLS-1$ //$NON-NLS-2$
			for (String site : preferences.getPreferenceString(key, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (site.length() > 0 && !sites.contains(site)) {
					sites.add(site);
				}
			}
		}
		return sites;
	}

	/**
	 * @return true when the text holds a comma (the stored lists' separator), white space, or
	 *         one of &lt; &gt; " ' { } | \ ^ and the backquote
	 */
	public static boolean hasSpecialChars(String text) {
		for (char c : text.toCharArray()) {
			if (Character.isWhitespace(c) || SPECIAL_CHARS.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}
}
