/*
 * Drives a Swing view that paints an image canvas inside a scroll pane, forwards keyboard, mouse
 * and wheel input from it to an InputCallbacks controller, and exchanges clipboard text in both
 * directions. A subclass supplies the scroll pane, buttons, item bar, text and error display and
 * the clipboard dialog; the constructor builds the toolbar and input handler, initialize adds
 * buttons and the item bar, and attach stores the controller and creates the canvas, in that
 * order. A state value from 0 to 5, guarded by stateLock and changed only through setMode, decides
 * which toolbar buttons are enabled, and each actual change schedules a control refresh on the
 * event thread. Painting, caption, error, item and clipboard updates are handed to the Swing event
 * thread, so callers on other threads can use them. The nested InputHandler is the one listener
 * object used for canvas input, toolbar actions, item toggles and the clipboard dialog.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletException;
import qnext.external.services.qnextmypc.wwwroot.applet.AppletLog;
import qnext.external.services.qnextmypc.wwwroot.applet.InputListener;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;

public abstract class RemoteViewer implements AppletView {
	
	/*Swing Commands */
	protected static final String DISCONNECT_COMMAND = "Disconnect";
	protected static final String QUALITY_COMMAND = "Quality";
	protected static final String CLIPBOARD_COMMAND = "Clipboard";
	protected static final String SCALE_COMMAND = "Scale";
	protected static final String DEBUG_COMMAND = "Debug";	
	/**
	 * Source of the applet used for localized strings in captions and button labels.
	 */
	protected final ClipboardHost factory;
	private InputCallbacks controller = null;	
	private ScalablePanel canvas;
	// view state: 0..5, where 4 is error and 5 is destroyed
	private volatile int state = 0;	
	private final Object stateLock = new Object();
	protected final ImageQualityPrefs options;	
	protected InputHandler inputHandler = null;
	private boolean inputEnabled = false;	
	private final Toolbar toolbar;
	private ItemBar itemBar;
	private boolean clipboardAllowed = true;	
	/**
	 * Clipboard text that could not be placed on the system clipboard; loaded into the dialog each
	 * time it opens.
	 */
	private String pendingClipboard = null;
	private ClipboardDialog clipboard = null;
	
	/** 
	 * =============================================================================
	 * 													Instance Methods 
	 * =============================================================================
	 */
	protected RemoteViewer(ClipboardHost factory, ImageQualityPrefs options, boolean clipboardAllowed) {
		if (null == factory) throw new NullPointerException("factory");
		if (null == options) throw new NullPointerException("options");	
		this.factory = factory;
		this.clipboardAllowed = clipboardAllowed;
		this.options = options;	
		toolbar = new Toolbar();
		// createInputHandler runs inside this constructor, before any subclass constructor body,
		// so an override must not depend on subclass fields; the handler must exist before
		// Toolbar.addButtons registers it as the action listener.
		inputHandler = createInputHandler();	
	}	

	protected InputHandler createInputHandler() {
		return new InputHandler();
	}	
	
	/**
	 * Buttons and the item bar must exist before refreshControls, because updateQuality and
	 * updateScale look up buttons by command and call getText on them.
	 */
	protected void initialize() {
		toolbar.addButtons();			
		itemBar = this.createItemBar();			
		refreshControls();
		showFormatted("MYPC.CLN.MSG.initializing", null);
	}		
	
	/**
	 * Binds the controller once; a second call fails on the controller check, and createCanvas
	 * would also refuse a second canvas.
	 */
	public void attach(InputCallbacks controller, InputListener inputListener) throws AppletException {
		if (null == controller) throw new NullPointerException("controller");
		if (null == inputListener) throw new NullPointerException("cacheProducer");			
		synchronized (stateLock) {
			if (null != this.controller) throw new IllegalStateException("Already init");
			// Being in state 3 here fails with error code 10001. setMode(2) then requires state 1,
			// so a view still in state 0 throws IllegalArgumentException; only then is the
			// controller stored.
			if (isReady()) throw new AppletException(10001);
			setMode(2);
			this.controller = controller;
		}
		// Canvas creation and the first refresh run outside stateLock, so the view can already be
		// in state 2 before the canvas exists; paint calls in that window would find no canvas.
		createCanvas(inputListener);
		refreshView(null);			
	}
	
	/**
	 * Moves the view to state 5 and runs onDispose. The state check and the
	 * set share one lock, so onDispose runs at most once even if this is called repeatedly.
	 */
	public final void release() {
		// The check, setMode(5) and onDispose all run on the event thread; onDispose runs after
		// the lock is released.
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				synchronized (stateLock) {
					if (state == 5) {
						AppletLog.debug("View already destroyed");
						return;
					}				
					setMode(5);
				}				
				onDispose();									
			}
		});					
	}	
	
	protected void onDispose() {
		/* Called on UI thread once, when the view becomes destroyed */
		AppletLog.flush();
		if (null != canvas) {	
			this.setInputEnabled(false);
			// The motion listener is attached at canvas creation whatever the input state, so
			// setInputEnabled(false) does not remove it and it needs its own removal here.
			canvas.removeMouseMotionListener(inputHandler);
		}
	}	
	
	private final boolean isReady() {				
		boolean ready;
		synchronized (stateLock) {
			ready = (state == 3);
		}			
		return ready;
	}	
	
	public final ImageQualityPrefs getModel() {
		return options;
	} 
	
	public final void showFormatted(String format, Object[] parameters) {
		// The format key is resolved through the applet's localized strings before reaching
		// setCaption.
		setCaption(factory.getApplet().getFormattedString(format, parameters));		
	}
	
	public final void setCaption(final String text) {
		// A null text is only logged; it is still passed on to displayText.
		if (null == text) AppletLog.debug("Show null text");			
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				RemoteViewer.this.displayText(text);				
			}
		});		
	}		
	
	public final void showError(final int uidError) {
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				RemoteViewer.this.displayError(uidError);
			}
		});		
	}		
	
	public final void setErrorState(int errorCode) {
		// If the state is already 4, setMode returns quietly and the error is still shown; from
		// state 5 setMode throws and showError is never reached.
		setMode(4);
		showError(errorCode);
	}	
	
	public final void repaintRect(Rectangle rectangle) {
		if (null == rectangle) {
			// A null rectangle means a full repaint; a delay of -1 is what the immediate variants
			// pass, the After variants pass the caller's delay instead.
			paintRegion(true, -1, 0, 0, 0, 0);		
		} else {
			paintRegion(false, -1, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		}
	}	
	
	public final void repaintRectAfter(long delay, Rectangle rectangle) {
		if (null == rectangle) {
			paintRegion(true, delay, 0, 0, 0, 0);		
		} else {
			paintRegion(false, delay, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		}
	}	
	
	public final void repaintRegion(int x, int y, int w, int h) {
		paintRegion(false, -1, x, y, w, h);				
	}	
	
	public final void repaintRegionAfter(long delay, int x, int y, int w, int h) {
		paintRegion(false, delay, x, y, w, h);				
	}	
	
	private final void paintRegion(final boolean isFull, final long delay, 
														final int x, final int y, final int w, final int h) {
		// Off the event thread the call reposts itself with the same arguments, so canvas is only
		// touched on the event thread; it needs attach to have created the canvas.
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					paintRegion(isFull, delay, x, y, w, h);
				}
			});
			return;
		}
		canvas.repaintRegion(isFull, delay, x, y, w, h);
	}	
	
	public void refreshView(final Rectangle rect) {
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshView(rect);
				}
			});
			return;
		}
		final boolean scaleChanged = (false == options.visible);
		final boolean inputEnabled = false == options.enabled;
		// Before attach there is no canvas, so only the toolbar and item bar are refreshed;
		// afterwards the stored paint-fit choice is pushed to the canvas, its size is recomputed
		// and it asks for focus.
		if (null != canvas) {
			setInputEnabled(inputEnabled);
			applyScale(options.isPaintFit());								
			canvas.updateSize();
			canvas.requestFocusInWindow();					
		}
		
		refreshControls();			
	}
	
	public final void receiveClipboard(final String text) {
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				RemoteViewer.this.copyToClipboard(text);
			}
		});		
	}		
	
	public final void addItem(final int uidWindow, final String title, 
															 final Rectangle rectangle, final int flags) {
		// Calls arriving before initialize has created the item bar are dropped, not queued.
		if (null == itemBar) return;			
		// The item is added only when SwingHelper.hasFlag reports flag 1; otherwise the call does
		// nothing.
		if (SwingHelper.hasFlag(flags, 1)) {
			SwingHelper.runOnEventThread(new Runnable() {
				public void run() {
					RemoteViewer.this.itemBar.addItem(uidWindow, title);
				}
			});		
		}
	}		
	
	public final void removeItem(final int uidWindow) {
		if (null == itemBar) return;	
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				RemoteViewer.this.itemBar.removeItem(uidWindow);
			}
		});		
	}
	
	public final void updateItem(final int uidWindow, final String title, 
																	 final Rectangle rectangle, final int flags) {
		if (null == itemBar) return;					
		final boolean isSelected;
		// Flags 2 and 8 are tested first, so if hasFlag reports both 2 and 4 the item is
		// deselected; with none of 2, 4 or 8 the call returns without touching the item bar.
		if ((SwingHelper.hasFlag(flags, 2)) || SwingHelper.hasFlag(flags, 8)) {
			isSelected = false;
		} else if (SwingHelper.hasFlag(flags, 4)) {
			isSelected = true;
		} else return;
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				RemoteViewer.this.itemBar.updateItem(uidWindow, title, isSelected);
			}
		});				
	}
	
	public final void setMode(final int newState) 
			throws IllegalArgumentException {
		synchronized (stateLock) {
			if (state == newState) return;
			final boolean canChange;
			// allowed transitions, by target state
			switch (newState) {
			case 0:
				canChange = false;
				break;
			case 1:
				canChange = (state == 0);					
				break;
			case 2:												
				canChange = (state == 1);
				break;
			case 3:
				canChange = (state != 4) && (state != 5);
				break;						
			case 4:										
				canChange = (state != 4) && (state != 5);
				break;
			case 5:											
				canChange = true;
				break;
			default:
				// An unknown target raises IllegalStateException, not the IllegalArgumentException
				// used for forbidden transitions.
				throw new IllegalStateException();
			}
			if (!canChange) {		
				throw new IllegalArgumentException("Cannot change state " + state + " -> " + newState);
			}
			state = newState;
		}
		/* Don't propagate state change notification under lock */
		SwingHelper.runOnEventThread(new Runnable() {
			public void run() {
				refreshControls();	
			}
		});		
	}
	
	protected void setButtonStates(boolean itemsVisible, boolean scrollable) {
		if (null != itemBar) {
			itemBar.setScrollable(scrollable);
			itemBar.setItemsVisible(itemsVisible);
		}					
	}
	
	/**
	 * Listeners are added or removed only when the flag actually changes, so repeated calls never
	 * register the handler twice; the canvas takes keyboard focus only while input is on. Requires
	 * a canvas, which every caller checks first.
	 */
	private synchronized void setInputEnabled(boolean flag) {
		if (flag != inputEnabled) {
			inputEnabled = flag;
			canvas.setFocusable(flag);
			if (flag) {
				canvas.addMouseListener(inputHandler);
				canvas.addMouseWheelListener(inputHandler);
				canvas.addKeyListener(inputHandler);
			} else {
				canvas.removeMouseListener(inputHandler);
				canvas.removeMouseWheelListener(inputHandler);
				canvas.removeKeyListener(inputHandler);			
			}
		}
	}	
	
	protected final boolean isInputEnabled() {
		return this.inputEnabled;
	}	
	
	protected void refreshControls() {		
		// Mode 0 labels the quality button as performance; any other mode labels it as quality.
		final boolean wantPerformance = (0 == options.getMode());
		toolbar.updateQuality(wantPerformance);		
		toolbar.updateScale(options.isPaintFit());
		final int currentState;
		synchronized (stateLock) {
			currentState = state;
		}
		// When the system clipboard is not allowed, the clipboard button stays usable even without
		// input, because it then opens the dialog that shows received text.
		final boolean canUseHost = (false == clipboardAllowed) || this.isInputEnabled(); 
		toolbar.updateButtons(currentState, canUseHost);
		// The item bar shows items only in state 2 while options.visible is false; its scrolling
		// follows whether input is enabled.
		setButtonStates((currentState == 2) && (false == options.visible),
										this.isInputEnabled());		
		if (null != clipboard) clipboard.setEditable(this.isInputEnabled());
	}		
	
	private final void createCanvas(InputListener inputListener) {
		if (null != canvas) throw new IllegalStateException("Already init");
		canvas = new ScalablePanel(inputListener);
		// Motion is always listened to, so Ctrl-scrolling of the view works even while input is
		// disabled.
		canvas.addMouseMotionListener(inputHandler);			
		final JScrollPane scroll = createScrollPane();
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setViewportView(canvas);	
	}	
	
	private void copyToClipboard(String text) {
		boolean changed = false;
		if (true == clipboardAllowed) {
			try {				
				// The input handler becomes the clipboard owner; its lostOwnership does nothing.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), inputHandler);
				changed = true;
			} catch (SecurityException se) {
				// Any failure turns system clipboard use off for the rest of this view's life;
				// this and later texts then go to pendingClipboard and the dialog.
				clipboardAllowed = false;
				AppletLog.logWarning(se);
			} catch (Throwable t) {
				clipboardAllowed = false;
				AppletLog.logError(t);				
			}								
		} 
		// On success pendingClipboard is left unchanged, so the dialog may still show older text.
		if (false == changed) {
			pendingClipboard = text;
			if (null != clipboard) {
				clipboard.setText(text);
			}
		}
	}		
	
	protected final void sendClipboard(String text) {		
		if ((null == text) || (text.length() <= 0)) {
			AppletLog.debug("Cannot send empty clipboard text");
			return;
		}
		// Clipboard text goes to the controller only while input is enabled; controller exceptions
		// are logged and not rethrown.
		if (this.isInputEnabled()) {
			try {
				controller.sendClipboard(text);
			} catch (Exception e) {
				AppletLog.logError(e);
			}
		} else {
			AppletLog.debug("Cannot send clipboard on disabled input");
		}		
	}

	/**
	 * Returns true when the system clipboard was read, even if it held no usable text, so
	 * toggleClipboard opens no dialog; false means the dialog should be shown instead.
	 */
	private final boolean pasteFromClipboard() {
		if (false == (this.isInputEnabled())) {
			AppletLog.debug("Cannot send clipboard without control");
			return false;
		}						
		if (clipboardAllowed) {
			try {		
					Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable content = board.getContents(this);
					if (null == content) {
						AppletLog.debug("Clipboard is empty");
					} else {
						if (false == content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							AppletLog.debug("No valid text data in clipboard");
						} else {
							final String text = (String) content.getTransferData(DataFlavor.stringFlavor);
							if ((null == text) || (text.length() <= 0)) {
								AppletLog.debug("Clipboard text is empty");
							} else {
								sendClipboard(text);
							}
						}					
					}
					return true;				
			} catch (UnsupportedFlavorException e) {	
				// A missing string flavor counts as handled, so the dialog stays closed.
				AppletLog.debug("Cannot get clipboard content as string: " + e.toString());
				return true;
			} catch (IOException e) {
				AppletLog.debug("Cannot get clipboard content: " + e.toString());
				// I/O errors fall back to the dialog but keep system clipboard use on, unlike the
				// security and other failures below.
				return false;
			} catch (SecurityException se) {	
				AppletLog.logWarning(se);
				clipboardAllowed = false;
				return false;
			} catch (Throwable t) {
				AppletLog.logWarning(t);
				clipboardAllowed = false;
				return false;				
			}
		}
		return false;
				
	}		
	
	/**
	 * Keeps the stored preference, the canvas fitting and the scale button label in step.
	 */
	private void applyScale(boolean flag) {
		options.setPaintFit(flag);
		canvas.setFitToViewport(flag);
		toolbar.updateScale(flag);
	}
	
	private void onReady() {		
	}

	/** 
	 * =============================================================================
	 * 													abstract methods
	 * =============================================================================
	 */
	protected abstract JScrollPane createScrollPane();
	
	protected abstract AbstractButton createButton(String title);
	
	protected abstract ItemBar createItemBar();
	
	protected abstract void displayText(String formatted);	
	
	protected abstract void displayError(int uidError);
	
	/**
	 * May return null; toggleClipboard then logs and shows nothing, and calls it again on the next
	 * toggle.
	 */
	protected abstract ClipboardDialog createClipboardHandler();	

	/**
	 * Called by Toolbar.updateButton only when a button's title text changes, which includes its
	 * first labeling after creation.
	 */
	protected void onButtonCreated(AbstractButton button) {}	
	/** 
	 * =============================================================================
	 * 													inner classes, interfaces
	 * =============================================================================
	 */

	private final class Toolbar {
		/**
		 * Buttons keyed by their action command string; getButton returns null for a command never
		 * added.
		 */
		private final Map buttons = new HashMap(5);			
		
		Toolbar() {}
		
		private final void addButton(String cmd) {
			final AbstractButton button = RemoteViewer.this.createButton(cmd);			
			button.setActionCommand(cmd);
			// Every toolbar button reports to the shared input handler, which dispatches on the
			// action command.
			button.addActionListener(RemoteViewer.this.inputHandler);
			buttons.put(cmd, button);
		}		
		
		void addButtons() {
			addButton(DISCONNECT_COMMAND);	
			addButton(QUALITY_COMMAND);
			addButton(SCALE_COMMAND);
			addButton(CLIPBOARD_COMMAND);
		}
		
		AbstractButton getButton(String cmd) {
			return (AbstractButton) buttons.get(cmd);
		}
		
		void updateButtons(int state, boolean areHost) {	
			// Disconnect and Quality are enabled only in states 0, 1 and 2; Scale only in state 2,
			// and Clipboard only in state 2 when the host clipboard path is usable.
			final boolean canUse = (state == 0) 
													|| (state == 1)
													|| (state == 2); 
			getButton(DISCONNECT_COMMAND).setEnabled(canUse);		// Disconnect
			getButton(QUALITY_COMMAND).setEnabled(canUse);			// Quality
			getButton(CLIPBOARD_COMMAND).setEnabled(areHost && (state == 2));	// Clipboard
			getButton(SCALE_COMMAND).setEnabled(state == 2);	// Scale			
		}				
		
		private void updateButton(String cmd, String topicTitle, String topicTip) {
			final String title = factory.getApplet().getString(topicTitle);
			final String tooltip = factory.getApplet().getString(topicTip);
			final AbstractButton button = toolbar.getButton(cmd);			
			// Comparing against the current text detects a relabel, so repeated refreshes with an
			// unchanged label do not call onButtonCreated again.
			final boolean changed = (false == title.equals(button.getText()));
			button.setText(title);
			button.setToolTipText(tooltip);
			if (changed) onButtonCreated(button);
		}
		
		void updateQuality(boolean wantPerformance) {
			updateButton(QUALITY_COMMAND, 
				(wantPerformance ? "MYPC.SERVICE.performance" : "MYPC.SERVICE.quality"), 
				(wantPerformance ?  "MYPC.SERVICE.TT.performance" : "MYPC.SERVICE.TT.quality"));			
		}				
		
		void updateScale(boolean fit) {
			final String title = (fit ? "MYPC.SERVICE.fit" : "MYPC.SERVICE.full");
			final String tooltip = (fit ?  "MYPC.SERVICE.TT.fit" : "MYPC.SERVICE.TT.full");
			toolbar.updateButton(SCALE_COMMAND, title, tooltip);						
		}
	}		
	
	protected class InputHandler extends MouseAdapter 
			implements KeyListener, MouseMotionListener, MouseWheelListener, 
								 ClipboardOwner, ActionListener, 
								 ItemBar.ItemToggleListener, ClipboardDialog.ClipboardListener {

		protected static final boolean ENABLED_FLAG = false;
		private final Point lastMousePoint = new Point(-1, -1);
		private static final int SCROLL_MARGIN = 20;
		/**
		 * A 40 by 40 box scrolled into view around the pointer; with the mouse at (100, 50) it
		 * becomes (80, 30, 40, 40).
		 */
		private final Rectangle scrollRect = new Rectangle(0, 0, 2 * SCROLL_MARGIN, 2 * SCROLL_MARGIN);

		public final void keyPressed(final KeyEvent event) {			
			// Presses and releases are forwarded as they are, while typed events are consumed in
			// keyTyped and never sent.
			controller.handleKey(event);	
		}

		public final void keyReleased(final KeyEvent event) {
			controller.handleKey(event);
		}

		public final void keyTyped(final KeyEvent event) {			
			event.consume();
		}
		
		private final void sendMouse(final MouseEvent event, int wheel_delta, final boolean onlyMove) {
			// Events are dropped while input is off or when the point lies outside the canvas
			// image; lastMousePoint is reused for every event.
			if (false == RemoteViewer.this.isInputEnabled()) return;
			lastMousePoint.x = event.getX();
			lastMousePoint.y = event.getY();			
			if (RemoteViewer.this.canvas.isPointInside(lastMousePoint)) {
				RemoteViewer.this.controller.sendPointerEvent(event.getID(), lastMousePoint.x, lastMousePoint.y, 
					event.getModifiers(), wheel_delta, onlyMove);
			}						
		}

		public final void mousePressed(final MouseEvent event) {
			// Pressing the canvas takes focus first, so following key events reach this listener.
			if (false == RemoteViewer.this.canvas.hasFocus()) {
				RemoteViewer.this.canvas.requestFocusInWindow();
			}
			sendMouse(event, 0, false);	
		}

		public final void mouseReleased(final MouseEvent event) {
			sendMouse(event, 0, false);
		}

		private void handleMouseMove(MouseEvent event) {
			// with Ctrl held, scroll the view towards the mouse position
			if (true == event.isControlDown()) {								 	
				scrollRect.x = event.getX() - SCROLL_MARGIN;
				scrollRect.y = event.getY() - SCROLL_MARGIN;
				RemoteViewer.this.canvas.scrollRectToVisible(scrollRect);
			} 
			if (true == RemoteViewer.this.isInputEnabled()) {
				sendMouse(event, 0, true);
			}
		}

		public final void mouseMoved(final MouseEvent event) {
			handleMouseMove(event);
		}

		public final void mouseDragged(final MouseEvent event) {
			handleMouseMove(event);
		}

		public final void mouseWheelMoved(final MouseWheelEvent event) {
			// The wheel rotation count is passed as the wheel delta; button events pass 0.
			sendMouse(event, event.getWheelRotation(), false);
		}		

		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}

		public void checkFrame(int uidFrame, boolean selected) {
			// Frame 1 is accepted without action; every other frame id only logs a warning.
			switch (uidFrame) {
			case 1: break;
			default:
				AppletLog.warn("Invalid frame UID: " + uidFrame);	
				break;
			}
		}		
		
		public void onItemToggled(long uid, boolean selected) {
			// Sends command 4 with the item id and its new selection, then returns focus to the
			// canvas so keys keep going to the remote side.
			RemoteViewer.this.controller.sendCommand(4, uid, selected);
			RemoteViewer.this.canvas.requestFocusInWindow();
		}
		
		public void actionPerformed(ActionEvent event) {
			final String cmd = event.getActionCommand();
			if (DISCONNECT_COMMAND.equals(cmd)) { 	
				disconnect();
			} else if (QUALITY_COMMAND.equals(cmd)) { 
				final int targetMode;
				// Mode 1 switches to 0 and any other mode switches to 1; for example mode 0
				// becomes 1. The speed is reset to 0 in setFrameMode.
				if (1 == RemoteViewer.this.options.getMode()) {
					targetMode = 0;
				} else {
					targetMode = 1;
				}
				setFrameMode(targetMode, 0);
			} else if (CLIPBOARD_COMMAND.equals(cmd)) {
				toggleClipboard();
			} else if (SCALE_COMMAND.equals(cmd)) { 
				applyScale(!RemoteViewer.this.options.isPaintFit());
			} else if (!DEBUG_COMMAND.equals(cmd)) {
				AppletLog.error("Unknown cmd: " + cmd);					
			}			
			if (null != RemoteViewer.this.canvas) RemoteViewer.this.canvas.requestFocusInWindow();
		}
		
		protected final void disconnect() {
			InputCallbacks current;
			synchronized (stateLock) { 
				// The lock here and inside setMode is the same reentrant monitor. From state 4 or
				// 5 setMode throws and no command is sent; from state 3 it returns and the
				// disconnect command is sent again.
				RemoteViewer.this.setMode(3);	
				current = RemoteViewer.this.controller;
			}	
			if (null != current) current.sendCommand(1, 0L, true);
		}
		
		protected final void markDirty() {
			// Sets options.paused so the changed quality settings are marked in the shared
			// preferences.
			RemoteViewer.this.options.paused = true;				
		}
		
		protected final void toggleClipboard() {
			boolean used = false; 
			// The system clipboard is tried first only with input enabled; the dialog is created
			// lazily and reused until it reports being closed.
			if (true == RemoteViewer.this.isInputEnabled()) {	
				used = RemoteViewer.this.pasteFromClipboard();
			}
			if (false == used) {				
				if (null == RemoteViewer.this.clipboard) {					
					RemoteViewer.this.clipboard = RemoteViewer.this.createClipboardHandler();
				}
				if (null != RemoteViewer.this.clipboard) {
					RemoteViewer.this.clipboard.setEditable(RemoteViewer.this.isInputEnabled());
					RemoteViewer.this.clipboard.setVisible(true);									
				} else {
					AppletLog.debug("Not use clipboard");														
				}
			}		
		}
		
		protected final void setFrameMode(int flags, int scale) {
			// Mode and speed are written to the shared preferences, then the quality button is
			// relabelled through refreshControls.
			RemoteViewer.this.options.setMode(flags);
			RemoteViewer.this.options.setSpeed(scale);
			markDirty();
			RemoteViewer.this.refreshControls();					
		}
		
		public final void onSend(String text) {
			RemoteViewer.this.sendClipboard(text);
		}
		
		public void onActiveChanged(boolean opened) {
			if (false == opened) {
					// Dropping the reference on close makes the next toggle create a new dialog
					// through createClipboardHandler.
					RemoteViewer.this.clipboard = null;
			} else {				
				// On opening, the dialog shows the last text that could not go to the system
				// clipboard; this expects the dialog reference to be set already.
				RemoteViewer.this.clipboard.setText(RemoteViewer.this.pendingClipboard);
			}
		}
	}		
	
}
