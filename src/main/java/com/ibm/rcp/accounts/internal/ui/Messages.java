/*
 * Holds the translatable strings of the accounts UI as public static fields that Eclipse NLS fills
 * when the class loads. NLS.initializeMessages reads the properties bundle named by BUNDLE_NAME
 * and assigns each value to the field whose name matches its key. Renaming a field therefore means
 * renaming its key in every locale's properties file. A field with no matching key gets a text
 * reporting the missing message instead of staying null. Callers read the fields directly, for
 * example Messages.TrustedSitesPage_Error, and strings with placeholders are formatted through
 * NLS.bind.
 */
package com.ibm.rcp.accounts.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Message Util class for retrieving translatable strings.
 * 
 */
public class Messages extends NLS {
  /**
   * Base name resolved like a resource bundle: messages.properties in this package, with
   * locale-specific variants chosen by the current locale.
   */
  private static final String BUNDLE_NAME = "com.ibm.rcp.accounts.internal.ui.messages"; //$NON-NLS-1$
  
  public static String AccountsMainPage_DescriptionHeader;
  public static String AccountEditDialog_EditAccountTitle;
  public static String AccountEditDialog_DescriptionHeader;
  public static String AccountEditDialog_LoginInformation;
  public static String AccountEditDialog_FixAccountErrors;
  public static String AccountEditDialog_ValidationErrors;
  public static String AccountEditDialog_AccountNameExists;
  public static String AccountsMainPage_NewAccount;
  public static String AccountsMainPage_EditAccount;
  public static String AccountsMainPage_DeleteAccountDot;
  public static String AccountEditDialog_NewAccountTitle;
  public static String AccountEditDialog_DominoSSOServer;
  public static String AccountEditDialog_ExistingAccount;
  public static String AccountEditDialog_ExistingAccountNoPassword;
  public static String AccountsMainPage_DeleteAccount;
  public static String AccountsMainPage_SureDelete;
  public static String AccountsMainPage_AccountName;
  public static String AccountsMainPage_Description;
  public static String AccountsMainPage_Type;
  public static String AccountsMainPage_Server;
  public static String AccountEditDialog_Basics;
  public static String AccountEditDialog_Server;
  public static String AccountEditDialog_Type;
  public static String AccountEditDialog_Name;
  public static String AccountsMainPage_AccountShared;
  public static String AccountEditDialog_UseDominoSSO;
  public static String AccountsMainPage_AccountSharedDescription;
  public static String AccountEditDialog_DirectLoginSingleSignOn;
  public static String AccountEditDialog_AdvancedProperties;
  public static String AccountsMainPage_AccountReadOnly;
  public static String AccountsMainPage_AccountReadOnlyDescription;
  public static String AccountEditDialog_AccountNameExistsDescription;
  public static String AccountEditDialog_AccountNameRequiredDescription;
  public static String AccountEditDialog_AccountTypeRequiredDescription;
  public static String AccountsMainPage_ErrorSave;
  public static String AccountEditDialog_Password;
  public static String AccountEditDialog_Account;
  public static String AccountEditDialog_LoginHelpText;
  public static String AccountEditDialog_AccountNameRequired;
  public static String AccountEditDialog_AccountTypeRequired;
  public static String AccountEditDialog_NotesLocations;
  public static String AccountEditDialog_UseAccountLocations;
  public static String AccountEditDialog_AccountName;
  public static String AccountEditDialog_Description;
  public static String AccountEditDialog_ShareLogin;
  public static String AccountEditDialog_ExceptionThrown;
  public static String AccountsMainPage_NoDefinitionExists;
  /**
   * Returned as the accessible description of the expand/collapse button.
   */
  public static String ExpendControlButton_AccDesc;
  public static String AccountsMainPage_LockTooltip;
  public static String AccountEditDialog_ServerManage;
  public static String AccountEditDialog_SSOAccount;
  public static String AccountEditDialog_ConsumerAccount;
  public static String ParentUnknown;
  public static String AccountEditDialog_RequireSSL;
  public static String AccountEditDialog_RequireTrustedsites;
  public static String AccountEditDialog_TrustedsitesDescription;
  /**
   * Wrapped description at the top of the trusted sites page, laid out about 100 characters wide.
   */
  public static String TrustedSitesPage_Description;
  /**
   * Label shown before the text field where a new site is typed.
   */
  public static String TrustedSitesPage_ServerLabel;
  /**
   * Text of the button that validates the typed site and adds it.
   */
  public static String TrustedSitesPage_AddServer;
  /**
   * Text of the button that removes the selected sites.
   */
  public static String TrustedSitesPage_RemoveServer;
  /**
   * Formatted with NLS.bind, using the rejected input text as its only argument.
   */
  public static String TrustedSitesPage_InvalidSite;
  /**
   * Title of the error dialog shown when a typed site fails validation.
   */
  public static String TrustedSitesPage_Error;
  /**
   * Label aligned to the top of the trusted sites list.
   */
  public static String TrustedSitesPage_TrustedSitesLabel;
  public static String HttpAccountValidator_InvalidServer;

  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

}
