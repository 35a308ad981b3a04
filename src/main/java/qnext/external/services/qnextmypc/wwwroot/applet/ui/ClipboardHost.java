package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import javax.swing.AbstractButton;

import qnext.external.services.qnextmypc.wwwroot.applet.UiResources;

/**
 Clipboard parent interface.
*/


public interface ClipboardHost
{
	/** Get applet base */
	public UiResources getApplet();

	/** Create button for specified type */
	public AbstractButton getButton(boolean scaleIcon);
}
