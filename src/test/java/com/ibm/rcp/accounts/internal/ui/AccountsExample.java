package com.ibm.rcp.accounts.internal.ui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;

/**
 * Stands in for the client that hosts the accounts preference pages; that client is not part of
 * this plug-in. It starts the OSGi runtime with its instance and configuration areas in a
 * workspace directory (the first argument), opens a JFace preference dialog holding the Accounts page with Trusted Sites
 * beneath it, calling init on each as the workbench does, runs the event loop until the dialog is
 * closed, then stops the runtime.
 */
public class AccountsExample {
	public static final String ACCOUNTS_PAGE = "com.ibm.rcp.accounts.ui.AccountsMainPage"; //$NON-NLS-1$
	public static final String TRUSTED_SITES_PAGE = "com.ibm.rcp.accounts.ui.TrustedSitesPage"; //$NON-NLS-1$

	public static Framework startRuntime(File workspace) throws BundleException {
		workspace.mkdirs();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.instance.area", workspace.toURI().toString()); //$NON-NLS-1$
		// the framework's own state goes under the workspace too, rebuilt at each start
		properties.put("osgi.configuration.area", new File(workspace, ".metadata/configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("org.osgi.framework.storage.clean", "onFirstInit"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.noRegistryCache", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		Framework framework = Atomos.newAtomos().newFramework(properties);
		framework.start();
		return framework;
	}

	/**
	 * Builds the preference dialog; the display must exist already.
	 */
	public static PreferenceDialog createDialog() {
		AccountsMainPage accounts = new AccountsMainPage();
		accounts.setTitle("Accounts"); //$NON-NLS-1$
		accounts.init(null);
		TrustedSitesPage trustedSites = new TrustedSitesPage();
		trustedSites.setTitle("Trusted Sites"); //$NON-NLS-1$
		trustedSites.init(null);

		PreferenceNode node = new PreferenceNode(ACCOUNTS_PAGE, accounts);
		node.add(new PreferenceNode(TRUSTED_SITES_PAGE, trustedSites));
		PreferenceManager manager = new PreferenceManager('/');
		manager.addToRoot(node);
		return new PreferenceDialog(null, manager);
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startRuntime(new File(args.length > 0 ? args[0] : "target/workspace")); //$NON-NLS-1$
		Display display = new Display();
		try {
			// open() runs the event loop until the dialog is closed
			createDialog().open();
		} finally {
			display.dispose();
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
