/*
 * Tracks one session by uid: it records its creation time when built, holds a timeout in seconds,
 * and can move once from unauthorized to authorized. Expiry is not stored but worked out from the
 * wall clock on each call, and HttpSession reuses all of this with its own timeout.
 */
package qnext.external.services.qnextmypc;

/**
 * Управляет RS сессией.
 */
public class Session {

	/**
	 * Таймаут RS сессии в секундах
	 */
	public static final int redirectSessionTimeout;
	
	static {
		redirectSessionTimeout = MyPCLog.getInstance().getInt("RedirectSessionTimeOut", 240);
	}
	
	/**
	 * Идентификатор сессии
	 */
	protected final int uid;
	/**
	 * Время создания сессии в миллисекундах, полученное как System.currentTimeMillis()
	 */
	protected final long time;
	/**
	 * Таймаут сессиии в секундах
	 */
	protected final long timeout;
	/**
	 * Авторизована ли сессия
	 */
	protected volatile boolean authorized;

	private Session(int uid, long time, long timeout, boolean authorized) {
		this.uid = uid;
		this.time = time;
		this.timeout = timeout;
		this.authorized = authorized;
	}

	/**
	 * New sessions start unauthorized and are timed from the current wall-clock millisecond.
	 */
	public Session(final int uid, final long timeout) {
		this(uid, System.currentTimeMillis(), timeout, false);
	}

	public final int getUid() {
		return this.uid;
	}

	public final boolean isAuthorized() {
		return authorized;
	}

	/**
	 * Authorization is one-way here: a second call throws IllegalStateException, and nothing in
	 * this class clears the flag again.
	 */
	public void authorize() throws IllegalStateException {

		if (true == isAuthorized()) {

			throw new IllegalStateException("Session is already autorized " + this);
		}

		this.authorized = true;
	}

	public final boolean isExpired() {

		// Whole seconds since creation, cut down by integer division; with a 240 s timeout, 240.9
		// s elapsed gives 240 and is not yet expired, while 241 s is.
		long elapsed = (System.currentTimeMillis() - time) / 1000;

		return (elapsed > timeout);
	}

	@Override
	public String toString() {

		StringBuilder s = new StringBuilder();

		s.append("uid").append('=').append(uid).append("; ");
		s.append("time").append('=').append(time).append("; ");
		s.append("timeout").append('=').append(timeout).append("; ");
		s.append("aut").append('=').append(authorized).append("; ");
		s.append("expired").append('=').append(isExpired());

		return s.toString();
	}
}
