package com.adobe.ttpixel.extension.bonjour;

import javax.jmdns.ServiceInfo;

/**
 * Command to perform unpublication of a service.
 */
public class BonjourCommandUnpublishService extends BonjourCommand {
	private String _qualifiedName;

	/**
	 * Constructor for Unpublishing a service: needs the service fullyQualified
	 * name (i.e. name+type+domain)
	 * 
	 * @param qualifiedName
	 *            The fullyQualified name associated to the service.
	 */
	public BonjourCommandUnpublishService(String qualifiedName) {
		_qualifiedName = qualifiedName;
	}

	@Override
	ResultCode execute(BonjourThread bonjourThread) throws Exception {
		ResultCode resultCode;
		// The lookup is by exact qualified name. Unknown names yield SERVICE_NOT_FOUND without
		// touching DNS.
		ServiceInfo serviceInfo = bonjourThread.getPublishedServices().get(
				_qualifiedName);

		if (serviceInfo == null) {
			resultCode = ResultCode.SERVICE_NOT_FOUND;
		} else {
			bonjourThread.getDNS().unregisterService(serviceInfo);
			resultCode = ResultCode.OK;
		}

		return resultCode;
	}

	@Override
	void postExecute(BonjourThread bonjourThread) {
		/*
		 * if result is ok remove the reference in the publishedServices hash
		 * map.
		 */
		if (getResultCode() == ResultCode.OK) {
			// The map entry is removed only after a successful unregister.
			bonjourThread.getPublishedServices().remove(_qualifiedName);

			bonjourThread.getExtensionContext().onServiceUnpublished(
					_qualifiedName);
		}
	}
}
