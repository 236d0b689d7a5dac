package com.adobe.ttpixel.extension.bonjour;

/**
 * StopBrowse command
 * 
 */
public class BonjourCommandStopBrowse extends BonjourCommand {
	private String _type;
	private String _domain;

	/**
	 * Constructor with service type.
	 * 
	 * @param type
	 *            The service type.
	 */
	public BonjourCommandStopBrowse(String type) {
		_type = type;
		_domain = LOCAL_DOMAIN;
	}

	/**
	 * Constructor with service type and domain.
	 * 
	 * @param type
	 *            The service type.
	 * @param domain
	 *            the type domain.
	 */
	public BonjourCommandStopBrowse(String type, String domain) {
		_type = type;
		_domain = domain != null ? domain : LOCAL_DOMAIN;
	}

	@Override
	ResultCode execute(BonjourThread bonjourThread) throws Exception {
		ResultCode resultCode;

		try {
			// The type and domain must match those given to StartBrowse for the listener to be
			// removed.
			bonjourThread.getDNS().removeServiceListener(
					fullyQualifiedServiceType(_type, _domain), bonjourThread);

			resultCode = ResultCode.OK;
		} catch (Exception ex) {
			resultCode = ResultCode.ERROR_STOP_BROWSING;
		}

		return resultCode;
	}
}
