package com.ibm.rcp.internal.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads and writes the preferences of one node. Reads look in the instance scope, then the
 * configuration scope, then the defaults (where an administrator's plug-in customization lands);
 * writes go to the instance scope and are flushed at once.
 */
public class PreferenceUtility {
	private Logger log = Logger.getLogger(PreferenceUtility.class.getPackage().getName());
	private final String node;

	public PreferenceUtility(String node) {
		this.node = node;
	}

	public String getPreferenceString(String key, String defaultValue) {
		return Platform.getPreferencesService().getString(node, key, defaultValue, null);
	}

	public void setPreference(String key, String value) {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(node);
		preferences.put(key, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			log.log(Level.SEVERE, "Preference " + key + " could not be saved", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
