/*
 * Drives the accounts preference page and its edit dialog through Host against the shared
 * AccountsManager: tests seed accounts with store, open the page, click buttons looked up by field
 * name, then check both the table rows and what the manager holds. Dialogs and message boxes are
 * modal, so each test queues their answers with inDialog and expectMessage before the click that
 * opens them, in the order the windows appear; a message box opened from inside a dialog takes the
 * next answer in the queue. After each test allAnswered asks Host whether every queued answer was
 * used.
 */
package com.ibm.rcp.accounts.internal.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

public class AccountsMainPageTest {
	private AccountsManager manager;
	private AccountsMainPage page;

	@BeforeEach
	public void reset() throws Exception {
		Host.reset();
		manager = AccountsManagerFactory.getAccountsManager();
	}

	@AfterEach
	public void allAnswered() {
		Host.assertAllAnswered();
	}

	private Account store(String name, String type, String... properties) throws AccountsException {
		Account account = manager.newAccount(type);
		account.setName(name);
		for (int i = 0; i < properties.length; i += 2) {
			account.setProperty(properties[i], properties[i + 1]);
		}
		manager.addAccount(account);
		return account;
	}

	/**
	 * Names are unique in the manager, so at most one account matches; null when none does.
	 */
	private Account stored(String name) {
		for (Account account : manager.getAllAccounts()) {
			if (account.getName().equals(name)) {
				return account;
			}
		}
		return null;
	}

	private void open() {
		page = Host.openPage(AccountsExample.ACCOUNTS_PAGE);
	}

	/**
	 * The table is a private field of the page, reached by its name.
	 */
	private Table table() {
		return Host.field(page, "accountsTable");
	}

	/**
	 * Column 1 holds the name; the tests read column 0 for the sharing mark, 2 for the
	 * description, 3 for the managed image, 4 for the type label and 5 for the server.
	 */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (TableItem item : table().getItems()) {
			names.add(item.getText(1));
		}
		return names;
	}

	private void select(String name) {
		// setSelection sends no selection event, so the click is what lets the page react, for
		// example by enabling its buttons.
		table().setSelection(rows().indexOf(name));
		Host.click(table());
	}

	private void click(String button) {
		Host.click(Host.field(page, button));
	}

	/** Queues steps to run in the next account dialog. */
	private static void inDialog(Consumer<AccountEditDialog> steps) {
		// The cast relies on the dialog's shell carrying its AccountEditDialog as data.
		Host.answer(shell -> steps.accept((AccountEditDialog) shell.getData()));
	}

	/** Queues an answer for the next message box: checks its title and text, then presses a button. */
	private static void expectMessage(String title, String text, String button) {
		Host.answer(shell -> {
			assertEquals(title, shell.getText());
			// The labels are passed as the failure message, so a mismatch shows what the box
			// really said.
			assertTrue(Host.labels(shell).contains(text), Host.labels(shell));
			Host.press(shell, button);
		});
	}

	/**
	 * Text.setText sends a Modify event, so the dialog's listeners see the change as if it had
	 * been typed.
	 */
	private static void type(AccountEditDialog dialog, String field, String text) {
		((Text) Host.field(dialog, field)).setText(text);
	}

	private static void choose(Combo combo, String item) {
		// Combo.select sends no selection event, hence the click.
		combo.select(combo.indexOf(item));
		Host.click(combo);
	}

	/**
	 * Picks by position in the advanced area: index 1 is the auth type combo for HTTP and the port
	 * field for POP, so a change to that layout breaks these lookups.
	 */
	private static Control advancedField(AccountEditDialog dialog, int index) {
		return ((Composite) Host.field(dialog, "advanced")).getChildren()[index];
	}

	@Test
	public void listsTheAccountsByName() throws Exception {
		// An account with hideinui set to true is never listed, so the table starts empty and,
		// with nothing selected, Edit and Delete are disabled.
		store("hidden", "HTTP", "hideinui", "true");
		open();
		assertEquals(0, table().getItemCount());
		assertFalse(((Button) Host.field(page, "editButton")).getEnabled());
		assertFalse(((Button) Host.field(page, "deleteButton")).getEnabled());

		store("beta", "HTTP", "allowsharing", "true", "server", "https://beta.example.com");
		store("Alpha", "POP");
		store("managed", "HTTP", "isservermanaged", "true");
		// Accounts stored after the page opened show up only after a reload.
		page.reloadAccounts();
		assertEquals(Arrays.asList("Alpha", "beta", "managed"), rows());
		TableItem alpha = table().getItem(0);
		TableItem beta = table().getItem(1);
		assertEquals("", alpha.getText(0));
		// "*" marks the account that allows sharing; Alpha has no such property.
		assertEquals("*", beta.getText(0));
		assertEquals("Mail (POP)", alpha.getText(4));
		assertEquals("Web site (HTTP)", beta.getText(4));
		assertEquals("https://beta.example.com", beta.getText(5));
		assertNull(beta.getImage(3));
		// Only the server-managed account gets an image in column 3.
		assertNotNull(table().getItem(2).getImage(3));

		Button delete = Host.field(page, "deleteButton");
		select("managed");
		// A server-managed account cannot be deleted, and its Delete button stays disabled across
		// a reload.
		assertFalse(delete.getEnabled());
		page.reloadAccounts();
		assertFalse(delete.getEnabled());
		select("beta");
		assertTrue(delete.getEnabled());
	}

	@Test
	public void createsAccountsFromNewAndFromTheTypeMenu() throws Exception {
		open();
		// The first OK fails validation on the ftp server, which opens the message box answered by
		// the next queued step; the dialog stays open with its fields kept, so fixing the server
		// and pressing OK again saves.
		inDialog(dialog -> {
			type(dialog, "accountNameText", "Web");
			type(dialog, "serverText", "ftp://web.example.com");
			type(dialog, "nameText", "me");
			type(dialog, "pwText", "secret");
			Host.press(dialog.getShell(), "OK");
			type(dialog, "serverText", "https://web.example.com");
			Host.press(dialog.getShell(), "OK");
		});
		expectMessage(Messages.AccountEditDialog_ValidationErrors,
				NLS.bind(Messages.HttpAccountValidator_InvalidServer, "ftp://web.example.com"), "OK");
		// New opens the dialog with HTTP as its type, as the check on Web's type shows.
		click("newButton");
		Account web = stored("Web");
		assertEquals("HTTP", web.getType());
		assertEquals("https://web.example.com", web.getProperty("server"));
		assertEquals("me", web.getProperty("username"));
		assertArrayEquals("secret".toCharArray(), web.getLoginContext().getAccountPassword());
		assertEquals(Arrays.asList("Web"), rows());

		Menu[] shown = new Menu[1];
		Listener listener = event -> shown[0] = (Menu) event.widget;
		// A display filter on SWT.Show catches the drop-down menu of the arrow button beside New,
		// since the test holds no reference to it.
		Host.display.addFilter(SWT.Show, listener);
		Button newButton = Host.field(page, "newButton");
		for (Control control : newButton.getParent().getChildren()) {
			if ((control.getStyle() & SWT.ARROW) != 0) {
				Host.click(control);
			}
		}
		// Waits at most 100 rounds of 20 ms, about two seconds, for the menu to appear, processing
		// events between rounds.
		for (int i = 0; i < 100 && shown[0] == null; i++) {
			Thread.sleep(20);
			Host.flush();
		}
		Host.display.removeFilter(SWT.Show, listener);
		// The menu is hidden before its item is clicked so it is not left open.
		shown[0].setVisible(false);
		assertEquals("Mail (POP)", shown[0].getItem(1).getText());
		inDialog(dialog -> {
			type(dialog, "accountNameText", "Mail");
			Host.press(dialog.getShell(), "OK");
		});
		Host.click(shown[0].getItem(1));
		assertEquals("POP", stored("Mail").getType());
		// A new POP account starts with port 110.
		assertEquals("110", stored("Mail").getProperty("port"));
	}

	@Test
	public void refusesNamelessTakenAndInvalidAccounts() throws Exception {
		store("Web", "HTTP");
		// With save.account.password false the dialog hides the password field.
		InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").putBoolean("save.account.password", false);
		open();
		// A single dialog session with three refused OK presses, answered in this order: no name,
		// the taken name Web, then the invalid server; Cancel then closes it, so only Web is left
		// stored.
		inDialog(dialog -> {
			assertFalse(((Text) Host.field(dialog, "pwText")).getVisible());
			Host.press(dialog.getShell(), "OK");
			type(dialog, "accountNameText", "Web");
			Host.press(dialog.getShell(), "OK");
			type(dialog, "accountNameText", "Web2");
			type(dialog, "serverText", "ftp://web.example.com");
			Host.press(dialog.getShell(), "OK");
			Host.press(dialog.getShell(), "Cancel");
		});
		expectMessage(Messages.AccountEditDialog_AccountNameRequired,
				Messages.AccountEditDialog_AccountNameRequiredDescription, "OK");
		expectMessage(Messages.AccountEditDialog_AccountNameExists,
				Messages.AccountEditDialog_AccountNameExistsDescription, "OK");
		expectMessage(Messages.AccountEditDialog_ValidationErrors,
				NLS.bind(Messages.HttpAccountValidator_InvalidServer, "ftp://web.example.com"), "OK");
		click("newButton");
		assertEquals(1, manager.getAllAccounts().size());
	}

	@Test
	public void editsAccountsFromEditDoubleClickAndSpace() throws Exception {
		Account web = store("Web", "HTTP", "server", "https://web.example.com", "username", "me");
		// GONE is a type that has no definition.
		store("Gone", "GONE");
		open();
		select("Web");
		inDialog(dialog -> {
			assertEquals("Web", ((Text) Host.field(dialog, "accountNameText")).getText());
			assertEquals("https://web.example.com", ((Text) Host.field(dialog, "serverText")).getText());
			assertEquals("me", ((Text) Host.field(dialog, "nameText")).getText());
			type(dialog, "descriptionText", "Intranet");
			Host.press(dialog.getShell(), "OK");
		});
		click("editButton");
		assertEquals("Intranet", manager.getAccount(web.getUID()).getDescription());
		// The row's description column is refreshed after the save.
		assertEquals("Intranet", table().getItem(rows().indexOf("Web")).getText(2));

		inDialog(dialog -> {
			type(dialog, "accountNameText", "Renamed");
			Host.press(dialog.getShell(), "Cancel");
		});
		Host.settle();
		// Aims the double-click inside Web's name cell: 2 pixels in from its left edge, halfway
		// down its height.
		Rectangle cell = table().getItem(rows().indexOf("Web")).getBounds(1);
		Event doubleClick = new Event();
		doubleClick.x = cell.x + 2;
		doubleClick.y = cell.y + cell.height / 2;
		table().notifyListeners(SWT.MouseDoubleClick, doubleClick);
		assertEquals("Web", manager.getAccount(web.getUID()).getName());

		select("Web");
		inDialog(dialog -> Host.press(dialog.getShell(), "Cancel"));
		// Releasing the space key on the table opens the selected account too.
		Host.send(table(), SWT.KeyUp, ' ');

		select("Gone");
		// An account whose type has no definition gets this message instead of the edit dialog.
		expectMessage(Messages.AccountEditDialog_EditAccountTitle,
				NLS.bind(Messages.AccountsMainPage_NoDefinitionExists, "GONE"), "OK");
		click("editButton");
	}

	@Test
	public void deletesAccountsUnlessReadOnlyOrUsedByAnother() throws Exception {
		Account master = store("Master", "HTTP", "allowsharing", "true");
		store("Slave", "HTTP", "masterprops", master.getUID());
		store("Fixed", "HTTP", "namereadonly", "true");
		store("Old", "HTTP");
		open();

		// Delete asks for confirmation; OK removes the account from both the manager and the
		// table.
		select("Old");
		expectMessage(Messages.AccountsMainPage_DeleteAccount, NLS.bind(Messages.AccountsMainPage_SureDelete, "Old"), "OK");
		click("deleteButton");
		assertNull(stored("Old"));
		assertEquals(Arrays.asList("Fixed", "Master", "Slave"), rows());

		select("Fixed");
		// A namereadonly account is refused at once, with no confirmation asked.
		expectMessage(Messages.AccountsMainPage_AccountReadOnly, Messages.AccountsMainPage_AccountReadOnlyDescription, "OK");
		click("deleteButton");
		select("Master");
		expectMessage(Messages.AccountsMainPage_DeleteAccount, NLS.bind(Messages.AccountsMainPage_SureDelete, "Master"), "OK");
		// Master is confirmed first, then refused because Slave's masterprops points at it, so
		// nothing changes.
		expectMessage(Messages.AccountsMainPage_AccountShared, Messages.AccountsMainPage_AccountSharedDescription, "OK");
		click("deleteButton");
		assertEquals(Arrays.asList("Fixed", "Master", "Slave"), rows());
		assertEquals(3, manager.getAllAccounts().size());
	}

	@Test
	public void sharesALoginWithAnotherAccount() throws Exception {
		Account other = store("Other", "HTTP");
		open();
		inDialog(dialog -> {
			type(dialog, "accountNameText", "Master");
			// Checking share saves allowsharing as "true".
			Host.check(Host.field(dialog, "share"), true);
			Host.press(dialog.getShell(), "OK");
		});
		click("newButton");
		Account master = stored("Master");
		assertEquals("true", master.getProperty("allowsharing"));

		select("Other");
		inDialog(dialog -> {
			Combo accounts = Host.field(dialog, "accountCombo");
			// Other's dialog offers only accounts that allow sharing, so Master is the sole
			// choice.
			assertArrayEquals(new String[] { "Master" }, accounts.getItems());
			// Choosing existingRadio with Master selected stores Master's UID as Other's
			// masterprops.
			Host.check(Host.field(dialog, "existingRadio"), true);
			accounts.select(0);
			Host.press(dialog.getShell(), "OK");
		});
		click("editButton");
		assertEquals(master.getUID(), manager.getAccount(other.getUID()).getProperty("masterprops"));

		select("Master");
		inDialog(dialog -> {
			// Master is the only sharing account and its own dialog does not offer it, so the list
			// is empty.
			assertEquals(0, ((Combo) Host.field(dialog, "accountCombo")).getItemCount());
			Host.press(dialog.getShell(), "Cancel");
		});
		click("editButton");

		// the master no longer shares, so the slave's dialog lists only another account, unchosen
		master.removeProperty("allowsharing");
		// master came from stored(), a copy, so the removal counts only once it is updated.
		manager.updateAccount(master);
		store("Third", "HTTP", "allowsharing", "true");
		page.reloadAccounts();
		select("Other");
		// OK without choosing anything keeps the stored masterprops.
		inDialog(dialog -> Host.press(dialog.getShell(), "OK"));
		click("editButton");
		assertEquals(master.getUID(), manager.getAccount(other.getUID()).getProperty("masterprops"));
	}

	@Test
	public void advancedFieldsFollowTheTypeAndItsAuthType() throws Exception {
		open();
		inDialog(dialog -> {
			ExpendControlButton toggle = Host.field(dialog, "advancedControlButton");
			Composite advanced = Host.field(dialog, "advanced");
			assertFalse(advanced.getVisible());
			// The toggle flips the advanced area on a mouse press, on Enter and on Space alike.
			Host.send(toggle, SWT.MouseDown, 0);
			assertTrue(advanced.getVisible());
			Host.send(toggle, SWT.KeyDown, SWT.CR);
			assertFalse(advanced.getVisible());
			Host.send(toggle, SWT.KeyDown, SWT.SPACE);
			assertTrue(advanced.getVisible());

			Combo authType = (Combo) advancedField(dialog, 1);
			// The auth type combo is read-only, so a value is picked by its item text.
			assertTrue((authType.getStyle() & SWT.READ_ONLY) != 0);
			Text name = Host.field(dialog, "nameText");
			Button requireSSL = Host.field(dialog, "requireSSL");
			// SPNEGO disables the user name and Require SSL; form login enables both, with Require
			// SSL and Require trusted sites checked.
			choose(authType, "SPNEGO (access manager)");
			assertFalse(name.getEnabled());
			assertFalse(requireSSL.getEnabled());
			choose(authType, "Form login (access manager)");
			assertTrue(name.getEnabled());
			assertTrue(requireSSL.getEnabled() && requireSSL.getSelection());
			assertTrue(((Button) Host.field(dialog, "requireTrustedSites")).getSelection());

			choose(Host.field(dialog, "typeCombo"), "Mail (POP)");
			// Changing the type to POP rebuilds the advanced area, disposing the HTTP-only
			// controls.
			assertTrue(requireSSL.isDisposed());
			Text port = (Text) advancedField(dialog, 1);
			assertEquals("110", port.getText());
			// POP accounts can neither share their login nor use another's.
			assertFalse(((Button) Host.field(dialog, "share")).getEnabled());
			assertFalse(((Button) Host.field(dialog, "existingRadio")).getEnabled());
			port.setText("995");
			type(dialog, "accountNameText", "Mail");
			Host.press(dialog.getShell(), "OK");
		});
		click("newButton");
		assertEquals("POP", stored("Mail").getType());
		assertEquals("995", stored("Mail").getProperty("port"));
		// POP has no auth type field, so no authtype is saved.
		assertNull(stored("Mail").getProperty("authtype"));
	}

	@Test
	public void storesLocationsAndTheSingleSignOnServer() throws Exception {
		store("Home mail", "POP", "alllocationslist", "Home,x,Office,y", "dominossoserver", "sso.example.com");
		open();
		inDialog(dialog -> {
			Combo servers = Host.field(dialog, "ssoCombo");
			// The single sign-on list offers the dominossoserver value found on stored accounts.
			assertArrayEquals(new String[] { "sso.example.com" }, servers.getItems());
			Composite locations = Host.field(dialog, "locations");
			assertFalse(locations.getVisible());
			Host.send(Host.field(dialog, "locationControlButton"), SWT.MouseDown, 0);
			assertTrue(locations.getVisible());
			List<Button> boxes = Host.field(dialog, "locationsList");
			// The box for Office sits at index 2, behind one box at index 0 ahead of the list's
			// names.
			assertEquals("Office", boxes.get(2).getText());
			Host.check(boxes.get(2), true);
			Host.check(Host.field(dialog, "domsso"), true);
			servers.setText("sso.example.com");
			type(dialog, "accountNameText", "Web");
			Host.press(dialog.getShell(), "OK");
		});
		click("newButton");
		Account web = stored("Web");
		// The checked boxes are joined with ";" and box 0 is stored as "*"; reopening maps "*"
		// back to box 0 and Office to box 2.
		assertEquals("*;Office", web.getProperty(AccountsMainPage.ACCOUNT_LOCATION));
		assertEquals("true", web.getProperty(AccountEditDialog.DOMINO_SSO));
		// Checking domsso also sets authtype to DOMINO-SSO.
		assertEquals("DOMINO-SSO", web.getProperty("authtype"));
		assertEquals("sso.example.com", web.getProperty(AccountEditDialog.DOMINO_SSO_SERVER));

		select("Web");
		inDialog(dialog -> {
			List<Button> boxes = Host.field(dialog, "locationsList");
			assertTrue(boxes.get(0).getSelection());
			assertFalse(boxes.get(1).getSelection());
			assertTrue(boxes.get(2).getSelection());
			assertTrue(((Button) Host.field(dialog, "domsso")).getSelection());
			Host.press(dialog.getShell(), "Cancel");
		});
		click("editButton");
	}

	@Test
	public void managedAccountsLockAllButTheirEditableFields() throws Exception {
		Account parent = store("Parent", "HTTP");
		// With editableprops set to description, only the description stays editable.
		Account managed = store("Managed", "HTTP", "isservermanaged", "true", "editableprops", "description",
				"server", "https://managed.example.com");
		store("Consumer", "HTTP", "ssocredentialid", parent.getUID());
		store("Retyped", "HTTP", "isservermanaged", "true", "authtype", "TAM-FORM");
		open();
		select("Managed");
		inDialog(dialog -> {
			assertTrue(Host.labels(dialog.getShell()).contains(Messages.AccountEditDialog_ServerManage));
			Text name = Host.field(dialog, "accountNameText");
			assertFalse(name.getEditable());
			assertFalse(((Text) Host.field(dialog, "serverText")).getEditable());
			assertFalse(((Text) Host.field(dialog, "nameText")).getEnabled());
			assertTrue(((Text) Host.field(dialog, "descriptionText")).getEditable());
			// setText still changes a non-editable Text, yet the save keeps the name Managed, so
			// locked fields are not written back.
			name.setText("Renamed");
			type(dialog, "descriptionText", "Managed by the server");
			Host.press(dialog.getShell(), "OK");
		});
		click("editButton");
		Account saved = manager.getAccount(managed.getUID());
		assertEquals("Managed", saved.getName());
		assertEquals("Managed by the server", saved.getDescription());

		select("Consumer");
		inDialog(dialog -> {
			// An account with ssocredentialid is labeled as a consumer of the account with that
			// UID, and its nameRadio is disabled.
			assertTrue(Host.labels(dialog.getShell()).contains(NLS.bind(Messages.AccountEditDialog_ConsumerAccount, "Parent")));
			assertFalse(((Button) Host.field(dialog, "nameRadio")).getEnabled());
			Host.press(dialog.getShell(), "Cancel");
		});
		click("editButton");

		// every field of a managed account without an editable list is editable, the type too
		select("Retyped");
		inDialog(dialog -> {
			// The type can be changed, and it brings POP's default port 110.
			choose(Host.field(dialog, "typeCombo"), "Mail (POP)");
			assertEquals("110", ((Text) advancedField(dialog, 1)).getText());
			Host.press(dialog.getShell(), "Cancel");
		});
		click("editButton");
	}
}
