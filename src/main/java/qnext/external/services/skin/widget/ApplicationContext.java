package qnext.external.services.skin.widget;

/**
 * Marker for the ApplicationContext that SkinContext and ApplicationActionHandler name; no member is used.
 */
public interface ApplicationContext
{
}
