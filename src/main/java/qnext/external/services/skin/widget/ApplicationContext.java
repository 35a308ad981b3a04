package qnext.external.services.skin.widget;

/**
 * Marker for the ApplicationContext that ApplicationActionHandler names; no member is used.
 */
public interface ApplicationContext
{
}
