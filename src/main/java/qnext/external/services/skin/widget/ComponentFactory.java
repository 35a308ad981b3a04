package qnext.external.services.skin.widget;

/**
 * Marker for the ComponentFactory that SkinContext and ApplicationActionHandler name; no member is used.
 */
public interface ComponentFactory
{
}
