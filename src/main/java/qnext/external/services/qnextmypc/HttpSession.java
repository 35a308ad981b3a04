/*
 * Session whose timeout is read once at class load from MyPCLog under HttpSessionTimeOut, with 240
 * as the fallback argument, and which passes expiry to its owner callback.
 */
package qnext.external.services.qnextmypc;

public class HttpSession extends Session {

	/**
	 * Таймаут HTTP сессии в секундах
	 */
	public static final int httpSessionTimeout;

	private final MyPCCallback owner;

	static {
		httpSessionTimeout = MyPCLog.getInstance().getInt("HttpSessionTimeOut", 240);
	}

	public HttpSession(int uid, MyPCCallback owner) {
		super(uid, httpSessionTimeout);
		this.owner = owner;
	}

	public void expire() {
		owner.sessionExpired();
	}
}
