package qnext.external.services.skin.widget;

/**
 * Marker for the ComponentFactory that SkinContext names; no member is used.
 */
public interface ComponentFactory
{
}
