/*
 * Builds a preference page that lists the accounts held by the accounts manager in a table and
 * offers New, Edit and Delete actions. init must run before createContents, because it sets main
 * and loads lockIcon, which the header and the rows use; dispose frees that icon.
 * populateAccountsTable reloads the rows from the manager, sorts them by name, records the SSO
 * server names and the first all-locations value, skips hidden accounts and restores the
 * selection. It runs when the page is built, after each delete, and through reloadAccounts. New
 * account types come from the extension registry, and editing first checks AccountsRegistry for a
 * definition of the account's type.
 */
package com.ibm.rcp.accounts.internal.ui;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This is the Main page for the accounts preferences
 */

public class AccountsMainPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Used as the source class name for log.throwing and log.logp.
	 */
	private static final String CLASSNAME = AccountsMainPage.class.getName();

	private Logger log = Logger.getLogger("com.ibm.rcp.accounts.ui"); //$NON-NLS-1$

	/**
	 * Account property key; the first account in sorted order with a non-null value supplies
	 * getAllLocationsList. Hidden accounts count too, because the value is read before the hide
	 * filter runs.
	 */
	public final static String ALL_LOCATIONS_LIST = "alllocationslist"; //$NON-NLS-1$
	public final static String ACCOUNT_LOCATION = "AccountLocation"; //$NON-NLS-1$
	
	/**
	 * Row index saved before the table is cleared, so the selection can be restored afterwards; it
	 * is -1 when no row was selected.
	 */
	private int currentTableSelection = 0;
	/**
	 * May be null; populateAccountsTable fetches it again on every reload and disables all three
	 * buttons while it is null.
	 */
	private AccountsManager manager =AccountsManagerFactory.getAccountsManager();
	/**
	 * Set to this in init and passed to the dialogs as the owning page from the anonymous
	 * listeners.
	 */
	private AccountsMainPage main;
	private Button newButton;
	private Button editButton;
	private Button deleteButton;
	private Table accountsTable;
	private Image lockIcon;
	/**
	 * The sorted account list from the last reload, with hidden accounts removed; the key listener
	 * checks that it is not empty.
	 */
	private List allAccounts;
	/**
	 * Maps an account type id to its display name, for extension entries that have a name; filled
	 * by createNewAccountMenu and read for the Type column.
	 */
	private Properties typeNames = new Properties();
	private String allLocationsList;

	/**
	 * Distinct dominossoserver values in sorted account order, hidden accounts included, rebuilt
	 * on each reload.
	 */
	private ArrayList ssoServerList;
	

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite content) {
		// The scrolled composite is what the page returns; all widgets live in the inner
		// composite, whose size, set at the end, drives the scrollbars. Any exception while
		// building is logged, and the partly built page is still returned.
		ScrolledComposite sc = new ScrolledComposite(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);


		try {
			final Composite real = new Composite(sc, SWT.NONE);		
			sc.setContent(real);

			// Hides the Restore Defaults and Apply buttons that PreferencePage adds by default.
			noDefaultAndApplyButton();

			GridLayout layout = new GridLayout();
			real.setLayout(layout);

			Text descriptionText = new Text(real, SWT.WRAP);
			descriptionText.setText(Messages.AccountsMainPage_DescriptionHeader);

			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			// A width hint of 100 characters gives the read-only text a fixed width to wrap the
			// description within.
			gd.widthHint = convertWidthInCharsToPixels(100);

			descriptionText.setLayoutData(gd);
			descriptionText.setEditable(false);
			descriptionText.setBackground(real.getBackground());
			

			final Group accountsList = new Group(real, SWT.SHADOW_ETCHED_IN);
			GridLayout layoutgroup = new GridLayout();
			// Four cells per row hold the New button, the drop-down arrow, Edit and Delete; the
			// label and the table below span all four.
			layoutgroup.numColumns = 4;//# of columns
			layoutgroup.horizontalSpacing = 0;

			accountsList.setLayout(layoutgroup);
			accountsList.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

			// Pop-up menu with one item per account type, opened by the arrow button or by
			// arrow-key traversal from New.
			final Menu wizmenu =  new Menu(real.getShell(), SWT.POP_UP);
			createNewAccountMenu(wizmenu);

			newButton = new Button(accountsList, SWT.PUSH);
			newButton.setText(Messages.AccountsMainPage_NewAccount);
			GridData newData = new GridData();
			newData.heightHint = convertHeightInCharsToPixels(2);
			newData.horizontalIndent = 0;
			newButton.setLayoutData(newData);

			newButton.addListener(SWT.Selection,new Listener() {
				public void handleEvent(Event event) {

					// The New button itself always creates an HTTP account; other types are
					// reached through the menu.
					AccountEditDialog dialog = new AccountEditDialog(main,"HTTP"); //$NON-NLS-1$
					dialog.open();
				}
			});
			//Add listener to pull down menu if traverse accelerator is down arrow
			newButton.addTraverseListener(new TraverseListener(){
				// Arrow-next traversal is cancelled (doit = false) so focus stays put, and the
				// type menu opens just below the New button instead. The button's bounds are
				// relative to the group, so they are converted to display coordinates first.
				public void keyTraversed(TraverseEvent e){
					if (e.detail == SWT.TRAVERSE_ARROW_NEXT){
						e.doit = false;
						Rectangle bounds = newButton.getBounds();		
						Point point = new Point(bounds.x, bounds.y + bounds.height);
						point = accountsList.toDisplay(point);

						wizmenu.setLocation(point.x, point.y);
						wizmenu.setVisible(true);
					}
				}
			});

			Button wizDropBtn = new Button(accountsList, SWT.ARROW);
			wizDropBtn.setAlignment(SWT.DOWN);
			GridData wizDropData = new GridData();
			wizDropData.heightHint = convertHeightInCharsToPixels(2);
			wizDropData.horizontalIndent = 0;
			wizDropBtn.setLayoutData(wizDropData);

			wizDropBtn.addListener(SWT.Selection,new Listener() {
				public void handleEvent(Event event) {
					// Places the menu at the bottom-left corner of the New button, not of the
					// arrow, so both ways of opening it show it in the same spot.
					Rectangle bounds = newButton.getBounds();		
					Point point = new Point(bounds.x, bounds.y + bounds.height);
					point = accountsList.toDisplay(point);

					wizmenu.setLocation(point.x, point.y);
					wizmenu.setVisible(true);
				}
			});

			editButton = new Button(accountsList, SWT.PUSH);
			editButton.setText(Messages.AccountsMainPage_EditAccount);
			GridData editData = new GridData();
			editData.heightHint = convertHeightInCharsToPixels(2);
			editData.horizontalIndent = convertWidthInCharsToPixels(2);
			editButton.setLayoutData(editData);
			editButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {

					Account account = null;
					// With a row selected, Edit opens that account. With nothing selected, it
					// falls back to creating a new HTTP account.
					if (accountsTable.getSelection().length > 0) {					
						account = (Account)accountsTable.getSelection()[0].getData();
						openAccountEditDialog(account);
					}
					else {
						AccountEditDialog dialog = new AccountEditDialog(main,"HTTP"); //$NON-NLS-1$
						dialog.open();
					}

				}
			});

			deleteButton = new Button(accountsList, SWT.PUSH);
			deleteButton.setText(Messages.AccountsMainPage_DeleteAccountDot);
			GridData deleteData = new GridData();
			deleteData.heightHint = convertHeightInCharsToPixels(2);
			deleteData.horizontalIndent = convertWidthInCharsToPixels(2);
			deleteButton.setLayoutData(deleteData);
			deleteButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {

					Account account = null;
					// Works on the single selected row and does nothing when no row is selected.
					if (accountsTable.getSelection().length > 0) {					
						account = (Account)accountsTable.getSelection()[0].getData();

						//Check if the account is a read only account
						if (account.getProperty("namereadonly") != null && account.getProperty("namereadonly").equals(Boolean.TRUE.toString()) ) { //$NON-NLS-1$ //$NON-NLS-2$
							// Error code 117 is shown by handleError as the read-only message. The
							// namereadonly check is case-sensitive, so only the exact value "true"
							// blocks deletion.
							handleError(new AccountsException(117));
						}
						else {
						
						// openConfirm returns true only when the user presses OK.
						boolean result = MessageDialog.openConfirm(
								deleteButton.getShell(), 
								Messages.AccountsMainPage_DeleteAccount, 
								NLS.bind(Messages.AccountsMainPage_SureDelete,account.getName()));

						if (result == true) {
							try {
								manager.removeAccount(account.getUID());
							} catch (AccountsException ae) {
								handleError(ae);
							}
							// The table is reloaded even when the removal fails, so the rows match
							// the manager's current state.
							populateAccountsTable();
						}
						}
					}
				}
			});

			// An empty label spanning all four columns, used as a spacer between the buttons and
			// the table.
			Label accountsTableLabel = new Label(accountsList, SWT.NONE);
			GridData labelGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			labelGridData.horizontalSpan = 4;
			accountsTableLabel.setLayoutData(labelGridData);

			// accounts table
			GridData tableGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			tableGridData.widthHint = convertWidthInCharsToPixels(104);
			tableGridData.heightHint = convertHeightInCharsToPixels(20);
			tableGridData.horizontalSpan = 4;

			// SINGLE allows at most one selected row, which the Edit, Delete and Space handlers
			// read as element 0.
			accountsTable = new Table(accountsList,SWT.FULL_SELECTION | SWT.SINGLE);		
			accountsTable.setLayoutData(tableGridData);
			accountsTable.setLinesVisible(false);
			accountsTable.setHeaderVisible(true);
			accountsTable.addMouseListener(new TableMouseListener());
			accountsTable.addKeyListener(new TableKeyListener());

			// Delete is re-enabled on every selection and then disabled when the selected account
			// has isservermanaged equal to "true", ignoring case. Edit is left as it was.
			// populateAccountsTable also fires this listener after it restores the selection.
			accountsTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {					
					deleteButton.setEnabled(true); 
					TableItem[] items = accountsTable.getSelection();
					for (int i=0; items!=null && i<items.length; i++) {
						Account account = (Account)items[i].getData();
						
						if (account == null) {
							continue;
						}
						
						if (Boolean.TRUE.toString().equalsIgnoreCase(account.getProperty("isservermanaged"))) { //$NON-NLS-1$
							deleteButton.setEnabled(false);
							break;
						}
					}
				}
			});
			
			// Column 0 has no header and shows "*" for shared accounts. Columns 0 to 5 must stay
			// in this order, because populateAccountsTable writes to them by index.
			new TableColumn(accountsTable, SWT.LEAD).setWidth(convertWidthInCharsToPixels(3));

			TableColumn nameCol = new TableColumn(accountsTable, SWT.LEAD);
			nameCol.setText(Messages.AccountsMainPage_AccountName);
			nameCol.setWidth(convertWidthInCharsToPixels(20));
			
			TableColumn descCol = new TableColumn(accountsTable, SWT.LEAD);
			descCol.setText(Messages.AccountsMainPage_Description);
			descCol.setWidth(convertWidthInCharsToPixels(35));
	
			TableColumn secCol = new TableColumn(accountsTable, SWT.LEAD);
			// lockIcon is loaded in init, so init must have run before this point.
			secCol.setImage(lockIcon);
			secCol.setWidth(convertWidthInCharsToPixels(8));
			secCol.setToolTipText(Messages.AccountsMainPage_LockTooltip);
			
			TableColumn typeCol = new TableColumn(accountsTable, SWT.LEAD);
			typeCol.setText(Messages.AccountsMainPage_Type);
			typeCol.setWidth(convertWidthInCharsToPixels(10));
			
			TableColumn serverCol = new TableColumn(accountsTable, SWT.LEAD);
			serverCol.setText(Messages.AccountsMainPage_Server);
			serverCol.setWidth(convertWidthInCharsToPixels(38));
			
			populateAccountsTable();
			
			// The size is computed after the table is filled, so the rows count toward the
			// scrollable area.
			real.setSize( real.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );//Set the size of content that will be used for computing the scrollbars

		} catch (Exception ce) {
			log.log(Level.SEVERE, "", ce); //$NON-NLS-1$
		}
		return sc;
	}

	public void dispose() {
		lockIcon.dispose();
		super.dispose();
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		main =this;
		
		// Loads the lock image from the accounts UI bundle. The Image holds an OS resource, which
		// dispose releases.
		lockIcon = ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.rcp.accounts.ui").getEntry("/images/Lock.png")).createImage(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * get the list of accounts that are allowed to be shared
	 * 
	 * @param combo the combo box that will display the list of accounts
	 * @param notThis the UID of the shared account that we do not want in the list
	 */
	public void populateSharedAccounts(Combo combo, String notThis) {

		if (notThis == null)
			notThis = ""; //$NON-NLS-1$

		// Only accounts whose allowsharing property equals "true" are listed, and notThis leaves
		// out one UID. The UID array stored in the combo's data has the same order as the names
		// added here, so index i maps to name i only when the combo starts empty.
		List sharingAccounts = manager.getAccounts("allowsharing", Boolean.TRUE.toString()); //$NON-NLS-1$
		Account account = null;
		
		ArrayList accountUIDs = new ArrayList();
		
		for (int i=0; i<sharingAccounts.size(); i++) {
			account = (Account)sharingAccounts.get(i);
			if (!account.getUID().equals(notThis)) {
				combo.add(account.getName());
				accountUIDs.add(account.getUID());
			}				
		}
		
		//Store the list of account UIDs for retrieval later
		combo.setData(accountUIDs.toArray(new String[]{}));
	}
	
	/**
	 * Holds the value from the last reload; it is null before the first reload or when no account
	 * has the property.
	 */
	protected String getAllLocationsList() {
		return allLocationsList;
	}
	
	/**
	 * create the menu that will contain the list of New Account types
	 * 
	 * @param menu
	 */
	private void createNewAccountMenu(Menu menu) {		
		// Adds one push item per configuration element of the accounts extension point. The label
		// is the name attribute, or the id when there is no name. The item's data holds the type
		// id, which its selection listener passes to a new AccountEditDialog.
		IExtensionRegistry eRegistry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = eRegistry.getConfigurationElementsFor("com.ibm.rcp.accounts.Accounts"); //$NON-NLS-1$
		
		for (int i=0; i<elements.length; i++) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			String adapterName = elements[i].getAttribute("name"); //$NON-NLS-1$
			String adapterID = elements[i].getAttribute("id"); //$NON-NLS-1$
				if (adapterName != null) {			
					item.setText(adapterName);
					typeNames.setProperty(adapterID, adapterName);
				}
				else {
					item.setText(adapterID);
				}
				item.setData(adapterID);
				item.addSelectionListener(new SelectionListener() {
	  
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
	  
					public void widgetSelected(SelectionEvent e) {
						// The account type is read back from the item's data, not captured from
						// the loop.
						String accountType = (String)((MenuItem)e.getSource()).getData();
						AccountEditDialog dialog = new AccountEditDialog(main, accountType);
						dialog.open();
					}
				});

		}
	}

	/**
	 * reload the accounts shown in the table
	 */
	public void reloadAccounts() {
		// Public entry point for refreshing the table from the manager.
		populateAccountsTable();
	}


	private void populateAccountsTable() {
		
		// The manager is fetched again on each reload; while it is null, only the else branch runs
		// and all three buttons are disabled.
		manager =AccountsManagerFactory.getAccountsManager();
		if (manager != null) {
			newButton.setEnabled(true);
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			// The selection index must be read before removeAll, which clears the selection.
			currentTableSelection = accountsTable.getSelectionIndex();			
			accountsTable.removeAll();
			
			// The returned list is sorted and filtered in place, and it then becomes allAccounts.
			allAccounts = manager.getAllAccounts();

			//sort account list alphabetically
			sortAccountList(allAccounts);
			
			//create a list of the SSO servers
			generateSSOServerList(allAccounts);
			
			Account account;
			// Reset so that the first non-null value found in this load wins.
			allLocationsList = null;
			for (int i = 0; i < allAccounts.size(); i++) {
				account = (Account) allAccounts.get(i);
				if (allLocationsList == null) {
					allLocationsList = account.getProperty(ALL_LOCATIONS_LIST);
				}
				//Filter out all the accounts that are hidden
				if (account.getProperty("hideinui") != null && account.getProperty("hideinui").equals(Boolean.TRUE.toString())) { //$NON-NLS-1$ //$NON-NLS-2$
					// Decrementing i stops the loop from skipping the next account. For example, a
					// hidden account at index 2 is removed, the next account shifts into slot 2, i
					// goes back to 1, and the loop's i++ visits slot 2 again.
					allAccounts.remove(i);
					i--;
				}
				else {
					TableItem item = new TableItem(accountsTable, SWT.NONE);
					item.setData(account);
					String isShared = ""; //$NON-NLS-1$
					if (account.getProperty("allowsharing") != null && account.getProperty("allowsharing").equals(Boolean.TRUE.toString())) //$NON-NLS-1$ //$NON-NLS-2$
						isShared = "*"; //$NON-NLS-1$
					// Column indexes match the order in which the columns were created in
					// createContents.
					item.setText(0, isShared);
					item.setText(1, account.getName());		
					item.setText(2, account.getDescription());
					// Shows the extension's display name for the type, or the raw type id when
					// that type has no name.
					String type =  typeNames.getProperty(account.getType());
					if (type == null)
						type = account.getType();
					// A missing server property is shown as an empty cell.
					String server = (account.getProperty("server") == null) ? "" : account.getProperty("server"); //$NON-NLS-1$ //$NON-NLS-2$
					// Server-managed accounts also get the lock image in column 3; the type and
					// server columns are the same in both branches.
					if (Boolean.TRUE.toString().equalsIgnoreCase(account.getProperty("isservermanaged"))) //$NON-NLS-1$
					{
						item.setImage(3, lockIcon);
						item.setText(4, type);
						item.setText(5, server);
					}
					else {
						item.setText(4, type);
						item.setText(5, server);
					}
				}
			}
			// allAccounts now holds only visible accounts, so an empty table disables Edit and
			// Delete.
			if (allAccounts.size() == 0) {
				editButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
			// Falls back to row 0 when nothing was selected or the saved row is gone. For example,
			// after the last of five rows is deleted, the saved index 4 is not below the new count
			// of 4, so row 0 is selected.
			if (currentTableSelection == -1 || currentTableSelection >= accountsTable.getItemCount())
                accountsTable.setSelection(0);//Set to the first item
			else
				accountsTable.setSelection(currentTableSelection);
			// setSelection notifies no listener, so the selection listener's Delete rule is run
			// here for the row just selected.
			if (allAccounts.size() > 0)
				accountsTable.notifyListeners(SWT.Selection, new Event());
		}
		else {
			// Without a manager, no account action is offered.
			newButton.setEnabled(false);
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * Code 115 shows the shared-account message and 117 the read-only message. Any other code is
	 * logged and shown with its number and text.
	 */
	private void handleError(AccountsException ae) {
		if (ae.getErrorCode() == 115){
			MessageDialog.openError(accountsTable.getShell(), Messages.AccountsMainPage_AccountShared,
					Messages.AccountsMainPage_AccountSharedDescription);
		}
		else if (ae.getErrorCode() == 117) {
			MessageDialog.openError(accountsTable.getShell(),Messages.AccountsMainPage_AccountReadOnly,
					Messages.AccountsMainPage_AccountReadOnlyDescription);
		}
		else {						
			log.throwing(CLASSNAME, "handleError", ae); //$NON-NLS-1$
			MessageDialog.openError(accountsTable.getShell(),Messages.AccountsMainPage_ErrorSave,
					NLS.bind(Messages.AccountEditDialog_ExceptionThrown, new Object[]{String.valueOf(ae.getErrorCode()),ae.getMessage()}));
		}
	}
	
	/**
	 * A double-click opens the account under the pointer; a double-click on empty table space
	 * finds no item and does nothing.
	 */
	private class TableMouseListener implements MouseListener {
		public void mouseDoubleClick(MouseEvent e) {
			//open up a modal dialog and allow the caller to edit it
			TableItem item = accountsTable.getItem(new Point(e.x,e.y));
			if (item != null) {
				// The row's data is the Account set by populateAccountsTable.
				Account account = (Account) item.getData();

				openAccountEditDialog(account);
			}
		}

		public void mouseDown(MouseEvent e) {

		}

		public void mouseUp(MouseEvent e) {
		}
	}
	
	private class TableKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
		}

		/**
		 * Reacts on key release. When there are accounts, the Space key opens the selected row in
		 * the same way as a double-click.
		 */
		public void keyReleased(KeyEvent e) {
			if (allAccounts != null && allAccounts.size() > 0){
				// The space bar opens the selected account like a double click.
				if (e.keyCode == SWT.SPACE)
				{
					TableItem item = accountsTable.getItem(accountsTable.getSelectionIndex());
					if (item != null) {
						Account account = (Account) item.getData();
						openAccountEditDialog(account);
					}
				}
					
			}
		}	
	}
	/**
	 * Orders accounts by String.compareTo on their names, which is case-sensitive, so "Zed" sorts
	 * before "alpha". Non-Account objects compare as equal.
	 */
	private static class AccountNameComparator implements Comparator, Serializable {
		// Used to sort accounts by name
		private static final long serialVersionUID = 1L;
		public int compare(Object obj1, Object obj2) {
			
			if (obj1 instanceof Account & obj2 instanceof Account) {
					return ((Account)obj1).getName().compareTo(((Account)obj2).getName());
			}
			return 0;
		}
	}
	
	/**
	 * Sorts a copy in an array, then rewrites the same list object, so anyone holding the list
	 * sees the new order. Arrays.sort on objects is stable, so accounts with equal names keep the
	 * manager's order. Lists of size 0 or 1 are left untouched.
	 */
	private void sortAccountList(List listToSort) {
		if (listToSort != null && listToSort.size() > 1) {
			Account[] sortStuff = (Account[]) listToSort.toArray(new Account[]{});
		    //Sort by account name 
			Arrays.sort(sortStuff, new AccountNameComparator());
			
			listToSort.clear();
			for (int i=0; i<sortStuff.length; i++) {
				listToSort.add(sortStuff[i]);
			}
		}
	}
	
	/**
	 * Reuses one list, clearing it each time, and adds each non-null dominossoserver value the
	 * first time it is seen.
	 */
	private void generateSSOServerList(List allAccounts) {
		if (ssoServerList == null) {
			ssoServerList = new ArrayList();
		}
		ssoServerList.clear();
		
		for (int i=0; i<allAccounts.size(); i++) {
			String server = ((Account)allAccounts.get(i)).getProperty("dominossoserver"); //$NON-NLS-1$
			if (server != null && !ssoServerList.contains(server)) {
				ssoServerList.add(server);
			}
		}
	}
	
	/**
	 * Returns the live list, which is refilled on each reload; it is null before the first reload.
	 */
	public List getSsoServerList() {
		return ssoServerList;
	}
	
	/**
	 * The dialog opens only if the registry has property definitions for the account's type.
	 * Otherwise the missing definition is logged, an error is shown, and nothing opens.
	 */
	private void openAccountEditDialog(Account account) {
		AccountElement[] props = AccountsRegistry.getInstance().getAccountElements(account.getType());
		if (props == null) {
			//Check & evaluate the case where the extension definition doesn't exist in the registry
			String errMsg = NLS.bind(Messages.AccountsMainPage_NoDefinitionExists,account.getType());
			log.logp(Level.SEVERE,CLASSNAME,"openAccountEditDialog",errMsg); //$NON-NLS-1$
			MessageDialog.openError(getShell(), Messages.AccountEditDialog_EditAccountTitle, errMsg);
			return;
		}
		
		AccountEditDialog dialog = new AccountEditDialog(main, account);
		dialog.open();
	}
}
