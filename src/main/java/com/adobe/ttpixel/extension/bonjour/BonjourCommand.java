package com.adobe.ttpixel.extension.bonjour;

import javax.jmdns.ServiceInfo;

/**
 * Base class representing a generic command to be executed by the Bonjour
 * thread.
 * 
 */
public class BonjourCommand {
	/**
	 * Values 0, -1001 to -1007 and -9001/-9999 are exposed through getId. Zero is the only success
	 * value.
	 */
	public enum ResultCode {
		OK(0),

		UNDEFINED(-1001),
		ERROR_PUBLISHING_SERVICE(-1002),
		ERROR_UNPUBLISHING_SERVICE(-1003),
		SERVICE_NOT_FOUND(-1004),
		ERROR_START_BROWSING(-1005),
		ERROR_STOP_BROWSING(-1006),
		SERVICE_ALREADY_PUBLISHED(-1007),

		INTERRUPTED(-9001),
		UNHANDLED_EXCEPTION(-9999);

		private int _id;

		ResultCode(int id) {
			_id = id;
		}

		public int getId() {
			return _id;
		}
	}

	public final static String LOCAL_DOMAIN = "local.";

	/**
	 * Stays UNDEFINED until the thread sets the outcome after execute.
	 */
	private ResultCode _resultCode = ResultCode.UNDEFINED;

	/**
	 * Example: name "a", type "_x._tcp." and domain "local." give "a._x._tcp.local.". The type
	 * must end with a dot, because nothing is inserted before the domain.
	 */
	public static String fullyQualifiedName(String name, String type,
			String domain) {
		return name.concat(".").concat(fullyQualifiedServiceType(type, domain));
	}

	public static String fullyQualifiedName(ServiceInfo serviceInfo) {
		return serviceInfo.getQualifiedName();
	}

	public static String fullyQualifiedServiceType(String type, String domain) {
		return type.concat(domain);
	}

	/**
	 * Executes a concrete command. Implemented by specific commands.
	 * 
	 * @param bonjourThread
	 *            The bonjour thread calling the method.
	 * @return the result of the command.
	 * @throws Exception
	 */
	ResultCode execute(BonjourThread bonjourThread) throws Exception {
		return ResultCode.OK;
	}

	/**
	 * Synchronized because the result is written by the Bonjour thread and may be read from
	 * another thread.
	 */
	public synchronized ResultCode getResultCode() {
		return _resultCode;
	}

	/**
	 * Performs actions after a concrete comand has been processed by the
	 * BonjourThread.
	 * 
	 * @param bonjourThread
	 *            The bonjour thread calling the method.
	 */
	void postExecute(BonjourThread bonjourThread) {
		// Default- do nothing.
	}

	synchronized void setResultCode(ResultCode resultCode) {
		_resultCode = resultCode;
	}
}
