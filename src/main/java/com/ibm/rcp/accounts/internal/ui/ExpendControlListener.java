/*
 * Callback fired when the expand button is clicked or key-activated.
 */
package com.ibm.rcp.accounts.internal.ui;

public interface ExpendControlListener {
	
	public void toggleAction();	
	
}
