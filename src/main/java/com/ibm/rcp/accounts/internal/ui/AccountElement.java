/*
 * Describes one account property: its id, display name, default value, whether it is writable, and
 * an optional table of value options mapping option id to display name. AccountsRegistry builds
 * these from extension data, and getValueOptionIdFromName reverses the option table from a display
 * name to its id.
 */
package com.ibm.rcp.accounts.internal.ui;

import java.util.Enumeration;
import java.util.Properties;

public class AccountElement {
	private String id;
	private String name;
	private String defaultValue;
	private boolean writable;
	private Properties valueOptions;
	
	public AccountElement(String id, String name, Properties valueOptions, String defaultValue, boolean writable) {
		this.id = id;
		this.name = name;
		this.defaultValue = defaultValue;
		this.writable = writable;
		this.valueOptions = valueOptions;
	}
	public String getName() {
		return name;
	}	
	public String getId() {
		return id;
	}
	public String getDefaultValue() {
		return defaultValue;
	}

	public Properties getValueOptions() {
		return valueOptions;
	}
	
	public void setValueOptions(Properties valueOptions) {
		this.valueOptions = valueOptions;
	}

	/**
	 * Walks the option keys in Hashtable order and returns the first id whose display name matches
	 * the given name, ignoring case. It returns null when there is no option table or no match. If
	 * two options share a name, which id is returned depends on the enumeration order.
	 */
	public String getValueOptionIdFromName(String name) {
		String optionId = null;
		String id = null;
		if (valueOptions != null) {
			for (Enumeration e=valueOptions.keys();e.hasMoreElements();) {
				id = (String)e.nextElement();
				if (valueOptions.getProperty(id).equalsIgnoreCase(name)) {
					optionId = id;
					break;
				}
			}		
		}
		return optionId;
	}
	public boolean isWritable() {
		return writable;
	}
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
}
