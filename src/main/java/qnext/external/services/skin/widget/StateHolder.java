package qnext.external.services.skin.widget;

/**
 * Marker for the StateHolder that SkinContext names; no member is used.
 */
public interface StateHolder
{
}
