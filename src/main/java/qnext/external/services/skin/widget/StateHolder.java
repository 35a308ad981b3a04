package qnext.external.services.skin.widget;

/**
 * Marker for the StateHolder that SkinContext and ApplicationActionHandler name; no member is used.
 */
public interface StateHolder
{
}
