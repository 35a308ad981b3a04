package qnext.external.services.skin.widget;

import java.awt.Component;

import com.qnext.skin.SkinFrame;

import qnext.services.api.SkinAPI;

/**
 * Owner of skin components that a ComponentList finds by uid.
 */
public interface ComponentHost
{
	public SkinAPI getSkinApi();

	public SkinFrame getSkinFrame();

	/**
	 * The lookup a ComponentList uses to find a component by its uid.
	 */
	public Component findComponent(String uid);
}
