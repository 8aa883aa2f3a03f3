package com.ibm.rcp.accounts.internal.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

/**
 * Test helper: starts the runtime once, as the example does, on a fresh workspace; opens the
 * preference dialog without blocking; answers, in order, each dialog that the pages open.
 */
public final class Host {
	public static final Display display;
	private static final Deque<Consumer<Shell>> answers = new ArrayDeque<Consumer<Shell>>();
	private static final Set<Shell> answered = new HashSet<Shell>();
	private static PreferenceDialog preferences;

	static {
		try {
			AccountsExample.startRuntime(Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "workspace").toFile());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		display = new Display();
		display.timerExec(20, Host::answerNextDialog);
		// a failed check inside a dialog fails the test instead of being printed
		Window.setExceptionHandler(t -> {
			throw new AssertionError(t);
		});
	}

	private Host() {
	}

	/**
	 * Closes the preference dialog, empties the accounts and trusted sites, and sets back the
	 * preferences that the tests change.
	 */
	public static void reset() throws Exception {
		if (preferences != null) {
			preferences.close();
		}
		answers.clear();
		AccountsManager manager = AccountsManagerFactory.getAccountsManager();
		for (Account account : manager.getAllAccounts()) {
			account.removeProperty("masterprops");
			manager.updateAccount(account);
		}
		for (Account account : manager.getAllAccounts()) {
			manager.removeAccount(account.getUID());
		}
		InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").remove("userTrustedSites");
		InstanceScope.INSTANCE.getNode("com.ibm.rcp.accounts").remove("save.account.password");
		DefaultScope.INSTANCE.getNode("com.ibm.rcp.accounts").remove("trustedSites");
	}

	/** Opens the example's preference dialog on the given page and returns that page. */
	public static <T> T openPage(String pageId) {
		preferences = AccountsExample.createDialog();
		preferences.setSelectedNode(pageId);
		preferences.setBlockOnOpen(false);
		preferences.open();
		flush();
		return (T) preferences.getSelectedPage();
	}

	/** Queues an answer for the next dialog that opens. */
	public static void answer(Consumer<Shell> answer) {
		answers.add(answer);
	}

	public static void assertAllAnswered() {
		assertTrue(answers.isEmpty(), "a dialog that was expected did not open");
	}

	private static void answerNextDialog() {
		display.timerExec(20, Host::answerNextDialog);
		for (Shell shell : display.getShells()) {
			if (shell.isVisible() && !(shell.getData() instanceof PreferenceDialog) && answered.add(shell)) {
				Consumer<Shell> answer = answers.poll();
				if (answer == null) {
					String title = shell.getText();
					shell.close();
					throw new AssertionError("unexpected dialog: " + title);
				}
				answer.accept(shell);
				return;
			}
		}
	}

	public static void flush() {
		while (display.readAndDispatch()) {
			// run what is pending
		}
	}

	/** Lets the windows lay out and draw, so that positions in them are right. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			flush();
		}
	}

	/** Sends an event of that type to the widget, as the user's action would. */
	public static void send(Widget widget, int type, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		widget.notifyListeners(type, event);
	}

	public static void click(Widget widget) {
		send(widget, SWT.Selection, 0);
	}

	/** Checks or unchecks a check box or radio button, then notifies its listeners. */
	public static void check(Button button, boolean selected) {
		button.setSelection(selected);
		click(button);
	}

	/** Clicks the button with that text in the shell, such as OK or Cancel. */
	public static void press(Shell shell, String text) {
		Button button = find(shell, text);
		assertTrue(button != null, "no button " + text);
		click(button);
	}

	private static Button find(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && text.equals(((Button) control).getText())) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button button = find((Composite) control, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** @return the texts of the labels under parent, a line each */
	public static String labels(Composite parent) {
		StringBuilder text = new StringBuilder();
		for (Control control : parent.getChildren()) {
			if (control instanceof Label) {
				text.append(((Label) control).getText()).append('\n');
			} else if (control instanceof Composite) {
				text.append(labels((Composite) control));
			}
		}
		return text.toString();
	}

	/** @return the value of a private field of the pages and the dialog */
	public static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
