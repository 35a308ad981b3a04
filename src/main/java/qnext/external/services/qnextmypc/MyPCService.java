/*
 * Lazily created singleton that gives AbstractService this service's fixed identity strings:
 * service id, service name and root name share one value, display name and title share another,
 * and the version number is reported as 0.
 */
package qnext.external.services.qnextmypc;

import qnext.external.services.base.AbstractService;

public class MyPCService extends AbstractService {

	// Наименование характерыфые для сервиса

	public static final String soundLogoffEvent = "mypc.sound.logoff";
	public static final String soundLogonEvent = "mypc.sound.logon";

	private static MyPCService instance;

	private MyPCService() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the private constructor
	 * keeps other code from making more.
	 */
	public synchronized static MyPCService getInstance() {

		if (null == instance) {

			instance = new MyPCService();
		}

		return instance;
	}

	@Override
	public String getServiceName() {
		return "qnextmypc";
	}

	@Override
	public String getServiceId() {
		return "qnextmypc";
	}

	@Override
	public String getHttpName() {
		return "PLHTTPMYPC";
	}

	@Override
	public String getDisplayName() {
		return "MyPC";
	}

	@Override
	public String getRootName() {
		// Должение соответвавть getServiceName
		return "qnextmypc";
	}

	@Override
	public String getTitle() {
		return "MyPC";
	}

	@Override
	protected int getVersionNumber() {
		return 0;
	}
}
