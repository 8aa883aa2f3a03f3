/*
 * Shows a preference page listing trusted sites and lets the user add and remove their own
 * entries. The list starts with the sites returned by Utils.getTrustedSites. Typed entries must
 * pass getValidURL, which accepts only http or https with a host, before they go into the list and
 * the comma-separated userTrustedSites preference of the com.ibm.rcp.accounts node. Selecting list
 * items enables removal only when each selected site appears in that preference. Removing rewrites
 * the preference without those sites. The preference is reread from the store on every add, remove
 * and selection check, so no copy of it is cached in the page.
 */
package com.ibm.rcp.accounts.internal.ui;

import com.ibm.rcp.accounts.internal.auth.module.Utils;
import com.ibm.rcp.internal.util.PreferenceUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TrustedSitesPage extends PreferencePage implements IWorkbenchPreferencePage  {
	private static final String CLAZZ_NAME = TrustedSitesPage.class.getName();
	/**
	 * Named after the package rather than the class; entering and exiting records use CLAZZ_NAME
	 * as the source class.
	 */
	private Logger logger = Logger.getLogger(TrustedSitesPage.class.getPackage().getName());
	/** Buttons */
	private Button newButton, deleteButton;
	/** Labels */
	private Label serverName, trustedSitesName;
	/** TextFields*/
	private Text serverNameText;
	/* List */
	private List trustedSites;
	private static String ACCOUNTS_ID = "com.ibm.rcp.accounts";  //$NON-NLS-1$
	/**
	 * Key of one preference string holding the user's own sites, joined by commas with no spaces,
	 * for example "a,b,c".
	 */
	private static final String USER_TRUSTED_SITES_PREF_ID = "userTrustedSites"; //$NON-NLS-1$
	private Composite comp;

	/**
	 * Builds the whole page inside a scrolled composite. Any exception thrown while building is
	 * logged as SEVERE, and the scrolled composite is still returned, possibly only partly filled.
	 */
	@Override
	protected Control createContents(final Composite parent)
	{
		ScrolledComposite scrollComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		try {
			/**************
			 *  Parent    *
			 *************/
			comp = new Composite(scrollComposite, SWT.NONE);

			// Update the scrollComposite
			scrollComposite.setContent(comp);
			GridLayout gridLayout = new GridLayout();
			comp.setLayout(gridLayout);

			//remove Default and Apply buttons
			noDefaultAndApplyButton();

			//Top Description
			Label description = new Label(comp, SWT.WRAP);
			description.setText(Messages.TrustedSitesPage_Description);
			GridData descriptionLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			descriptionLayout.widthHint = convertWidthInCharsToPixels(100);
			description.setLayoutData(descriptionLayout);

			/*****************
			 * Trusted Sites *
			 ****************/
			Group trustedSitesGroup = new Group(comp, SWT.NONE);
			GridLayout trustedSitesGroupLayout = new GridLayout();
			// Three columns: label, main widget (text field or list), and button, for both the
			// server row and the list row.
			trustedSitesGroupLayout.numColumns = 3;
			trustedSitesGroup.setLayout(trustedSitesGroupLayout);
			GridData trustedSitesDataLayout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			trustedSitesGroup.setLayoutData(trustedSitesDataLayout);

			/*Servers*/
			serverName= new Label(trustedSitesGroup, SWT.WRAP);
			serverName.setText(Messages.TrustedSitesPage_ServerLabel);
		    GridData serverNameLabelData = new GridData();
			// Fixes the label width to its natural text width, so the text field and list take up
			// the remaining width.
			serverNameLabelData.widthHint=serverName.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			serverName.setLayoutData(serverNameLabelData);

			serverNameText = new Text(trustedSitesGroup, SWT.BORDER | SWT.LEFT);
			GridData serverNameTextData = new GridData(SWT.FILL, 0, true, false);
			serverNameTextData.widthHint= convertWidthInCharsToPixels(30);
			serverNameText.setLayoutData(serverNameTextData);
			serverNameText.setOrientation(SWT.LEFT_TO_RIGHT);

			newButton = new Button(trustedSitesGroup, SWT.PUSH);
			newButton.setText(Messages.TrustedSitesPage_AddServer);
			// Trims the input and ignores it if blank. Invalid input opens an error dialog and
			// leaves the text in place so it can be corrected.
			newButton.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event){
					String siteText = serverNameText.getText().trim();
					if(siteText.length() > 0){
						String site = getValidURL(siteText);
						if(site==null){
							MessageDialog.openError(parent.getShell(), Messages.TrustedSitesPage_Error,NLS.bind(Messages.TrustedSitesPage_InvalidSite, siteText));
						}else{
							// Duplicates are checked against every list item, including sites from
							// Utils.getTrustedSites. A duplicate is neither added again nor
							// written to the preference, but the field is still cleared.
							if(!Arrays.asList(trustedSites.getItems()).contains(site)){
								trustedSites.add(site);
								addToPreference(site);
							}
							serverNameText.setText(""); //$NON-NLS-1$
						}
					}
				}
			});

			/*Trusted Sites*/
			trustedSitesName = new Label(trustedSitesGroup,SWT.WRAP);
			trustedSitesName.setText(Messages.TrustedSitesPage_TrustedSitesLabel);
		    GridData trustedSitesLabelData = new GridData();
			trustedSitesLabelData.widthHint=trustedSitesName.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			trustedSitesLabelData.verticalAlignment = SWT.TOP;
			trustedSitesName.setLayoutData(trustedSitesLabelData);

			//List
			trustedSites = new List(trustedSitesGroup, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.LEFT_TO_RIGHT);
			trustedSites.setItems(getTrustedSites());
			GridData trustedSitesListData = new GridData(SWT.FILL, SWT.FILL, true, true);
			//get standard height for a multi-line list
			int listHeight = (trustedSites.getItemHeight()) * 15;
			Rectangle trim = trustedSites.computeTrim( 0, 0, 0, listHeight);
			trustedSitesListData.heightHint = trim.height;
			trustedSites.setLayoutData(trustedSitesListData);
		    trustedSites.addSelectionListener(new SelectionListener(){

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Default selection (double-click or Enter) is routed here too, so both kinds
					// of selection update the delete button the same way.
					String[] selected = trustedSites.getSelection();
					// Sites that came only from Utils.getTrustedSites are not in the preference,
					// so any selection containing one disables delete.
					if(isUserTrustedSite(selected))
						deleteButton.setEnabled(true);
					else
						deleteButton.setEnabled(false);
				}
		    });
		    trustedSites.addTraverseListener(new TraverseListener(){

				@Override
				public void keyTraversed(TraverseEvent e) {
					if(e.detail == SWT.TRAVERSE_ARROW_PREVIOUS){
						e.doit = true;
						// getSelectionIndex returns -1 when nothing is selected. SWT List.select
						// ignores out-of-range indices, so moving past either end selects nothing
						// new.
						final int index = trustedSites.getSelectionIndex();
						trustedSites.select(index - 1);
					}else if(e.detail == SWT.TRAVERSE_ARROW_NEXT){
						e.doit = true;
						final int index = trustedSites.getSelectionIndex();
						trustedSites.select(index + 1);
					}
				}
			});


			deleteButton = new Button(trustedSitesGroup, SWT.PUSH);
			deleteButton.setText(Messages.TrustedSitesPage_RemoveServer);

			/******************
			 * Button Listen  *
			 *****************/
			//Make New and Delete buttons same size
			Point newButtonSize = newButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Point deleteButtonSize = deleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Both buttons get the wider of the two natural widths and a height of two character
			// lines, so they line up in the third column.
			int width = Math.max(newButtonSize.x, deleteButtonSize.x);
			GridData newButtonData = new GridData();
			newButtonData.heightHint = convertHeightInCharsToPixels(2);
			newButtonData.widthHint	=width;
			newButton.setLayoutData(newButtonData);
			GridData deleteButtonData = new GridData();
			deleteButtonData.heightHint = convertHeightInCharsToPixels(2);
			deleteButtonData.widthHint	=width;
			deleteButtonData.verticalAlignment = SWT.TOP;
			deleteButton.setLayoutData(deleteButtonData);
			deleteButton.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event event){
					// The selection is read before items are removed, and that same array then
					// drives the preference update.
					String[] selected = trustedSites.getSelection();
					for(int i=0; i<selected.length; i++){
						trustedSites.remove(selected[i]);
					}
					removeFromPreference(selected);
				}
			});

			// The content is sized once to its preferred size. The scrolled composite shows
			// scrollbars when its viewport is smaller than this size.
			comp.setSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return scrollComposite;
	}//end of method

	public void init(IWorkbench workbench) {
	}

	@Override
	public void dispose(){
		super.dispose();
	}

	/**
	 * Validates a string to know if it is a valid URL or not
	 * @param siteText
	 * @return A valid URL string or null
	 */
	private String getValidURL(String siteText){
		try{
			// Text with no known protocol, such as a bare host name, throws MalformedURLException
			// and yields null.
			URL url = new URL(siteText);
			String protocol = url.getProtocol();
			if(!"http".equals(protocol) && !"https".equals(protocol)) //$NON-NLS-1$ //$NON-NLS-2$
				return null;

			if (url.getHost() != null && (url.getHost().length()>0)){
				URL finalURL = new URL(protocol, url.getHost(), url.getPort(), url.getPath());
				String uri = finalURL.toExternalForm();
				// Whatever Utils.hasSpecialChars flags is rejected after normalization, so the
				// check applies to the stored form rather than the typed text.
				if(Utils.hasSpecialChars(uri))
					return null;
				return uri;
			}

		}catch(MalformedURLException e){
			return null;
		}
		return null;
	}

	private String[] getTrustedSites(){
		java.util.List trustedSites = Utils.getTrustedSites();
		String[] sites = new String[trustedSites.size()];
		// Sized to the list, so toArray fills the array that was passed in and returns it.
		sites = (String[]) trustedSites.toArray(sites);
	    return sites;
	}

	private void addToPreference(String newSite){
		logger.entering(CLAZZ_NAME, "addToPreference");  //$NON-NLS-1$
		PreferenceUtility prefStore = new PreferenceUtility(ACCOUNTS_ID);
		String currentTrustedSites = prefStore.getPreferenceString(USER_TRUSTED_SITES_PREF_ID,""); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer(currentTrustedSites);
		// Commas go only between entries: an empty preference plus "a" stores "a", and "a" plus
		// "b" stores "a,b".
		if("".equals(currentTrustedSites)){ //$NON-NLS-1$
			buffer.append(newSite);
		}else{
			buffer.append(","); //$NON-NLS-1$
			buffer.append(newSite);
		}
		prefStore.setPreference(USER_TRUSTED_SITES_PREF_ID, buffer.toString());
		logger.exiting(CLAZZ_NAME, "addToPreference", buffer.toString());  //$NON-NLS-1$
	}

	private void removeFromPreference(String[] removeSites){
		logger.entering(CLAZZ_NAME, "removeFromPreference");  //$NON-NLS-1$
		PreferenceUtility prefStore = new PreferenceUtility(ACCOUNTS_ID);
		String currentTrustedSites = prefStore.getPreferenceString(USER_TRUSTED_SITES_PREF_ID,""); //$NON-NLS-1$
		if(currentTrustedSites != null){
			// Empty pieces from repeated or trailing commas are dropped before the removal step.
			String[] currentSites = currentTrustedSites.split(","); //$NON-NLS-1$
			java.util.List allSites = new ArrayList();
			for(int i=0; i<currentSites.length; ++i){
				if(currentSites[i]!=null && currentSites[i].length()!=0){
					allSites.add(currentSites[i]);
				}
			}
			for(int i=0; i<removeSites.length; i++){
				// List.remove(Object) drops only the first matching entry. Sites that are not in
				// the preference are skipped without error.
				allSites.remove(removeSites[i]);
			}
			StringBuffer buffer = new  StringBuffer(currentTrustedSites.length());
			if(allSites.size()>0){
				for(int j=0; j<allSites.size(); ++j){
					String site = (String) allSites.get(j);
					if(site != null && site.length()!=0){
						// Since empty pieces were filtered out earlier, a comma goes before every
						// entry except the first. Example: "a,,b,c" minus b is written back as
						// "a,c". Removing every entry stores an empty string.
						if(j!=0)
							buffer.append(',');
						buffer.append(site);
					}
				}
			}

			String output = buffer.toString();
			prefStore.setPreference(USER_TRUSTED_SITES_PREF_ID, output);
			logger.exiting(CLAZZ_NAME, "removeFromPreference", output);
		}
	}

	private boolean isUserTrustedSite(String[] selected){
		logger.entering(CLAZZ_NAME, "isUserTrustedSite");  //$NON-NLS-1$
		// Starts true, so an empty selection counts as all user sites and leaves delete enabled.
		boolean isUserTrustedSite = true;
		PreferenceUtility prefStore = new PreferenceUtility(ACCOUNTS_ID);
		String currentTrustedSites = prefStore.getPreferenceString(USER_TRUSTED_SITES_PREF_ID,""); //$NON-NLS-1$
		if(currentTrustedSites != null){
			String[] currentSites = currentTrustedSites.split(","); //$NON-NLS-1$
			java.util.List allSites = new ArrayList();
			for(int i=0; i<currentSites.length; ++i){
				if(currentSites[i]!=null && currentSites[i].length()!=0){
					allSites.add(currentSites[i]);
				}
			}
			for (int i = 0; i < selected.length; i++) {
				// Stops at the first selected site missing from the preference. Example:
				// preference "a,b" with selection {a, c} returns false.
				if(!allSites.contains(selected[i])){
					isUserTrustedSite = false;
					break;
				}
			}
		}
		logger.exiting(CLAZZ_NAME, "isUserTrustedSite",isUserTrustedSite);
		return isUserTrustedSite;
	}
}//end of class
