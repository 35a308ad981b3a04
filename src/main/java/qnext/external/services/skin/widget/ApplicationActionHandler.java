package qnext.external.services.skin.widget;

import com.qnext.skin.ApplicationCallback;

import java.util.Collection;

/**
 * Use this class to handle the "application" action type.
 * <p>
 * This class can be used to better structure the application code or to compartmentalize multiple application in the same
 * skin file.
 * <p>
 * Subclasses must implement the two abstract methods listed below.
 * <ul>
 * <li>handleTokens: passed a list of parsed tokens that has been stripped of the action type identifier and the application
 * identifier.</li>
 * <li>getApplicationId: return a unique identifier for the created action. The application identifier should correspond
 * to the application identifier that is used in the skin file.</li>
 * </ul>
 * </p>
 *
 * <p>Example application instance in skin file.<ul>
 * <p>&lt;instance name="pnlAppWindow" uid="panel.Application" width="100%" height="100%" layout="border" opaque="true"></p>
 *
 * <p>&lt;event action="application, helloworld, mypanel">
 * <li>instance panel "modal.application.helloworld.mypanel" uid="panel.Application" width="100%" height="100%" layout="border"></li>
 * <li>    action name="close" value="exit"</li>
 * </event></p>
 *
 * <p>&lt;event action="application, helloworld, apppanel, button1">
 * <li>action name="close" value="exit"</li>
 * </event></p>
 *
 * <p>&lt;/instance></p>
 *
 */
public abstract class ApplicationActionHandler implements ApplicationCallback
{
	protected ApplicationContext handler;
	protected javax.swing.JComponent container;

	private static final boolean debug = false;

	private static final int OFFSET = 3;

	/**
	 * Number of leading arguments (action type and application identifier) before the tokens
	 */
	private static final int MIN_ARGS = 2;

	public static final String APPLICATION_TYPE = "application";

	public void parseAction(com.qnext.skin.InstanceQuery component, final String args[], int argCount)
	{
		if (!isApplicationCommand(args))
		{
			// ignore since this isn't an application command
			return;
		}
		// must pass at least 1 token
		final int tokenCount = argCount - OFFSET + 1;
		if ((argCount < MIN_ARGS + 1) || (tokenCount < 1))
		{
			return;
		}
		if (tokenCount > 0)
		{
			final Collection tokens = new java.util.Vector(tokenCount);
			for (int j = 0; j < tokenCount; j++)
			{
				tokens.add(args[j + OFFSET - 1]);
			}
			// Tokens are handled only for components inside this handler's container, so several
			// applications can share one skin without acting on each other's events; container
			// must be set first.
			if (!container.isAncestorOf(component.getBaseComponent()))
			{
				return;
			}
			handleTokens(component, tokens);
		}
	}

	protected abstract void handleTokens(com.qnext.skin.InstanceQuery component, Collection tokens);

	protected boolean isApplicationCommand(final String args[])
	{
		// At least three arguments are needed: the type, the application id and one token.
		if ((args != null) && (args.length >= MIN_ARGS + 1))
		{
			if (APPLICATION_TYPE.equals(args[0]) && getApplicationId().equals(args[1]))
			{
				return true;
			}
		}
		return false;
	}

	protected abstract String getApplicationId();

	public void setContext(final ApplicationContext h)
	{
		handler = h;
	}

	public ApplicationContext getContext()
	{
		return handler;
	}

	protected void setContainer(javax.swing.JComponent container)
	{
		this.container = container;
	}

	protected void dumpTokens(com.qnext.skin.InstanceQuery component, Collection args)
	{
		int i = 0;
		for (String token : (Collection<String>)args)
		{
			System.err.println(this.toString() + "token[" + i + "]=" + token);
			i++;
		}
	}
}
