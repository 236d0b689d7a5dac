package com.adobe.ttpixel.extension.bonjour;

import java.io.IOException;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * PublishService command
 * 
 */
public class BonjourCommandPublishService extends BonjourCommand {
	private String _type;
	private String _name;
	private int _port;
	private String _domain;
	private Map<String, ?> _properties;
	/**
	 * Set by execute. postExecute reads it only when the result is OK, so it is non-null there.
	 */
	private ServiceInfo _serviceInfo;

	/**
	 * Constructor for local services not using text properties.
	 * 
	 * @param name
	 *            the service name.
	 * @param type
	 *            the service type.
	 * @param port
	 *            the service port.
	 */
	public BonjourCommandPublishService(String name, String type, int port) {
		_type = type;
		_name = name;
		_port = port;
		_domain = LOCAL_DOMAIN;
		_properties = null;
		_serviceInfo = null;
	}

	/**
	 * Constructor for services not using text properties.
	 * 
	 * @param name
	 *            the service name.
	 * @param type
	 *            the service type.
	 * @param port
	 *            the service port.
	 * @param domain
	 *            the service domain.
	 */
	public BonjourCommandPublishService(String name, String type, int port,
			String domain) {
		_type = type;
		_name = name;
		_port = port;
		// A null domain falls back to "local.".
		_domain = domain != null ? domain : LOCAL_DOMAIN;
		_properties = null;
		_serviceInfo = null;
	}

	/**
	 * Constructor for services using text properties for local services.
	 * 
	 * @param name
	 *            the service name.
	 * @param type
	 *            the service type.
	 * @param port
	 *            the service port.
	 * @param properties
	 *            text properties.
	 */
	public BonjourCommandPublishService(String name, String type, int port,
			Map<String, ?> properties) {
		_type = type;
		_name = name;
		_port = port;
		_domain = LOCAL_DOMAIN;
		_properties = properties;
		_serviceInfo = null;
	}

	/**
	 * Constructor for services using text properties.
	 * 
	 * @param name
	 *            the service name.
	 * @param type
	 *            the service type.
	 * @param port
	 *            the service port.
	 * @param domain
	 *            the service domain.
	 * @param properties
	 *            text properties.
	 */
	public BonjourCommandPublishService(String name, String type, int port,
			String domain, Map<String, ?> properties) {
		_type = type;
		_name = name;
		_port = port;
		_domain = domain != null ? domain : LOCAL_DOMAIN;
		_properties = properties;
		_serviceInfo = null;
	}

	@Override
	ResultCode execute(BonjourThread bonjourThread) {
		ResultCode resultCode;

		try {
			/*
			 * Create the service.
			 */
			_serviceInfo = ServiceInfo.create(
					fullyQualifiedServiceType(_type, _domain), _name, _port, 0,
					0, _properties);

			/*
			 * Register the created service.
			 */
			bonjourThread.getDNS().registerService(_serviceInfo);

			resultCode = ResultCode.OK;
		} catch (IOException ex) {
			resultCode = ResultCode.ERROR_PUBLISHING_SERVICE;
		}

		return resultCode;
	}

	@Override
	void postExecute(BonjourThread bonjourThread) {
		/*
		 * Add a reference in the "published services" hash map and notify the
		 * application.
		 */
		if (getResultCode() == ResultCode.OK) {
			String qualifiedName = fullyQualifiedName(_serviceInfo);

			bonjourThread.getPublishedServices().put(qualifiedName,
					_serviceInfo);

			bonjourThread.getExtensionContext().onServicePublished(
					qualifiedName);
		}
	}
}
