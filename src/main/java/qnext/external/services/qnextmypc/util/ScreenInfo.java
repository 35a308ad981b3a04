/*
 * Reports the default toolkit's color depth in bits per pixel, or logs and returns 0 if that query
 * throws anything.
 */
package qnext.external.services.qnextmypc.util;

import java.awt.Toolkit;

import qnext.external.services.qnextmypc.MyPCLog;

public final class ScreenInfo {

	public static int getPixelSize() {

		int pixelSize = 0;

		try {
			
			pixelSize = Toolkit.getDefaultToolkit().getColorModel().getPixelSize();

		} catch (Throwable thr) {

			MyPCLog.getInstance().logException("SrvIO", thr);
		}

		return pixelSize;
	}
}
