package com.ibm.rcp.accounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user account: a UID, a name, a description, a type and any number of string properties.
 * The accounts manager hands out copies, so a change counts only once it is added or updated.
 */
public class Account {
	private final String uid;
	private String name = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	private String type;
	final Map<String, String> properties = new HashMap<String, String>();
	private final LoginContext loginContext = new LoginContext();

	Account(String uid) {
		this.uid = uid;
	}

	Account copy() {
		Account copy = new Account(uid);
		copy.name = name;
		copy.description = description;
		copy.type = type;
		copy.properties.putAll(properties);
		copy.loginContext.setAccountPassword(loginContext.getAccountPassword());
		return copy;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	/**
	 * @return the authtype property, or "" when it is unset
	 */
	public String getAuthType() {
		String authType = getProperty("authtype"); //$NON-NLS-1$
		return authType == null ? "" : authType; //$NON-NLS-1$
	}

	/**
	 * @return the names in the comma-separated editableprops property, or the single entry "*"
	 *         (everything editable) when the account has none
	 */
	public List<String> getEditablePropertyList() {
		String editable = getProperty("editableprops"); //$NON-NLS-1$
		if (editable == null) {
			return Collections.singletonList("*"); //$NON-NLS-1$
		}
		List<String> list = new ArrayList<String>();
		for (String name : editable.split(",")) { //$NON-NLS-1$
			if (name.trim().length() > 0) {
				list.add(name.trim());
			}
		}
		return list;
	}

	public LoginContext getLoginContext() {
		return loginContext;
	}
}
