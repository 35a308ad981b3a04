/*
 * Hides DialogHandleImpl behind DialogHandle; each call returns a new handle.
 */
package qnext.external.services.qnextmypc.dialog;

import qnext.services.api.SkinAPI;

public final class DialogHandleFactory
{
    public final static DialogHandle create(SkinAPI skinApi)
    {
        return new DialogHandleImpl(skinApi);
    }
}
