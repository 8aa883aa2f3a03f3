package com.ibm.rcp.accounts.internal.ui;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountValidator;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AccountEditDialog extends Dialog {

  private final static String CLASSNAME = AccountEditDialog.class.getName();
  private Logger log = Logger.getLogger("com.ibm.rcp.accounts.ui"); //$NON-NLS-1$

  public static final String TAM_FORM_AUTH_TYPE = "TAM-FORM";
  public static final String SM_FORM_AUTH_TYPE = "SM-FORM";
  public static final String SAML_IDP_AUTH_TYPE = "SAML-IdP";
  public static final String OAUTH_AUTH_TYPE = "OAUTH";

  private boolean isLotusNotes = false; // when true, display Domino SSO server info
  public static final String DOMINO_SSO = "dominosso";
  public static final String DOMINO_SSO_SERVER = "dominossoserver";

  @SuppressWarnings("nls")
  private static final String notesProtocols[] = new String[] {
          "POP", "IMAP Online", "NNTP", "SMTP", "LDAP", "IMAP Offline",
          "POPS", "IMAPS Online", "NNTPS", "SMTPS", "LDAPS", "IMAPS Offline", "SMTPSTARTTLS"
  };

  private static final List notesProtocolList = Arrays.asList(notesProtocols);

  private static final int BASIC_LABEL_WIDTH = 30;
  private static final int ADVANCED_LABEL_WIDTH = 40;
  private static final int VALUE_WIDTH = 50;
  private static final int COMBO_VALUE_WIDTH = 47;
  private static final int GROUP_WIDTH = 110;

  private static final boolean CARBON_LIFE_FORM =
          "carbon".equals(SWT.getPlatform());
  private static boolean MAC106 = false;
  static {
    String osver = System.getProperty("os.version");
    MAC106 = osver != null && osver.startsWith("10.6");
  }

  private boolean isNewAccount = true;
  private AccountsManager manager = AccountsManagerFactory.getAccountsManager();

  // main data for the account
  private Account account;

  private boolean isServerManaged = false;
  private boolean isSSOAccount = false;
  private boolean isConsumerAccount = false;

  // Dialog title, account type, login help text and the main page.
  private String shellText;
  private String type;
  private String loginHelpText;
  private AccountsMainPage main;

  private Composite dialogAreaComp;

  // fields contained in the "Basics" panel
  private Text accountNameText;
  private Text descriptionText;
  private Combo typeCombo;
  private List<Text> advancedTextList;
  private List<Combo> advancedComboList;

  private Text serverText;

  // field contained in the "Login Information" panel
  private Group loginInfoPanel;

  private Button nameRadio;
  private Text nameText;
  private Text pwText;
  private Button share;
  private Button domsso;

  private Label ssoLabel;
  private Combo ssoCombo;
  private Button existingRadio;
  private Combo accountCombo;
  private Label nameLabel;
  private Label pwLabel;
  private Label accountLabel;
  private Label trustedSitesLabel;
  private Label loginHelpTextLabel;
  private Text loginHelpTextbox;

  // field contained in the "Advanced" control panel
  private Composite advanced;
  private GridData advPanelData;
  private ExpendControlButton advancedControlButton;

  /**
   * Secured with SSL.
   */
  private Button requireSSL;
  private Button requireTrustedSites;

  /**
   * Notes only
   */
  private Composite locations;
  private GridData locationPanelData;
  private ExpendControlButton locationControlButton;
  private List locationsList;

  /**
   * Class constructor that is passed mainpage and account type.
   * This is for new accounts.
   * 
   * @param main AccountsMainPage that created this dialog
   * @param type account type
   */
  protected AccountEditDialog(AccountsMainPage main, String type) {
    super(main.getShell());
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL |
            getDefaultOrientation() | SWT.RESIZE);
    this.main = main;
    shellText = Messages.AccountEditDialog_NewAccountTitle;
    this.type = type;
    isNewAccount = true;
  }

  /**
   * Class constructor that is passed mainpage and account object.
   * This is for existing accounts.
   * @param main AccountsMainPage that created this dialog
   * @param account Account object being edited
   */
  protected AccountEditDialog(AccountsMainPage main, Account account) {
    super(main.getShell());
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL |
            getDefaultOrientation() | SWT.RESIZE);
    this.main = main;
    shellText = Messages.AccountEditDialog_EditAccountTitle;
    // The account is fetched again by UID; the passed object supplies only the UID and the type.
    this.account = manager.getAccount(account.getUID());
    this.type = account.getType();
    this.isNewAccount = false;

    // Cloud accounts are treated as server managed too.
    isServerManaged =
            "true".equalsIgnoreCase(this.account.getProperty("isservermanaged")) //$NON-NLS-1$ //$NON-NLS-2$
                    || "true".equalsIgnoreCase(this.account.getProperty("iscloudaccount")); //$NON-NLS-1$ //$NON-NLS-2$

    isSSOAccount =
            "true".equalsIgnoreCase(this.account.getProperty("isglobalaccount")); //$NON-NLS-1$ //$NON-NLS-2$

    loginHelpText = this.account.getProperty("AccountLoginHelpText"); //$NON-NLS-1$

    // check for consumer account
    String consumerfor = this.account.getProperty("ssocredentialid"); //$NON-NLS-1$
    // An empty ssocredentialid does not make a consumer account.
    isConsumerAccount = (consumerfor != null) && (consumerfor.length() > 0);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);

    // Set the Shell title.
    shell.setText(shellText);
    // ensure dialog bounds are in viewable screen
    shell.addControlListener(new ControlListener() {
      @Override
      public void controlMoved(ControlEvent e) {
        // Moving is handled like resizing, so dragging the dialog down also shrinks it.
        controlResized(e);
      }

      @Override
      public void controlResized(ControlEvent e) {
        Shell shell = (Shell) e.getSource();
        Rectangle dialogBounds = shell.getBounds();
        Display display = shell.getDisplay();
        Rectangle displayBounds = display.getBounds();

        // A fixed 30 pixel allowance is kept for a task bar. Only the height shrinks, never the
        // position. For example, on a 1080 high display a dialog at y 600 with height 600 gives an
        // offset of 1200 - 1050 = 150, so it is cut to 450.
        int taskBarHeight = 30;
        int offset = (dialogBounds.y + dialogBounds.height) -
                (displayBounds.height - taskBarHeight);

        if (offset > 0) {
          dialogBounds.height = dialogBounds.height - offset;
          shell.setBounds(dialogBounds);
        }
      }
    });
  }

  @Override
  protected Control createContents(Composite parent) {
    final ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    dialogAreaComp = new Composite(sc, SWT.NONE);
    sc.setContent(dialogAreaComp);
    GridLayout layout = new GridLayout();
    sc.setLayout(layout);
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    sc.setLayoutData(layoutData);
    sc.setShowFocusedControl(true);
    dialogAreaComp.setLayout(new GridLayout());
    super.createContents(dialogAreaComp);

    // The scrolled content gets no size from the layout, so it is sized here and again in
    // resizeDialog after each change.
    dialogAreaComp.setSize(dialogAreaComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return sc;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // This must be set before the panels are built, because the login panel and the locations list
    // depend on it.
    if (main.getAllLocationsList() != null) {
      isLotusNotes = true;
    }

    Composite composite = (Composite) super.createDialogArea(parent);

    Label label;

    label = new Label(composite, SWT.WRAP);
    label.setText(Messages.AccountEditDialog_DescriptionHeader);
    GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    layoutData.widthHint = convertWidthInCharsToPixels(GROUP_WIDTH);
    label.setLayoutData(layoutData);

    // call each Panel create method.
    createBasicInfoPanel(composite);

    createLoginInfoPanel(composite);

    createAdvancedInfoPanel(composite);

    if (isLotusNotes) {
      createLocationsList(composite);
      // The locations panel starts collapsed.
      locationControlButton.setExpend(false);
      toggleNotesLocations();
    }

    // Populate the fields with account data or defaults.
    populateAccountDataNCheckAccess();

    // Check to see if this is a server managed account and has access to
    // edit this account.
    disableServerManagedUIElements(true);

    return composite;
  }

  /**
   * Override default button bar to put an additional label under the buttons
   * when this is a server managed account.
   */
  @Override
  protected Control createButtonBar(Composite parent) {
    Composite buttonBar = new Composite(parent, SWT.NONE);
    // create a layout with spacing and margins appropriate for the font size.
    GridLayout layout = new GridLayout();
    layout.numColumns = 0; // this is incremented by createButton
    layout.makeColumnsEqualWidth = true;
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    buttonBar.setLayout(layout);
    buttonBar.setFont(parent.getFont());

    // Add the buttons to the button bar.
    createButtonsForButtonBar(buttonBar);

    // Add additional label when this is a managed accounts.
    if (isServerManaged ||
            isSSOAccount ||
            isConsumerAccount) {
      // Create a composite to hold the separator line, lock icon and label.
      Composite editComp = new Composite(parent, SWT.NONE);
      editComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      GridLayout editLayout = new GridLayout();
      editLayout.numColumns = 2;
      editLayout.marginTop = 0;
      editLayout.marginBottom = 0;
      editLayout.marginHeight = 0;
      editComp.setLayout(editLayout);

      Label sepLabel = new Label(editComp, SWT.SEPARATOR | SWT.HORIZONTAL);
      GridData labelData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      // The separator is three characters wider than the panels.
      labelData.widthHint = convertWidthInCharsToPixels(GROUP_WIDTH + 3);
      labelData.horizontalSpan = 2;
      sepLabel.setLayoutData(labelData);

      // Create a composite to hold the lock icon
      Composite lockComp = new Composite(editComp, SWT.NONE);
      GridData iconData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
      iconData.horizontalSpan = 1;
      iconData.widthHint = 15;
      lockComp.setLayoutData(iconData);
      lockComp.setLayout(new FillLayout());

      ImageDescriptor lockIcon =
              ImageDescriptor.createFromURL(Platform.getBundle("com.ibm.rcp.accounts.ui")
                      .getEntry("/images/Lock.png")); //$NON-NLS-1$
      Label lockLabel = new Label(lockComp, SWT.NONE);
      final Image lockImage = lockIcon.createImage();
      lockLabel.setImage(lockImage);
      // The image is released with the label.
      lockLabel.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          lockImage.dispose();
        }
      });

      // Now create a composite for the explanation text.
      Composite labelComp = new Composite(editComp, SWT.NONE);
      labelComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      GridLayout editChildLayout = new GridLayout();
      editChildLayout.numColumns = 1;
      editChildLayout.marginTop = 0;
      editChildLayout.marginBottom = 0;
      editChildLayout.marginHeight = 0;
      labelComp.setLayout(editChildLayout);

      // Add explanation text.
      if (isSSOAccount) {
        Label lockDescLabel = new Label(labelComp, SWT.WRAP);
        lockDescLabel.setText(Messages.AccountEditDialog_SSOAccount);
        GridData lockDescData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        int prefWidth = lockDescLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        lockDescData.widthHint = prefWidth;
        lockDescLabel.setLayoutData(lockDescData);
      }

      if (isConsumerAccount) {
        // get parent account name
        String parentId = account.getProperty("ssocredentialid"); //$NON-NLS-1$
        Account parentAccount = AccountsManagerFactory.getAccountsManager().getAccount(parentId);
        String parentName = Messages.ParentUnknown;
        // A parent that cannot be found is shown as unknown.
        if (parentAccount != null) {
          parentName = parentAccount.getName();
        }

        Label lockDescLabel = new Label(labelComp, SWT.WRAP);
        lockDescLabel.setText(NLS.bind(Messages.AccountEditDialog_ConsumerAccount, parentName));
        GridData lockDescData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        int prefWidth = lockDescLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        lockDescData.widthHint = prefWidth;
        lockDescLabel.setLayoutData(lockDescData);
      }

      if (isServerManaged) {
        Label lockDescLabel = new Label(labelComp, SWT.WRAP);
        lockDescLabel.setText(Messages.AccountEditDialog_ServerManage);
        GridData lockDescData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        int prefWidth = lockDescLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        lockDescData.widthHint = prefWidth;
        lockDescLabel.setLayoutData(lockDescData);
      }
    }

    GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_END);
    // The button bar is kept at its preferred width and right aligned, while the lock text below
    // spans the dialog.
    int prefButtonWidth = buttonBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    layoutData.widthHint = prefButtonWidth;
    buttonBar.setLayoutData(layoutData);
    return buttonBar;
  }

  /*
   * Creates the account name, description, type and server fields for
   * the basic panel.
   */
  private void createBasicInfoPanel(Composite parent) {
    Label label;
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    group.setLayout(layout);
    label = new Label(group, SWT.WRAP);
    label.setText(Messages.AccountEditDialog_AccountName);
    GridData layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(BASIC_LABEL_WIDTH);
    label.setLayoutData(layoutData);
    accountNameText = new Text(group, SWT.LEFT | SWT.BORDER);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
    accountNameText.setLayoutData(layoutData);

    label = new Label(group, SWT.WRAP);
    label.setText(Messages.AccountEditDialog_Description);
    descriptionText = new Text(group, SWT.LEFT | SWT.BORDER);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
    descriptionText.setLayoutData(layoutData);

    label = new Label(group, SWT.WRAP);
    label.setText(Messages.AccountEditDialog_Type);
    // Add a drop down list
    typeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(COMBO_VALUE_WIDTH);
    typeCombo.setLayoutData(layoutData);
    // Method call to populate the type combo.
    createTypeComboForBasicInfoPanel();

    label = new Label(group, SWT.WRAP);
    label.setText(Messages.AccountEditDialog_Server);
    serverText = new Text(group, SWT.LEFT | SWT.BORDER);
    serverText.setOrientation(SWT.LEFT_TO_RIGHT);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
    serverText.setLayoutData(layoutData);

    // Now set the panel layout up.
    layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    group.setText(Messages.AccountEditDialog_Basics);
    int prefPanelWidth = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    layoutData.widthHint = prefPanelWidth;
    group.setLayoutData(layoutData);
  }

  private void createTypeComboForBasicInfoPanel() {
    IConfigurationElement[] elementsWithID = Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.ibm.rcp.accounts.Accounts"); //$NON-NLS-1$

    String[] valueOptions = new String[elementsWithID.length];
    for (int i = 0; i < elementsWithID.length; i++) {
      String name = elementsWithID[i].getAttribute("name"); //$NON-NLS-1$
      String id = elementsWithID[i].getAttribute("id"); //$NON-NLS-1$
      if (name != null) {
        typeCombo.add(name);
      } else {
        typeCombo.add(id);
      }

      valueOptions[i] = id;
      if (type != null && type.equals(id)) {
        typeCombo.select(i);
      }
    }
    typeCombo.setData(valueOptions);

    // With no type given, the first registered type is used. With no registered types, type stays
    // null.
    if (type == null & elementsWithID.length > 0) {
      // No type given on entry, so default to the first one.
      typeCombo.select(0);
      type = valueOptions[0];
    }

    typeCombo.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        Combo combo = (Combo) (e.getSource());
        // Nothing is rebuilt when the same type is chosen again.
        if (!type.equals(((String[]) combo.getData())[combo.getSelectionIndex()])) {
          type = ((String[]) combo.getData())[combo.getSelectionIndex()];
          // a new type force rebuild of the advanced properties
          createAdvancedProperties();

          // reflow the dialog to address potential resize
          disableServerManagedUIElements(false);
          resizeDialog();

          // if new type is a notes protocol, we need to blank out SSO and SHARE
          if (notesProtocolList.contains(type)) {
            disableSSOAndSharing();
          } else {
            // check if this is a slave account, i.e. it uses a shared login.
            if ((account != null) && (account.getProperty("masterprops") != null)) { //$NON-NLS-1$
              toggleNameExistingRadioButton(false);
            } else {
              // be sure the name radio button is selected.
              toggleNameExistingRadioButton(true);
            }
          }
        }
      }
    });
  }

  /*
   * Creates the check boxes, name/password credentials and existing
   * account credentials fields in the login panel
   */
  private void createLoginInfoPanel(Composite parent) {
    loginInfoPanel = new Group(parent, SWT.SHADOW_ETCHED_IN);
    GridLayout layout = new GridLayout();
    layout.numColumns = 4;
    loginInfoPanel.setLayout(layout);
    nameRadio = new Button(loginInfoPanel, SWT.RADIO);
    nameRadio.setText(Messages.AccountEditDialog_DirectLoginSingleSignOn);
    nameRadio.setSelection(true);
    GridData layoutData = new GridData();
    layoutData.horizontalSpan = 4;
    nameRadio.setLayoutData(layoutData);
    nameRadio.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        toggleNameExistingRadioButton(true);
      }
    });

    // We need the 4 column layout since domino sso has more buttons underneath
    // these nested under name radio button.
    createSpace(loginInfoPanel);

    nameLabel = new Label(loginInfoPanel, SWT.WRAP);
    nameLabel.setText(Messages.AccountEditDialog_Name);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(24);
    nameLabel.setLayoutData(layoutData);
    nameText = new Text(loginInfoPanel, SWT.LEFT | SWT.BORDER);
    layoutData = new GridData();
    layoutData.horizontalSpan = 2;
    layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
    nameText.setLayoutData(layoutData);
    createSpace(loginInfoPanel);

    // Add field for password.
    pwLabel = new Label(loginInfoPanel, SWT.WRAP);
    pwLabel.setText(Messages.AccountEditDialog_Password);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(24);
    pwLabel.setLayoutData(layoutData);

    pwText = new Text(loginInfoPanel, SWT.LEFT | SWT.BORDER | SWT.PASSWORD);
    pwText.setEchoChar('*');
    layoutData = new GridData();
    layoutData.horizontalSpan = 2;
    layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
    pwText.setLayoutData(layoutData);
    boolean savePassword = Platform.getPreferencesService().getBoolean(
            "com.ibm.rcp.accounts", "save.account.password", true, null); //$NON-NLS-1$ //$NON-NLS-2$
    // Hidden fields still take part in okPressed.
    if (!savePassword) {
      pwText.setVisible(false);
      pwLabel.setVisible(false);
    }

    if (isLotusNotes) {
      // add a space
      createSpace(loginInfoPanel);
      domsso = new Button(loginInfoPanel, SWT.CHECK | SWT.WRAP);
      domsso.setText(Messages.AccountEditDialog_UseDominoSSO);
      layoutData = new GridData();
      layoutData.horizontalSpan = 3;
      layoutData.widthHint = convertWidthInCharsToPixels(80);
      domsso.setLayoutData(layoutData);
      domsso.addSelectionListener(new SelectionListener() {
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
          if (domsso.getSelection()) {
            ssoLabel.setEnabled(true);
            ssoCombo.setEnabled(true);

            nameLabel.setEnabled(false);
            nameText.setEnabled(false);
            nameText.setText(""); //$NON-NLS-1$

            pwLabel.setEnabled(false);
            pwText.setEnabled(false);
            pwText.setText(""); //$NON-NLS-1$

          } else {
            ssoLabel.setEnabled(false);
            ssoCombo.setEnabled(false);

            nameLabel.setEnabled(true);
            nameText.setEnabled(true);

            pwLabel.setEnabled(true);
            pwText.setEnabled(true);
          }
        }
      });

      createSpace(loginInfoPanel);
      ssoLabel = new Label(loginInfoPanel, SWT.WRAP);
      ssoLabel.setText(Messages.AccountEditDialog_DominoSSOServer);
      layoutData = new GridData();
      layoutData.horizontalIndent = 15;
      layoutData.horizontalSpan = 2;
      layoutData.widthHint = convertWidthInCharsToPixels(38);
      ssoLabel.setLayoutData(layoutData);

      ssoCombo = new Combo(loginInfoPanel, SWT.DROP_DOWN);
      layoutData = new GridData();
      layoutData.widthHint = convertWidthInCharsToPixels(30);
      ssoCombo.setLayoutData(layoutData);

      // populate the combo with the list of SSO servers.
      List ssoList = main.getSsoServerList();
      if (ssoList != null) {
        for (int i = 0; i < ssoList.size(); i++) {
          ssoCombo.add((String) ssoList.get(i));
        }
      }
      // The SSO server starts blank rather than on the first listed server.
      ssoCombo.setText(""); //$NON-NLS-1$
    }

    // space added between SSO and Share/Existing account section
    createSpace(loginInfoPanel);
    share = new Button(loginInfoPanel, SWT.CHECK | SWT.WRAP);
    share.setText(Messages.AccountEditDialog_ShareLogin);
    layoutData = new GridData();
    layoutData.horizontalSpan = 3;
    layoutData.widthHint = convertWidthInCharsToPixels(100);
    share.setLayoutData(layoutData);

    existingRadio = new Button(loginInfoPanel, SWT.RADIO | SWT.WRAP);
    if (savePassword) {
      existingRadio.setText(Messages.AccountEditDialog_ExistingAccount);
    } else {
      existingRadio.setText(Messages.AccountEditDialog_ExistingAccountNoPassword);
    }
    layoutData = new GridData();
    layoutData.horizontalSpan = 4;
    existingRadio.setLayoutData(layoutData);
    existingRadio.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        toggleNameExistingRadioButton(false);
      }
    });

    // indent the account label.
    createSpace(loginInfoPanel);
    accountLabel = new Label(loginInfoPanel, SWT.WRAP);
    accountLabel.setText(Messages.AccountEditDialog_Account);
    layoutData = new GridData();
    layoutData.widthHint = convertWidthInCharsToPixels(14);
    accountLabel.setLayoutData(layoutData);

    // set up the account drop down field.
    accountCombo = new Combo(loginInfoPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
    layoutData = new GridData();
    layoutData.horizontalSpan = 2;
    layoutData.widthHint = convertWidthInCharsToPixels(COMBO_VALUE_WIDTH);
    accountCombo.setLayoutData(layoutData);

    // Method call populate the sharing account drop down.
    if (account != null) {
      main.populateSharedAccounts(accountCombo, account.getUID());
    } else {
      // new accounts are just populated.
      main.populateSharedAccounts(accountCombo, null);
    }

    if (isServerManaged && (loginHelpText != null)) {
      loginHelpTextLabel = new Label(loginInfoPanel, SWT.HORIZONTAL);
      loginHelpTextLabel.setText(Messages.AccountEditDialog_LoginHelpText);
      layoutData = new GridData();
      layoutData.horizontalSpan = 2;
      layoutData.widthHint = convertWidthInCharsToPixels(24);
      loginHelpTextLabel.setLayoutData(layoutData);

      loginHelpTextbox = new Text(loginInfoPanel, SWT.LEFT | SWT.BORDER | SWT.WRAP);
      layoutData = new GridData();
      layoutData.horizontalSpan = 2;
      layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
      loginHelpTextbox.setLayoutData(layoutData);
      loginHelpTextbox.setText(loginHelpText);
      loginHelpTextbox.setEditable(false);
      loginHelpTextbox.setBackground(loginInfoPanel.getBackground());
    }

    // Now set the panel layout up.
    layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    loginInfoPanel.setText(Messages.AccountEditDialog_LoginInformation);
    int prefPanelWidth = loginInfoPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    layoutData.widthHint = prefPanelWidth;
    loginInfoPanel.setLayoutData(layoutData);
  }

  private void createSpace(Composite parent) {
    // Each call fills one cell of the four column login grid.
    Label spaceLabel = new Label(loginInfoPanel, SWT.NONE);
    GridData layoutData = new GridData();
    // empty label used as an indentation column
    layoutData.widthHint = convertWidthInCharsToPixels(5);
    spaceLabel.setLayoutData(layoutData);
  }

  /*
   * Creates the "advanced" dynamic fields.
   */
  private void createAdvancedInfoPanel(Composite parent) {
    // Wrap the widgets in a composite, to force correct layout.
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);

    RowLayout headingLayout = new RowLayout();
    headingLayout.type = SWT.VERTICAL;
    headingLayout.marginTop = 0;
    headingLayout.marginHeight = 0;
    group.setLayout(headingLayout);

    advancedControlButton = new ExpendControlButton(group, SWT.NONE);
    advancedControlButton.setLabel(Messages.AccountEditDialog_AdvancedProperties);
    advancedControlButton.setExpendListener(new ExpendControlListener() {
      @Override
      public void toggleAction() {
        advancedControlButton.changeExpendState();
        toggleAdvancedProperties();
      }
    });

    advanced = new Composite(group, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    advanced.setLayout(layout);

    // generate the default properties fields
    createAdvancedProperties();
    advancedControlButton.setExpend(false);

    advPanelData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    int prefPanelWidth = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    advPanelData.widthHint = prefPanelWidth;
    advPanelData.horizontalSpan = 2;
    group.setLayoutData(advPanelData);
    toggleAdvancedProperties();
  }

  /**
   * Check the account passed in, if there is one
   * to get the name and type. If this is an existing account, pull those
   * values out for the populate fields.
   */
  private void populateAccountDataNCheckAccess() {
    if (account != null) {

      accountNameText.setText(account.getName());

      // Accounts can mark their name as read only.
      if ("true".equalsIgnoreCase(account.getProperty("namereadonly"))) {
        accountNameText.setEditable(false);
      }

      descriptionText.setText(account.getDescription());
      if (account.getProperty("server") != null) { //$NON-NLS-1$
        serverText.setText(account.getProperty("server")); //$NON-NLS-1$
      }

      if (isLotusNotes) {
        // Only the exact value "true" checks the box.
        domsso.setSelection("true".equals((account.getProperty(DOMINO_SSO)))); //$NON-NLS-1$
        if (account.getProperty(DOMINO_SSO_SERVER) != null) {
          ssoCombo.setText(account.getProperty(DOMINO_SSO_SERVER));
        }
      }

      if (account.getProperty("masterprops") != null) { //$NON-NLS-1$
        /*
         * If a "master" properties is set - this is based on another account, so force
         * "existingRadio" to be selected
         */
        toggleNameExistingRadioButton(false);

        // The ids are read at the same index as the displayed items, as okPressed does. If the
        // master id is not found, no item is selected.
        String[] accountValueOptions = (String[]) accountCombo.getData();
        for (int i = 0; i < accountValueOptions.length; i++) {
          if (accountValueOptions[i].equals(account.getProperty("masterprops"))) { //$NON-NLS-1$

            accountCombo.select(i);
            break;
          }
        }
      } else {
        toggleNameExistingRadioButton(true);

        // otherwise the account has its own login
        if (account.getProperty("username") != null) { //$NON-NLS-1$
          nameText.setText(account.getProperty("username")); //$NON-NLS-1$
        }
        char[] pw;
        if ((pw = account.getLoginContext().getAccountPassword()) != null) {
          pwText.setTextChars(pw);
        }

        // The share check box
        share.setSelection(Boolean.TRUE.toString().equals(account.getProperty("allowsharing"))); //$NON-NLS-1$

        // create account drop down selected default account to pick
        if (accountCombo.getItemCount() > 0) {
          accountCombo.select(0);
        }
      }

      if (notesProtocolList.contains(type)) {
        disableSSOAndSharing();
      }

      // Check if the Notes locations need repopulated.
      String loc = account.getProperty("AccountLocation"); //$NON-NLS-1$
      if ((loc != null) && (locations != null)) {
        Control[] c = locations.getChildren();
        Button b = null;
        for (int i = 0; i < c.length; i++) {
          if (c[i] instanceof Button) {
            b = (Button) c[i];
            // narrowed search to ;<locationname>; with default ;*; if
            // just 'locationname' in a string
            // and use a regex to find it
            String locname = b.getText();
            // The stored value is a ';' separated list, and \Q..\E makes the location name match
            // literally. A name matches only whole, between separators or at either end. For
            // example, "*;Office" selects "*" and "Office" but not "HomeOffice".
            if (loc.matches(".*(;|^)\\Q" + locname + "\\E(;|$).*")) { //$NON-NLS-1$ //$NON-NLS-2$
              b.setSelection(true);
            } else {
              b.setSelection(false);
            }
          }
        }
      }

      boolean requireSSLOption = false;
      if (account.getAuthType().equals(SM_FORM_AUTH_TYPE)
              || account.getAuthType().equals(TAM_FORM_AUTH_TYPE)
              || account.getAuthType().equals(SAML_IDP_AUTH_TYPE)
              || account.getAuthType().equals(OAUTH_AUTH_TYPE)) {
        requireSSLOption = true;
      }
      if (requireSSLOption) {
        // now that we know we are going to allow the user to modify
        requireSSL.setEnabled(true);
        // Require SSL is checked when the property is absent or exactly "true".
        requireSSL.setSelection(account.getProperty("requireSSL") == null || //$NON-NLS-1$
                Boolean.TRUE.toString().equals((account.getProperty("requireSSL")))); //$NON-NLS-1$
        // special case OAUTH
        if (account.getAuthType().equals(OAUTH_AUTH_TYPE)) {
          trustedSitesLabel.setVisible(false);
          requireTrustedSites.setEnabled(false);
          requireTrustedSites.setSelection(false);
        } else {
          requireTrustedSites.setEnabled(true);
          // Trusted sites stays checked unless the property is present and not exactly "true".
          if ((account.getProperty("requireTrustedSites") != null) && //$NON-NLS-1$
                  (!Boolean.TRUE.toString().equals((account.getProperty("requireTrustedSites"))))) { //$NON-NLS-1$
            requireTrustedSites.setSelection(false);
          } else {
            requireTrustedSites.setSelection(true);
            trustedSitesLabel.setVisible(true);
          }
        }
      } else {
        // security options greyed out
        if (requireSSL != null) {
          requireSSL.setEnabled(false);
          requireSSL.setSelection(false);
        }
        if (requireTrustedSites != null) {
          requireTrustedSites.setEnabled(false);
          requireTrustedSites.setSelection(false);
        }
      }
    } else {
      // don't allow SSO or SHARING for Notes protocols
      if (notesProtocolList.contains(type)) {
        disableSSOAndSharing();
      } else {
        toggleNameExistingRadioButton(true);
      }

      // create account drop down selected default account to pick
      accountCombo.select(0);
    }

    // Disable the login inputs when the auth type uses the system credentials.
    boolean useSystemLogin = doesAuthTypeUseSystem();
    // System credential auth types disable name and password, so okPressed leaves the stored
    // password alone.
    if (useSystemLogin) {
      pwText.setEnabled(false);
      nameText.setEnabled(false);
    }

    if (isLotusNotes) {
      // manual reset since we do this elsewhere as well, but here
      // we shouldn't auto select the first one.
      boolean domssoSelected = domsso.getSelection();
      // The SSO server widgets follow the Domino SSO box here, without the first server being
      // picked.
      ssoLabel.setEnabled(domssoSelected);
      ssoCombo.setEnabled(domssoSelected);
    }
  }

  @Override
  public void okPressed() {
    // On Carbon, OK while a drop-down list is open only closes that list and returns without
    // saving. Only the first open list found is closed.
    if (CARBON_LIFE_FORM && advancedComboList != null) {
      final Iterator iterator = advancedComboList.iterator();
      while (iterator.hasNext()) {
        final Combo c = (Combo) iterator.next();
        if (!c.isDisposed() && c.getListVisible()) {
          c.setListVisible(false);
          return;
        }
      }
    }

    // pull out the core properties
    char[] backupPassword = null;
    // if this is a new account, create one
    if (account == null) {
      account = manager.newAccount(type);
    }

    if (isPropertyEditable("name")) { //$NON-NLS-1$
      account.setName(accountNameText.getText());
    }

    if (isPropertyEditable("description")) { //$NON-NLS-1$
      account.setDescription(descriptionText.getText());
    }

    if (isPropertyEditable("type")) { //$NON-NLS-1$
      account.setType(type);
    }

    // An empty server removes the property, except on server managed accounts, which keep the
    // stored value.
    if (serverText.getText().length() > 0) {
      if (isPropertyEditable("server")) { //$NON-NLS-1$
        account.setProperty("server", serverText.getText()); //$NON-NLS-1$
      }
    } else {
      if (!isServerManaged) {
        account.removeProperty("server"); //$NON-NLS-1$
      }
    }

    // Get the other advanced properties.
    Control[] children = advanced.getChildren();
    for (int i = 0; i < children.length; i++) {
      // Combos carry their AccountElement, text fields their property id, and the two check boxes
      // their property name. Labels carry no data and are skipped. Check boxes are saved as "true"
      // or "false".
      if (!children[i].isDisposed()) {
        if (children[i] instanceof Combo) {
          String value;
          Combo c = (Combo) children[i];
          AccountElement elem = (AccountElement) children[i].getData();
          String propertyName = elem.getId();
          if (isPropertyEditable(propertyName)) {
            if (c.getSelectionIndex() >= 0) {
              value = c.getItem(c.getSelectionIndex());
              // convert the lookup value to an internal id if one is defined.
              value = elem.getValueOptionIdFromName(value);
              account.setProperty(propertyName, value);
            } else {
              // combo fields are also writable, if no option was selected use the typed text
              value = c.getText();
              account.setProperty(propertyName, value);
            }
          }
        } else if (children[i] instanceof Text) {
          String propertyName = (String) children[i].getData();
          if (isPropertyEditable(propertyName)) {
            account.setProperty(propertyName, ((Text) children[i]).getText());
          }
        } else if (children[i] instanceof Button) {
          Object data = children[i].getData();
          if (data instanceof String) {
            String propertyName = (String) data;
            if (isPropertyEditable(propertyName)) {
              String value = String.valueOf(((Button) children[i]).getSelection());
              account.setProperty(propertyName, value);
            }
          }
        }
      }
    }

    // Set slave or master account info.
    if (nameRadio.getSelection()) {
      // Server managed accounts never have properties removed here; they are only set where
      // editable.
      if (!isServerManaged) {
        account.removeProperty("masterprops"); //$NON-NLS-1$
      }

      if (nameText.getText().length() > 0) {
        if (isPropertyEditable("username")) { //$NON-NLS-1$
          account.setProperty("username", nameText.getText()); //$NON-NLS-1$
        }
      } else {
        if (!isServerManaged) {
          account.removeProperty("username"); //$NON-NLS-1$
        }
      }
      // only save password from UI if field is enabled
      if (pwText.isEnabled()) {
        char[] enteredPassword = pwText.getTextChars();
        // An empty password field removes the stored password. A non-empty one is stored, then the
        // local array is zeroed. The field keeps the password until the save succeeds, so a second
        // OK after a refused one stores the same password.
        if (enteredPassword != null && enteredPassword.length > 0) {
          account.getLoginContext().setAccountPassword(enteredPassword);
          Arrays.fill(enteredPassword, '\0');
          enteredPassword = null;
        } else {
          account.getLoginContext().removePassword();
        }
      }

      if (isLotusNotes) {
        if (domsso.getSelection()) {
          if (isPropertyEditable(DOMINO_SSO)) {
            // normalize
            account.setProperty(DOMINO_SSO, Boolean.TRUE.toString());
            // this maps to the its authtype property.
            account.setProperty("authtype", "DOMINO-SSO"); //$NON-NLS-1$ //$NON-NLS-2$
            account.setProperty("dominoresolveservername", Boolean.TRUE.toString()); //$NON-NLS-1$
          }
          if ((ssoCombo.getText() == null) || (ssoCombo.getText().length() <= 0)) {
            if (!isServerManaged) {
              // No SSO server given, so remove the property.
              account.removeProperty(DOMINO_SSO_SERVER);
            }
          } else {
            if (isPropertyEditable(DOMINO_SSO_SERVER)) {
              account.setProperty(DOMINO_SSO_SERVER, ssoCombo.getText());
            }
          }
        } else {
          if (!isServerManaged) {
            account.removeProperty(DOMINO_SSO);
          }
        }
      }

      if (share.getSelection()) {
        if (isPropertyEditable("allowsharing")) { //$NON-NLS-1$
          // Also set to true.
          account.setProperty("allowsharing", Boolean.TRUE.toString()); //$NON-NLS-1$
        }
      } else {
        if (!isServerManaged) {
          account.removeProperty("allowsharing"); //$NON-NLS-1$
        }
      }
    } else {
      // The master account has been specified. If this account was the only
      // one with its credentials, move its password out.
      if ((manager.getAccounts("credentialid", //$NON-NLS-1$
              account.getProperty("credentialid")).size() == 1) && //$NON-NLS-1$
              (account.getProperty("masterprops") == null)) { //$NON-NLS-1$
        // need to back up password as we are going to remove it for
        // this account.
        backupPassword = account.getLoginContext().getAccountPassword();
        account.getLoginContext().removePassword();
      }

      // With no account chosen, such as when the stored master is no longer listed, the stored
      // value stays.
      if (isPropertyEditable("masterprops") && accountCombo.getSelectionIndex() >= 0) { //$NON-NLS-1$
        String[] accountValueOptions = (String[]) accountCombo.getData();
        // The combo data holds the account ids at the same index as the displayed items.
        String masterId = accountValueOptions[accountCombo.getSelectionIndex()];
        account.setProperty("masterprops", masterId); //$NON-NLS-1$
      }

      if (!isServerManaged) {
        account.removeProperty("username"); //$NON-NLS-1$
        account.removeProperty("allowsharing"); //$NON-NLS-1$
      }
    }

    // store the selected locations as a ';' separated list
    if ((locations != null) && isPropertyEditable("AccountLocation")) { //$NON-NLS-1$
      StringBuilder sb = new StringBuilder(200);
      Control[] controls = locations.getChildren();
      for (int i = 0; i < controls.length; i++) {
        if (!controls[i].isDisposed()) {
          if (controls[i] instanceof Button) {
            Button b = (Button) controls[i];
            if (b.getSelection()) {
              sb.append(b.getText()).append(';');
            }
          }
        }
      }
      // If no location is selected the property is left as stored, not removed. Otherwise the
      // trailing ';' is cut, so "*;Office;" is saved as "*;Office".
      int sblen = sb.length();
      if (sblen > 0) { // strip off trailing ';'
        sb = sb.deleteCharAt(sblen - 1);
        account.setProperty("AccountLocation", sb.toString()); //$NON-NLS-1$
      }
    }

    // let the validator have a shot, if it exists.
    String[] messages = null;
    AccountValidator v = manager.getAccountValidator(account.getType());
    if (v != null) {
      messages = v.isAccountValid(account);
    }

    // A null result from the validator, or no validator, counts as valid. Any message array is
    // shown and the dialog stays open.
    if (messages == null) {
      try {
        if (isNewAccount) {
          manager.addAccount(account);
        } else {
          manager.updateAccount(account);
        }
      } catch (AccountsException e) {
        // A failed add or update restores the password removed above before the error is shown.
        // The dialog stays open because super.okPressed is not reached.
        if (backupPassword != null) {
          account.getLoginContext().setAccountPassword(backupPassword);
        }
        handleError(e);
        return;
      }
      //clear password data stored in pwText.
      pwText.setTextChars(new char[pwText.getCharCount()]);
      // update list of accounts
      main.reloadAccounts();

      // The dialog closes only after a successful save and reload.
      super.okPressed();
    } else {
      handleValidationErrors(messages);
    }
  }

  private void handleValidationErrors(String[] messages) {
    StringBuilder sb = new StringBuilder(200);
    sb.append(Messages.AccountEditDialog_FixAccountErrors);
    for (int i = 0; i < messages.length; i++) {
      // Each message is followed by a blank line.
      sb.append(messages[i]).append("\n"); //$NON-NLS-1$
      sb.append("\n"); //$NON-NLS-1$
    }

    MessageDialog.openError(getShell(), Messages.AccountEditDialog_ValidationErrors, sb.toString());
  }

  /**
   * Error codes 105, 109 and 111 get their own message. Any other code is logged as SEVERE and
   * shown with its code and message.
   */
  private void handleError(AccountsException e) {
    String message = ""; //$NON-NLS-1$ // default empty until we set from resources below.
    // More meaningful dialog for some errors.
    switch (e.getErrorCode()) {
      case 105:
        MessageDialog.openError(getShell(), Messages.AccountEditDialog_AccountNameExists,
                Messages.AccountEditDialog_AccountNameExistsDescription);
        break;

      case 109:
        MessageDialog.openError(getShell(), Messages.AccountEditDialog_AccountNameRequired,
                Messages.AccountEditDialog_AccountNameRequiredDescription);
        break;

      case 111:
        MessageDialog.openError(getShell(), Messages.AccountEditDialog_AccountTypeRequired,
                Messages.AccountEditDialog_AccountTypeRequiredDescription);
        break;

      default:
        message = NLS.bind(Messages.AccountEditDialog_ExceptionThrown,
                new Object[] {
                  String.valueOf(e.getErrorCode()), e.getMessage()
                });
        log.logp(Level.SEVERE, CLASSNAME, "handleError", message, e);
        MessageDialog.openError(getShell(), Messages.AccountsMainPage_ErrorSave, message);
        break;
    }
  }

  /*
   * Handle "Username / Password" or "Existing" radio button selection toggle a few fields are set
   * in parallel including the share check box.
   */
  private void toggleNameExistingRadioButton(boolean isNameSelection) {
    boolean isEnableNameCredential = isNameSelection;

    // With no account to borrow a login from, the name credentials are forced on and the
    // existing-account radio is disabled.
    if (accountCombo.getItemCount() == 0) {
      isEnableNameCredential = true;
      existingRadio.setEnabled(false);
    } else {
      existingRadio.setEnabled(true);
    }

    boolean isDomSsoSelected = false;
    if (isLotusNotes) {
      domsso.setEnabled(isEnableNameCredential);

      // manual reset since we do this elsewhere as well
      isDomSsoSelected = domsso.getSelection();
      // The SSO server widgets are enabled only when name credentials are enabled and Domino SSO
      // is checked.
      if (isEnableNameCredential && (!isDomSsoSelected)) {
        ssoLabel.setEnabled(!isEnableNameCredential);
        ssoCombo.setEnabled(!isEnableNameCredential);
      } else {
        ssoLabel.setEnabled(isEnableNameCredential);
        ssoCombo.setEnabled(isEnableNameCredential);
      }
    }
    // Disable the login inputs when the auth type uses the system credentials.
    boolean useSystemLogin = doesAuthTypeUseSystem();

    nameLabel.setEnabled(isEnableNameCredential && !isDomSsoSelected);
    nameText.setEnabled(isEnableNameCredential && !useSystemLogin && !isDomSsoSelected);
    pwLabel.setEnabled(isEnableNameCredential && !isDomSsoSelected);
    pwText.setEnabled(isEnableNameCredential && !useSystemLogin && !isDomSsoSelected);

    // enable or disable the sharing checkbox

    // new account
    if (account == null) {
      // Once another account uses this one as its master, the share box is disabled so sharing
      // cannot be withdrawn.
      share.setEnabled(isEnableNameCredential);
    } else if (account.getProperty("allowsharing") != null) { //$NON-NLS-1$
      // existing account, does it currently allow sharing
      if (checkSlaveAccounts()) {
        // has an existing slave so can't change this to now disallow
        // sharing
        share.setEnabled(false);
      } else {
        share.setEnabled(isEnableNameCredential);
      }
    } else {
      share.setEnabled(isEnableNameCredential);
    }

    // these can be in the wrong state
    accountLabel.setEnabled(!isEnableNameCredential);
    accountCombo.setEnabled(!isEnableNameCredential);

    nameRadio.setSelection(isEnableNameCredential);
    existingRadio.setSelection(!isEnableNameCredential);

    // don't allow SSO or SHARING for Notes protocols
    if (notesProtocolList.contains(type)) {
      disableSSOAndSharing();
    }
  }

  /**
   * disable SSO and Sharing for Notes protocol accounts
   */
  private void disableSSOAndSharing() {
    // enable and disable fields for name credentials
    nameLabel.setEnabled(true);
    nameText.setEnabled(true);
    pwLabel.setEnabled(true);
    pwText.setEnabled(true);

    // DISABLE for Notes
    if (isLotusNotes) {
      domsso.setEnabled(false);
      ssoLabel.setEnabled(false);
      ssoCombo.setEnabled(false);
    }

    share.setEnabled(false);
    existingRadio.setEnabled(false);
    accountLabel.setEnabled(false);
    accountCombo.setEnabled(false);
  }

  /**
   * Resizes the scrolled content and packs the dialog shell.
   */
  private void resizeDialog() {
    // size the scrolled content composite
    if (dialogAreaComp != null) {
      dialogAreaComp.setSize(dialogAreaComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
    // dialogArea composite
    if (dialogArea != null) {
      dialogArea.getShell().pack();
      dialogArea.getShell().redraw();
    }
  }

  /**
   * 
   * @param combo - the Combo Widget requesting a modification
   */
  private void modifyContent(Combo combo) {
    // internal property name
    AccountElement ae = (AccountElement) combo.getData();
    String id = ae.getId();
    // Only the "authtype" combo drives the login and security widgets. Any other combo just gets
    // the managed-account locks reapplied.
    if (id.equals("authtype")) { //$NON-NLS-1$
      final String item = combo.getText(); // get user selection
      // With "existing account" selected, the name and password stay disabled whatever the auth
      // type.
      boolean standard = existingRadio.getSelection();
      // convert the lookup value to an internal id if one is defined.
      String authTypeValue = ae.getValueOptionIdFromName(item);
      boolean systemPrincipal =
              ("TAM-SPNEGO".equals(authTypeValue)) || //$NON-NLS-1$
              ("OS-CRED".equals(authTypeValue)); //$NON-NLS-1$
      nameText.setEnabled(!standard && !systemPrincipal);
      pwText.setEnabled(!standard && !systemPrincipal);
      boolean requireSSLOption = false;
      // On a change, only TAM-FORM, SM-FORM and OAUTH enable the SSL option. Choosing one checks
      // both boxes again; OAUTH keeps the trusted sites box and its label off.
      if (TAM_FORM_AUTH_TYPE.equals(authTypeValue) || SM_FORM_AUTH_TYPE.equals(authTypeValue)
              || OAUTH_AUTH_TYPE.equals(authTypeValue)) {
        requireSSLOption = true;
      }
      requireSSL.setEnabled(requireSSLOption);
      requireSSL.setSelection(requireSSLOption);
      requireTrustedSites.setEnabled(requireSSLOption
              && !OAUTH_AUTH_TYPE.equals(authTypeValue));
      requireTrustedSites.setSelection(requireSSLOption
              && !OAUTH_AUTH_TYPE.equals(authTypeValue));
      trustedSitesLabel.setVisible(requireSSLOption
              && !OAUTH_AUTH_TYPE.equals(authTypeValue));
    }
    disableServerManagedUIElements(false);
  }

  /*
   * Repopulates the dynamic list with properties based on the
   * type selected.
   */
  private void createAdvancedProperties() {
    // update the dynamic list (advanced) with properties
    // Check what the type has for properties
    Control[] children = advanced.getChildren();
    // Every child is disposed, the security check boxes and trusted sites label included. Those
    // are recreated only when the new type has an "authtype" element with options; until then the
    // check box fields are null.
    for (int n = 0; n < children.length; n++) {
      if (!children[n].isDisposed()) {
        children[n].dispose();
      }
    }
    requireSSL = null;
    requireTrustedSites = null;

    AccountsRegistry registry = AccountsRegistry.getInstance();
    AccountElement[] elements = registry.getAccountElements(type);
    advancedTextList = new ArrayList<Text>();
    advancedComboList = new ArrayList<Combo>();
    // New accounts clear the server so a previous type's default does not stay behind. The loop
    // below sets the new type's default, if any.
    if (isNewAccount) {
      serverText.setText(""); //$NON-NLS-1$
    }

    for (int i = 0; i < elements.length; i++) {
      // Skip over the server id as that is displayed in the
      // Basics pane.
      if (elements[i].getId().equalsIgnoreCase("server")) { //$NON-NLS-1$
        // Set the default if there is one specified.
        if (isNewAccount && elements[i].getDefaultValue() != null) {
          serverText.setText(elements[i].getDefaultValue());
        }
      } else {
        // Add label for all the other advanced properties
        Label advancedLabel = new Label(advanced, SWT.WRAP);
        advancedLabel.setText(elements[i].getName() + ":"); //$NON-NLS-1$
        GridData layoutData = new GridData();
        layoutData.widthHint = convertWidthInCharsToPixels(ADVANCED_LABEL_WIDTH);
        advancedLabel.setLayoutData(layoutData);

        // field may have lookup values, shown as
        // a drop down style combo with a table of values.
        if (elements[i].getValueOptions() != null &&
                elements[i].getValueOptions().size() > 0) {

          Combo combo = null;
          // A writable combo accepts typed text; okPressed saves that text when no item is
          // selected.
          if (elements[i].isWritable()) { // when writable, allow free typing
            combo = new Combo(advanced, SWT.DROP_DOWN);
          } else {
            combo = new Combo(advanced, SWT.DROP_DOWN | SWT.READ_ONLY);
          }
          layoutData = new GridData();
          layoutData.widthHint = convertWidthInCharsToPixels(COMBO_VALUE_WIDTH);
          combo.setLayoutData(layoutData);

          Collection values = elements[i].getValueOptions()
                  .values();

          for (Iterator each = values.iterator(); each.hasNext();) {
            // the value to display
            String value = (String) each.next();
            combo.add(value);
          }

          // set the data so we can perform further look up
          combo.setData(elements[i]);
          advancedComboList.add(combo);

          // Special handling for the requireSSL and requireTrustedSites
          // options.
          if (elements[i].getId().equals("authtype")) {
            requireSSL = new Button(advanced, SWT.CHECK | SWT.WRAP);
            requireSSL.setText(Messages.AccountEditDialog_RequireSSL);
            requireSSL.setData("requireSSL"); //$NON-NLS-1$
            layoutData = new GridData();
            int prefBtnWidth = requireSSL.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            layoutData.widthHint =
                    Math.max(prefBtnWidth, convertWidthInCharsToPixels(ADVANCED_LABEL_WIDTH));
            requireSSL.setLayoutData(layoutData);
            requireSSL.setEnabled(false);
            requireSSL.setSelection(false);

            requireTrustedSites = new Button(advanced, SWT.CHECK | SWT.WRAP);
            requireTrustedSites.setText(Messages.AccountEditDialog_RequireTrustedsites);
            requireTrustedSites.setData("requireTrustedSites"); //$NON-NLS-1$
            layoutData = new GridData();
            prefBtnWidth = requireTrustedSites.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            layoutData.widthHint =
                    Math.max(prefBtnWidth, convertWidthInCharsToPixels(ADVANCED_LABEL_WIDTH));
            requireTrustedSites.setLayoutData(layoutData);
            requireTrustedSites.setEnabled(false);
            requireTrustedSites.setSelection(false);

            trustedSitesLabel = new Label(advanced, SWT.WRAP);
            trustedSitesLabel.setText(Messages.AccountEditDialog_TrustedsitesDescription);
            layoutData = new GridData();
            layoutData.horizontalSpan = 2;
            int prefLblWidth = trustedSitesLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            layoutData.widthHint = prefLblWidth;
            trustedSitesLabel.setLayoutData(layoutData);
            trustedSitesLabel.setVisible(false);

            requireTrustedSites.addSelectionListener(new SelectionListener() {
              public void widgetDefaultSelected(SelectionEvent event) {
                widgetSelected(event);
              }

              public void widgetSelected(SelectionEvent event) {
                boolean visibility = ((Button) event.getSource()).getSelection();
                trustedSitesLabel.setVisible(visibility);
              }
            });
          } // END "special handling for authtype"

          // If it is a new account check if there is a default value
          // specified.
          if (isNewAccount) {
            if (elements[i].getDefaultValue() != null) {
              // Defaults are option ids while the combo shows names, so the id is mapped to its
              // name first. If the default has no name, the first item is selected.
              Properties props = elements[i].getValueOptions();
              String s = props.getProperty(elements[i].getDefaultValue());
              int j = 0;
              if (s != null) {
                j = combo.indexOf(s);
              }
              combo.select(j);
            }
          } else {
            // the current value of the property
            String oldValue = account.getProperty(elements[i]
                    .getId());
            if (oldValue != null) {
              // lookup value
              String name = elements[i].getValueOptions()
                      .getProperty(oldValue);
              // If the stored value is not among the options, it is added as a manual item. It is
              // also recorded as an option mapping to itself, so okPressed turns the displayed
              // text back into the same value.
              if (name != null) {
                int index = combo.indexOf(name);
                combo.select(index);
              } else {
                // add a manual entry
                combo.add(oldValue);
                combo.select(combo.getItemCount() - 1);
                // remember the manual entry as a value option
                Properties valueOptions =
                        elements[i].getValueOptions();
                valueOptions.setProperty(oldValue, oldValue);
                elements[i].setValueOptions(valueOptions);
              }
            } else {
              combo.select(0);
            }
          }

          // This applies only on Carbon with an os.version starting "10.6".
          if (CARBON_LIFE_FORM) {
            if (MAC106) {
              // handle selection changes made with the arrow and page keys
              combo.addListener(SWT.KeyDown, new Listener() {
                @Override
                public void handleEvent(Event e) {
                  if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP ||
                          e.keyCode == SWT.PAGE_UP || e.keyCode == SWT.PAGE_DOWN) {
                    Combo widget = (Combo) e.widget;
                    // on modify selection change do the stuff
                    // defined in widgetSelected
                    modifyContent(widget);
                  }
                }
              });
            }
          }
          combo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
              widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
              Combo combo = (Combo) e.getSource(); // get the combo
              modifyContent(combo);
            }
          });

        } else { // no combo therefore a standard text field

          Text advanceText = null;
          if (elements[i].isWritable()) {
            advanceText = new Text(advanced, SWT.LEFT | SWT.BORDER);
          } else {
            advanceText = new Text(advanced, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
          }
          layoutData = new GridData();
          layoutData.widthHint = convertWidthInCharsToPixels(VALUE_WIDTH);
          advanceText.setLayoutData(layoutData);

          advanceText.setData(elements[i].getId());
          advancedTextList.add(advanceText);
          // Check if there is a default value for a new account or an
          // existing value to
          // fill in from the
          // existing account.
          if (isNewAccount) {
            if (elements[i].getDefaultValue() != null) {
              advanceText.setText(elements[i].getDefaultValue());
            }
          } else {
            // When the type has been changed away from the account's stored type, defaults win
            // over the stored values.
            if (!(account.getType().equals(type)) &&
                    (elements[i].getDefaultValue() != null)) {
              advanceText.setText(elements[i].getDefaultValue());
            } else {
              if (account.getProperty(elements[i].getId()) != null) {
                advanceText.setText(account.getProperty(elements[i]
                        .getId()));
              }
            }
          }
        }
      }
    }
  }

  /*
   * Creates the Notes locations list.
   */
  private void createLocationsList(Composite parent) {
    // Wrap the widgets in a composite, to force correct layout.
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);

    RowLayout headingLayout = new RowLayout();
    headingLayout.type = SWT.VERTICAL;
    headingLayout.marginTop = 0;
    headingLayout.marginHeight = 0;
    group.setLayout(headingLayout);

    locationControlButton = new ExpendControlButton(group, SWT.NONE);
    locationControlButton.setLabel(Messages.AccountEditDialog_NotesLocations);
    locationControlButton.setExpendListener(new ExpendControlListener() {
      @Override
      public void toggleAction() {
        locationControlButton.changeExpendState();
        toggleNotesLocations();
      }
    });

    // List of Notes locations.
    locationsList = new ArrayList();

    locations = new Composite(group, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;

    // to get some space before the locations check boxes
    layout.marginLeft = convertWidthInCharsToPixels(6);
    locations.setLayout(layout);

    Label locationLabel = new Label(locations, SWT.NONE);
    locationLabel.setText(Messages.AccountEditDialog_UseAccountLocations);

    Button b = new Button(locations, SWT.CHECK);
    b.setText("*"); //$NON-NLS-1$
    // "*" is always offered first and is checked for new accounts.
    b.setSelection(true);
    locationsList.add(b);

    if (isLotusNotes) {
      StringTokenizer st = new StringTokenizer(main.getAllLocationsList(), ","); //$NON-NLS-1$
      while (st.hasMoreTokens()) {
        b = new Button(locations, SWT.CHECK);
        b.setText(st.nextToken());
        b.setSelection(false);
        locationsList.add(b);
        // The tokens come in pairs, and only the first of each pair becomes a check box. For
        // example, "Home,x,Office,y" yields the boxes "Home" and "Office".
        st.nextToken(); // skip the token following the location name
      }
    }
    locationPanelData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    int prefPanelWidth = group.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    locationPanelData.widthHint = prefPanelWidth;
    locationPanelData.horizontalSpan = 2;
    group.setLayoutData(locationPanelData);
  }

  /**
   * Toggles the visibility of the advanced panel.
   */
  private void toggleAdvancedProperties() {
    if (advancedControlButton.isExpend()) {
      // reshow the panel
      advanced.setVisible(true);
      // reset the heightHint
      advPanelData.heightHint = SWT.DEFAULT;
      advanced.layout();
    } else {
      // hide the widgets
      advanced.setVisible(false);
      // set the heightHint so the Group isn't big enough to accommodate the advanced panel
      advPanelData.heightHint =
              advancedControlButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y + 5;
    }
    // now reflow
    advanced.getParent().pack();
    advanced.getParent().layout();
    resizeDialog();
  }

  /**
   * Toggles the visibility of the notes locations panel.
   */
  private void toggleNotesLocations() {
    if (locationControlButton.isExpend()) {
      // reshow the panel
      locations.setVisible(true);
      // reset the heightHint
      locationPanelData.heightHint = SWT.DEFAULT;
    } else {
      // hide the widgets
      locations.setVisible(false);
      // set the heightHint so the Group isn't big enough to accommodate notesLocations panel
      locationPanelData.heightHint =
              locationControlButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y + 5;
    }
    // now reflow
    locations.getParent().pack();
    locations.getParent().layout();
    resizeDialog();
  }

  /**
   * This will help determine if this is an edit of a server managed account and if it is,
   * disable the elements in the UI so that the user can not edit them.
   * 
   * Additionally, it also checks in the persisted account to see which elements this user
   * is allowed to edit and enables those.
   * 
   * @param editCoreFields If true and this is a managed account, the core fields are disabled
   *        and then re-enabled according to the editable property list. False leaves the core
   *        fields untouched.
   */
  private void disableServerManagedUIElements(boolean editCoreFields) {
    // For new accounts, the account object will be null, so just return.
    if (isNewAccount || account == null) {
      return;
    }

    // Managed accounts first have every field locked; the loop further down then unlocks what the
    // editable list names.
    if (!isNewAccount) {
      // pick up off properties and check if this is a managed account.
      // if it is a managed account, does this user have the ability to edit it.

      if ("true".equalsIgnoreCase(account.getProperty("iscloudaccount")) || //$NON-NLS-1$ //$NON-NLS-2$
              "true".equalsIgnoreCase(account.getProperty("isservermanaged")) || //$NON-NLS-1$ //$NON-NLS-2$
              isConsumerAccount) {

        // Disable the core fields if so requested
        if (editCoreFields) {
          accountNameText.setEditable(false);
          descriptionText.setEditable(false);
          typeCombo.setEnabled(false);
          serverText.setEditable(false);
        }

        if (advancedTextList != null) {
          Iterator<Text> iterator = advancedTextList.iterator();
          while (iterator.hasNext()) {
            final Text c = iterator.next();
            c.setEditable(false);
          }
        }

        if (advancedComboList != null) {
          Iterator<Combo> iterator = advancedComboList.iterator();
          while (iterator.hasNext()) {
            final Combo c = iterator.next();
            c.setEnabled(false);
          }
        }

        if (requireSSL != null) {
          requireSSL.setEnabled(false);
        }
        if (requireTrustedSites != null) {
          requireTrustedSites.setEnabled(false);
        }
        if (isLotusNotes && (locationsList != null)) {
          for (int k = 0; k < locationsList.size(); k++) {
            ((Button) locationsList.get(k)).setEnabled(false);
          }
        }
      }

      // Cloud and consumer accounts always lock the login panel, whatever the editable list says.
      // The share box is disabled here only when Notes is shown.
      if ("true".equalsIgnoreCase(account.getProperty("iscloudaccount")) || //$NON-NLS-1$ //$NON-NLS-2$
              isConsumerAccount) {
        /*
         * Disable the login panel.
         */
        nameRadio.setEnabled(false);
        existingRadio.setEnabled(false);

        nameText.setEnabled(false);
        pwText.setEnabled(false);

        accountCombo.setEnabled(false);
        if (isLotusNotes) {
          domsso.setEnabled(false);
          ssoCombo.setEnabled(false);
          share.setEnabled(false);
        }

        if (requireSSL != null) {
          requireSSL.setEnabled(false);
        }
        if (requireTrustedSites != null) {
          requireTrustedSites.setEnabled(false);
        }
      }

      if ("true".equalsIgnoreCase(account.getProperty("isservermanaged"))) { //$NON-NLS-1$ //$NON-NLS-2$
        boolean isFormAuthType = false;
        if (account.getAuthType().equals(SM_FORM_AUTH_TYPE)
                || account.getAuthType().equals(TAM_FORM_AUTH_TYPE)
                || account.getAuthType().equals(OAUTH_AUTH_TYPE)) {
          isFormAuthType = true;
        }

        // The login panel is locked unless "username" or "*" is listed as editable.
        boolean resetLoginDetails = true;
        // look at editable for core fields
        List editableList = account.getEditablePropertyList();
        for (int i = 0; editableList != null && (i < editableList.size()); i++) {
          String str = (String) editableList.get(i);

          // Unlike isPropertyEditable, "*" anywhere in the list unlocks everything here, and names
          // are compared ignoring case.
          boolean isAllEditable = "*".equals(str); //$NON-NLS-1$

          if (editCoreFields) {
            if ("name".equalsIgnoreCase(str) || isAllEditable) { //$NON-NLS-1$
              accountNameText.setEditable(true);
            }

            if ("description".equalsIgnoreCase(str) || isAllEditable) { //$NON-NLS-1$
              descriptionText.setEditable(true);
            }

            if ("type".equalsIgnoreCase(str) || isAllEditable) { //$NON-NLS-1$
              typeCombo.setEnabled(true);
            }

            if ("server".equalsIgnoreCase(str) || isAllEditable) { //$NON-NLS-1$
              serverText.setEditable(true);
            }
          }

          if (advancedTextList != null) {
            for (int j = 0; j < advancedTextList.size(); j++) {
              Text text = advancedTextList.get(j);
              if (str.equalsIgnoreCase((String) text.getData()) || isAllEditable) {
                text.setEditable(true);
              }
            }
          }

          if (advancedComboList != null) {
            for (int k = 0; k < advancedComboList.size(); k++) {
              Combo combo = advancedComboList.get(k);
              AccountElement elem = (AccountElement) combo.getData();
              String elemName = elem.getId();
              if (str.equalsIgnoreCase(elemName) || isAllEditable) {
                combo.setEnabled(true);
              }
            }
          }

          // Look into the requireSSL and requireTrustedSites custom options.
          if (("requireSSL".equals(str) || isAllEditable) && isFormAuthType //$NON-NLS-1$
                  && requireSSL != null) {
            requireSSL.setEnabled(true);
          }

          if (("requireTrustedSites".equals(str) || isAllEditable) && isFormAuthType //$NON-NLS-1$
                  && requireTrustedSites != null) {
            requireTrustedSites.setEnabled(true);
          }

          // The login panel stays editable when the user name is editable.
          if (("username".equals(str) || isAllEditable)) { //$NON-NLS-1$
            resetLoginDetails = false;
          }
        }

        // Domino SSO accounts always get a locked login panel, whatever the editable list says.
        // DOMINO_SSO must be exactly "true".
        if ("true".equals(account.getProperty(DOMINO_SSO)) //$NON-NLS-1$
                || "ST-DOMINO-SSO".equals(account.getAuthType())) { //$NON-NLS-1$
          resetLoginDetails = true;
        }

        if (resetLoginDetails) {
          nameRadio.setEnabled(false);
          existingRadio.setEnabled(false);

          nameText.setEnabled(false);
          pwText.setEnabled(false);

          accountCombo.setEnabled(false);
          if (isLotusNotes) {
            domsso.setEnabled(false);
            ssoCombo.setEnabled(false);
            share.setEnabled(false);
          }
        }
      }
    }
  }

  private boolean checkSlaveAccounts() {
    boolean isSlaveAccount = false;

    // Pick up the account manager
    AccountsManager manager = AccountsManagerFactory.getAccountsManager();

    /*
     * Determine if any other account uses this account as its master.
     */
    List list = manager.getAllAccounts();
    String accountId = account.getUID();

    // With a single account, no other account can point to it. The scan also compares this
    // account's own masterprops with its UID.
    if (list.size() > 1) {
      for (int i = 0; i < list.size(); i++) {
        if (accountId.equalsIgnoreCase(((Account) list.get(i)).getProperty("masterprops"))) { //$NON-NLS-1$
          isSlaveAccount = true;
        }
      }
    }

    return isSlaveAccount;
  }

  /**
   * A property is saved only when the account's editable list allows it, so a null or empty list
   * blocks every guarded setter. Here "*" counts only as the first entry, and names are matched
   * case-sensitively.
   */
  private boolean isPropertyEditable(String prop) {
    List list = account.getEditablePropertyList();

    // Assume no properties are editable if the list is empty.
    if (list == null || list.size() == 0) {
      return false;
    }

    // A "*" as the first entry makes everything editable.
    if ("*".equalsIgnoreCase((String) list.get(0))) {
      return true;
    }

    if (list.contains(prop)) {
      return true;
    }

    return false;
  }

  /**
   * Check the auth type elements.
   * 
   * @return true if the selected auth type uses the system credentials
   */
  private boolean doesAuthTypeUseSystem() {
    boolean systemPrincipal = false;
    // Before the advanced fields are built, this is false.
    if (advancedComboList == null) {
      return systemPrincipal;
    }
    final Iterator iterator = advancedComboList.iterator();
    while (iterator.hasNext()) {
      final Combo c = (Combo) iterator.next();
      AccountElement ae = (AccountElement) c.getData();
      String id = ae.getId();
      if (id.equals("authtype")) {
        String item = c.getText(); // the user selection
        // convert the lookup value to an internal id if one is defined.
        String authTypeValue = ae.getValueOptionIdFromName(item);
        systemPrincipal =
                ("OS-CRED".equals(authTypeValue) || //$NON-NLS-1$
                ("TAM-SPNEGO".equals(authTypeValue))); //$NON-NLS-1$
        // Only the first "authtype" combo is consulted. Before the advanced fields exist the
        // answer is false.
        break; // single authtype assumed
      }
    }
    return systemPrincipal;
  }

}
