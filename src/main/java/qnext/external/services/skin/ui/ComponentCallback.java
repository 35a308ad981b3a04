package qnext.external.services.skin.ui;

/**
 * Marker for the callback that SkinContext extends; no member is used.
 */
public interface ComponentCallback
{
}
