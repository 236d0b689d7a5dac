package com.adobe.ttpixel.extension.bonjour;

/**
 * StartBrowse Command
 * 
 */
public class BonjourCommandStartBrowse extends BonjourCommand {
	private String _type;
	private String _domain;

	/**
	 * Constructor with service type, defaults to local domain.
	 * 
	 * @param type
	 *            the service to look for.
	 */
	public BonjourCommandStartBrowse(String type) {
		_type = type;
		_domain = LOCAL_DOMAIN;
	}

	/**
	 * Constructor with service type and domain.
	 * 
	 * @param type
	 *            the service type.
	 * @param domain
	 *            the type domain.
	 */
	public BonjourCommandStartBrowse(String type, String domain) {
		_type = type;
		_domain = domain != null ? domain : LOCAL_DOMAIN;
	}

	@Override
	ResultCode execute(BonjourThread bonjourThread) throws Exception {
		ResultCode resultCode;

		/*
		 * Start the discovery: add the bonjour thread as service listener to
		 * the DNS object, specifying the type to look for.
		 */
		try {
			bonjourThread.getDNS().addServiceListener(
					fullyQualifiedServiceType(_type, _domain), bonjourThread);
			resultCode = ResultCode.OK;
		}

		catch (Exception ex) {
			// Any failure becomes ERROR_START_BROWSING instead of propagating to the thread loop.
			resultCode = ResultCode.ERROR_START_BROWSING;
		}

		return resultCode;
	}
}
