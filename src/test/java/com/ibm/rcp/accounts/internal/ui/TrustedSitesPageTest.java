/*
 * Tests the trusted sites preference page by driving its private widgets, which Host reads by
 * reflection, with synthetic events. Each test checks both the visible list and the stored
 * userTrustedSites preference. Any error dialog must be foreseen with Host.answer before the
 * action that opens it, and the after-each check fails the test if a queued answer was never used.
 */
package com.ibm.rcp.accounts.internal.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TrustedSitesPageTest {
	private TrustedSitesPage page;
	private List sites;

	@BeforeEach
	public void reset() throws Exception {
		Host.reset();
	}

	@AfterEach
	public void allAnswered() {
		Host.assertAllAnswered();
	}

	/**
	 * Must run before add or any field read, since those take widgets from the page opened here.
	 */
	private void open() {
		page = Host.openPage(AccountsExample.TRUSTED_SITES_PAGE);
		sites = Host.field(page, "trustedSites");
	}

	private static String userSites() {
		return InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").get("userTrustedSites", null);
	}

	private void add(String site) {
		Text text = Host.field(page, "serverNameText");
		text.setText(site);
		Host.click(Host.field(page, "newButton"));
	}

	@Test
	public void addsValidSitesNormalizedAndNothingElse() {
		open();
		add("https://Example.com:8443/app?user=me#top");
		assertArrayEquals(new String[] { "https://Example.com:8443/app" }, sites.getItems());
		assertEquals("https://Example.com:8443/app", userSites());

		// A blank entry and a duplicate are ignored without any dialog, because Host fails the
		// test on a dialog that has no queued answer.
		add("   ");
		add("https://Example.com:8443/app");
		for (String invalid : new String[] { "ftp://example.com", "https://example.com/a|b", "example.com" }) {
			// Each answer is queued before its add, because Host hands out answers in order as
			// each dialog appears.
			Host.answer(shell -> {
				assertEquals(Messages.TrustedSitesPage_Error, shell.getText());
				assertTrue(Host.labels(shell).contains(NLS.bind(Messages.TrustedSitesPage_InvalidSite, invalid)));
				Host.press(shell, "OK");
			});
			add(invalid);
		}
		assertEquals(1, sites.getItemCount());
		assertEquals("https://Example.com:8443/app", userSites());
	}

	@Test
	public void removesOnlyTheUsersSites() {
		// The default list holds an empty entry and a duplicate, and the page still shows the
		// admin site only once.
		DefaultScope.INSTANCE.getNode("com.ibm.rcp.accounts").put("trustedSites",
				"https://admin.example.com,,https://admin.example.com");
		InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").put("userTrustedSites", "https://mine.example.com");
		open();
		assertArrayEquals(new String[] { "https://admin.example.com", "https://mine.example.com" }, sites.getItems());
		Button remove = Host.field(page, "deleteButton");

		sites.select(0);
		Host.click(sites);
		assertFalse(remove.getEnabled());
		// select adds to the selection, so both sites are selected here and remove stays disabled.
		sites.select(1);
		Host.click(sites);
		assertFalse(remove.getEnabled());
		// Remove is enabled only when the user's own site is selected alone.
		sites.deselectAll();
		sites.select(1);
		Host.click(sites);
		assertTrue(remove.getEnabled());
		Host.click(remove);
		assertArrayEquals(new String[] { "https://admin.example.com" }, sites.getItems());
		// Removing the last user site stores an empty string rather than removing the key.
		assertEquals("", userSites());
	}
}
