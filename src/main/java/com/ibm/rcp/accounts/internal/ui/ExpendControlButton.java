/*
 * Draws a one-line expand/collapse toggle on an SWT canvas: the label with " + " in front when
 * collapsed or " - " when expanded, plus a focus rectangle while it has keyboard focus. A mouse
 * press, Enter or Space calls the registered ExpendControlListener, which decides what happens
 * next. The expanded flag and the drawn prefix change only through changeExpendState, setExpend
 * and setLabel. Accessibility queries report the pushbutton role, the label as name, and the same
 * flag as expanded or collapsed state.
 */
package com.ibm.rcp.accounts.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ExpendControlButton extends Canvas {
	private String label = " ";//$NON-NLS-1$
	/**
	 * Starts empty, so nothing visible is drawn until setLabel or changeExpendState builds the
	 * prefixed text.
	 */
	private String displayText = ""; //$NON-NLS-1$
	private boolean inFocus = false;
	/**
	 * Called on every mouse press and on Enter or Space. It must be set through setExpendListener
	 * before the first click or key press, because the handlers call it directly.
	 */
	private ExpendControlListener myListener;
	private boolean isExpend = false;

	public boolean isExpend() {
		return isExpend;
	}

	/**
	 * Changes only the flag. The drawn sign stays as it was until the next setLabel or
	 * changeExpendState rebuilds displayText, while accessibility state reads the flag at once.
	 */
	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}
	
	/**
	 * Flips the flag, rebuilds the text from the current label and repaints. For label Mail, an
	 * expanded button shows " - Mail" and a collapsed one " + Mail".
	 */
	public void changeExpendState(){
		isExpend = !isExpend;
		if(isExpend)
			displayText = new StringBuilder(" - ").append(label).toString(); //$NON-NLS-1$
		else
			displayText = new StringBuilder(" + ").append(label).toString(); //$NON-NLS-1$
		redraw();
	}

	public ExpendControlButton(Composite parent, int style)
	{
		super(parent, style);
		//Accessibility Support
		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getDescription(AccessibleEvent e) {
				e.result = Messages.ExpendControlButton_AccDesc;
			}		
			public void getName(AccessibleEvent e) {
				e.result = label;
			}			
		});
		getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;							
			}
			public void getState(AccessibleControlEvent e) {
				// Read from the field at query time, so screen readers see the flag as it is when
				// they ask.
				if(isExpend)
					e.detail= ACC.STATE_EXPANDED;
				else
					e.detail = ACC.STATE_COLLAPSED;				
			}
		});
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				ExpendControlButton.this.paintControl(e);
			}
		});
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				inFocus = true;
				redraw();
			}

			public void focusLost(FocusEvent e) {
				inFocus = false;
				redraw();
			}
		});
		addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseUp(MouseEvent e) {

			}

			// Only the press is handled, so one click gives exactly one toggleAction. The button
			// does not flip its own state here; that is left to the listener.
			public void mouseDown(MouseEvent e) {
				myListener.toggleAction();
			}

		});
		addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE) {
					myListener.toggleAction();
				}
			}

			public void keyReleased(KeyEvent e) {

			}

		});
		addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Lets Tab and Shift+Tab traversal go ahead. It first confirms the widget is not
				// disposed and is on the UI thread, then gives this control focus.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
					checkWidget();
					setFocus();
				}

			}
		});
	}

	protected void paintControl(PaintEvent e) {
		GC	gc = e.gc;		        
        if (displayText != null ) {     
	        if (inFocus) {
	            Point point = gc.stringExtent(displayText);
	            // The focus box is two pixels wider and taller than the text extent, matching the
	            // padding in computeSize and the (1,1) text origin below.
	            gc.drawFocus(0, 0, point.x + 2, point.y + 2);
	        }	        
	        gc.drawString(displayText, 1, 1);
        }	
	}
	
	 /**
	  * Measures the current text with a temporary GC and frees it at once. A supplied hint
	  * replaces the measured dimension, and both dimensions get 2 pixels of padding. Example: text
	  * 40x15 with no hints gives 42x17; wHint 100 gives 102x17.
	  */
	 public Point computeSize(int wHint, int hHint, boolean changed) {
	        int width = 0;
	        int height = 0;
	        
	        Point size;
	        if (displayText != null) {
	        	GC gc = new GC(this);
	            size = gc.stringExtent(displayText);
	            gc.dispose();
	            width = size.x;
	            height = size.y;
	        }
	        if (wHint != SWT.DEFAULT) {
	            width = wHint;
	        }
	        if (hHint != SWT.DEFAULT) {
	            height = hHint;
	        }
	        return new Point(width + 2,height + 2);
	    }

	/**
	 * Keeps the current sign and only swaps the text after it, then repaints. The accessible name
	 * also comes from this label.
	 */
	public void setLabel(String label) {
		this.label = label;
		if(isExpend)
		{
			displayText = new StringBuilder(" - ").append(label).toString(); //$NON-NLS-1$
		}
		else
			displayText = new StringBuilder(" + ").append(label).toString(); //$NON-NLS-1$
		
		redraw();
	}
	
	public void setExpendListener(ExpendControlListener listener) {
		myListener = listener;
	}

}
