/*
 * Reads the accounts extension point once and keeps, for each account type id, the list of
 * AccountElement descriptions built from its accountProp children. getInstance creates the single
 * instance on its first call. Lookups then return a new array built from the stored list, or null
 * for an unknown type. Whether a property is writable depends on whether it has value options.
 */
package com.ibm.rcp.accounts.internal.ui;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton used for retrieving the AccountElements of each account type
 */
public class AccountsRegistry {
	
	/**
	 * Created on the first getInstance call and kept afterwards, so extension data is read only
	 * once.
	 */
	private static AccountsRegistry registry = null;
	private Hashtable elements;
	
	public static AccountsRegistry getInstance() {
		if (registry == null)
			registry = new AccountsRegistry();
		
		return registry;
	}
	
	public AccountElement[] getAccountElements(String accountId) {
		ArrayList elementList = (ArrayList)elements.get(accountId);
		
		if (elementList != null)
			return (AccountElement[]) elementList.toArray(new AccountElement[0]);
		
		return null;
	}
	
	private AccountsRegistry() {
		IExtensionRegistry eRegistry = null;
		IConfigurationElement[] elements = null;
		IConfigurationElement[] elementProps = null;
		IConfigurationElement[] elementValues = null;
		
		AccountElement accountElement = null;
		String idValue = null;
		String elementName = null;
		String defaultValue = null;
		String valueName = null;
		String valueId = null;
		String writableAtt = null;
		
		eRegistry = Platform.getExtensionRegistry();
		
		elements = eRegistry.getConfigurationElementsFor("com.ibm.rcp.accounts.Accounts");
		
		// Initial capacity of twice the number of extension entries.
		this.elements = new Hashtable(elements.length*2);
		
		for (int i=0; i<elements.length; i++) {
			Properties valueOptions = null;
			IConfigurationElement element = elements[i];
			String accountDisplayName = element.getAttribute("name");
			String accountId = element.getAttribute("id");
			
			elementProps = element.getChildren("accountProp");

			ArrayList accountElements = new ArrayList();
			
			IConfigurationElement elementProp = null;
			for (int j=0; j<elementProps.length; j++) {
				elementProp = elementProps[j];
				idValue = elementProp.getAttribute("id");
				elementName = elementProp.getAttribute("name");
				defaultValue = elementProp.getAttribute("default");

				accountElement = new AccountElement(idValue, 
						elementName, 
						null,
						defaultValue, 
						false);
				
				elementValues = elementProp.getChildren("valueOption");

				// Each property gets its own option table; options missing a name or an id are
				// dropped.
				valueOptions = new Properties();
				for (int k=0; k<elementValues.length; k++) {
					valueName = elementValues[k].getAttribute("name");
					valueId = elementValues[k].getAttribute("id");
					if (valueName != null && valueId != null) {
						valueOptions.setProperty(valueId, valueName);
					}	
				}
				// allow for readable value option list
				accountElement.setValueOptions(valueOptions);	
				writableAtt = elementProp.getAttribute("writable");
				// With options, the property is writable only when writable is exactly "true".
				// Without options, it is writable unless writable is exactly "false", so a missing
				// attribute gives a writable free-text property.
				if (valueOptions.size() > 0) 
					accountElement.setWritable("true".equals(writableAtt));
				else
					accountElement.setWritable(!"false".equals(writableAtt));
			
				accountElements.add(accountElement);
			}
			
			// If two extensions declare the same id, Hashtable.put keeps the later list.
			this.elements.put(accountId,accountElements);
		}
	}
}
