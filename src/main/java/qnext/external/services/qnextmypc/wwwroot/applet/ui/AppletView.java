package qnext.external.services.qnextmypc.wwwroot.applet.ui;

import java.awt.Component;

import qnext.external.services.qnextmypc.wwwroot.applet.AppletException;
import qnext.external.services.qnextmypc.wwwroot.applet.InputListener;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;

/**
 Applet view interface
*/
public interface AppletView extends Painter
{
	/** Idle state */
	public final static int STATE_IDLE = 0;

	/** Connecting to remote station and initializing driver */
	public final static int STATE_CONNECTING = 1;

	/** Ready s state */
	public final static int STATE_READY = 2;

	/** Running */
	public final static int STATE_RUNNING = 3;

	/** Running in paused mode */
	public final static int STATE_PAUSED = 4;

	/** Session is closed */
	public final static int STATE_CLOSED = 5;


	/* -------------------------------------------------------------- */


	/**
	 Attach the view to window manager after it is initialized
	 @throws AppletException on underlying component failure
	*/
	public void attach(InputCallbacks callbacks, InputListener listener) throws AppletException;


	/**
	 Release the view: it is closed and its resources are disposed
	*/
	public void release();


	/**
	 Get attached view model, if any
	 @return Attached view model
	*/
	public ImageQualityPrefs getModel();



	/**
	 Return actual UI component, if any
	 @return UI graphic component in case of Swing components
	*/
	public Component getView();



	/**
	 Move the view to the error state and show the error
	 @param errorCode Error code to show
	*/
	public void setErrorState(int errorCode);


   /**
	* Set pre defined mode
	*/
	public void setMode(int mode);
}
