/*
 * Runs a JmDNS instance on its own thread and executes queued Bonjour commands one at a time, so
 * command work never runs concurrently. Other threads enqueue through getCommandQueue, and each
 * command gets its result stored and then its postExecute called. The same object is the JmDNS
 * service listener, filling the discovered map and forwarding events to the extension context. An
 * interrupt, from outside or from JmDNS after an unrecoverable IO error, ends the loop, sets an
 * exit code and tears down JmDNS and the multicast lock.
 */
package com.adobe.ttpixel.extension.bonjour;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.json.JSONObject;

/**
 * Thread implementing the JmDNS listener interfaces, runs the DNS service used
 * by the extension.
 * 
 */
public class BonjourThread extends Thread implements ServiceListener,
		JmDNS.Delegate {
	/*
	 * Enums
	 */
	public enum ExitCode {
		/**
		 * Zero means success; failures are negative, with codes from -9001 down marking
		 * interruption or unexpected exceptions.
		 */
		OK(0),

		NOT_STARTED(-1001),
		NO_WIFI_MANAGER(-1002),
		UNRECOVERABLE_IO_ERROR(-1003),

		INTERRUPTED(-9001),
		INTERRUPTED_ERROR(-9002),
		UNHANDLED_EXCEPTION(-9999);

		private int _id;

		ExitCode(int id) {
			_id = id;
		}

		public int getId() {
			return _id;
		}
	}

	public enum ThreadState {
		CREATED(0), STARTED(1), FINISHING(2), STOPPED(3);

		private int _id;

		ThreadState(int id) {
			this._id = id;
		}

		public int getId() {
			return _id;
		}

		@Override
		public String toString() {
			switch (this) {
			case CREATED:
				return "created";
			case FINISHING:
				return "finishing";
			case STARTED:
				return "started";
			case STOPPED:
				return "stopped";
			default:
				return null;
			}
		}
	}

	/*
	 * Type for local exceptions.
	 */
	public class BonjourThreadException extends Exception {
		private static final long serialVersionUID = -6003042696354577360L;
		/**
		 * Carries the exit code that run stores when this exception ends setup, as NO_WIFI_MANAGER
		 * does.
		 */
		private ExitCode _exitCode;

		public BonjourThreadException(ExitCode exitCode) {
			_exitCode = exitCode;
		}

		public BonjourThreadException(String message, ExitCode exitCode) {
			super(message);
			_exitCode = exitCode;
		}

		public ExitCode getExitCode() {
			return _exitCode;
		}
	}

	private static final String TAG_MCLOCK = "PSTouchMulticastLock";

	/**
	 * Capacity of the command queue: with 16 commands waiting, put blocks the caller, offer
	 * returns false and add throws.
	 */
	private final static int MAX_COMMANDS = 16;

	private Activity _activity;
	// Command queue.
	private ArrayBlockingQueue<BonjourCommand> _commandQueue;
	// Services published and discovered dictionaries.
	private ConcurrentHashMap<String, ServiceInfo> _discoveredServices;
	// Exit code.
	private ExitCode _exitCode;
	// DNS multicast server.
	private JmDNS _jmdns;
	// Recoverable IO errors handling.
	private boolean _jmdnsInterrupt;
	/**
	 * Keyed by qualified name and filled and emptied by publish and unpublish commands; discovery
	 * also uses it to skip this device's own services.
	 */
	private ConcurrentHashMap<String, ServiceInfo> _publishedServices;
	/**
	 * Counts calls to interrupt and is never reset, so the request outlives the standard flag
	 * being cleared when take throws.
	 */
	private int _interruptSentinel;
	private TTPixelExtensionContextBonjour _extensionContext;

	private ThreadState _threadState;

	public BonjourThread(TTPixelExtensionContextBonjour extensionContext) {
		_extensionContext = extensionContext;
		_activity = extensionContext.getActivity();

		_exitCode = ExitCode.NOT_STARTED;
		_commandQueue = new ArrayBlockingQueue<BonjourCommand>(MAX_COMMANDS);

		_jmdns = null;
		_jmdnsInterrupt = false;

		_threadState = ThreadState.CREATED;

		_publishedServices = new ConcurrentHashMap<String, ServiceInfo>();
		_discoveredServices = new ConcurrentHashMap<String, ServiceInfo>();
		_interruptSentinel = 0;
	}

	/*
	 * Returns service information as json.
	 */
	private static String createJsonServiceInfo(ServiceInfo serviceInfo) {
		// Starts the object so that a null service, or one without data, yields just {}.
		String jsonServiceInfo = "{";

		if ((serviceInfo != null) && serviceInfo.hasData()) {
			String domain = serviceInfo.getDomain();

			if (domain != null) {
				domain = domain.concat(".");
			}

			String type = null;
			String application = serviceInfo.getApplication();
			String protocol = serviceInfo.getProtocol();

			if ((application != null) && (protocol != null)) {
				// For application "http" and protocol "tcp" the type becomes "_http._tcp."; if
				// either part is missing the type is json null.
				type = "_".concat(application).concat("._").concat(protocol)
						.concat(".");
			}

			/*
			 * Create json object from the retrieved service information.
			 */
			Enumeration<String> names = serviceInfo.getPropertyNames();
			String txt;

			if (names == null) {
				txt = "null";
			}

			else {
				txt = "{";

				int count = 0;

				while (names.hasMoreElements()) {
					String name = names.nextElement();

					if (name != null) {
						String value = serviceInfo.getPropertyString(name);

						// The count rises only for non-null names, so no comma precedes the first
						// pair; two properties give {"a":"1","b":"2"}.
						if (count++ > 0) {
							txt = txt.concat(",");
						}

						txt = txt.concat(jsonValue(name)).concat(":")
								.concat(jsonValue(value));
					}
				}

				txt = txt.concat("}");
			}

			// Port is written as a bare number and txt as already built json, while every other
			// field goes through jsonValue, so nulls appear as json null.
			jsonServiceInfo = jsonServiceInfo
					+ "\"qualifiedName\":".concat(jsonValue(BonjourCommand
							.fullyQualifiedName(serviceInfo)))
					+ ",\"name\":".concat(jsonValue(serviceInfo.getName()))
					+ ",\"type\":".concat(jsonValue(type))
					+ ",\"domain\":".concat(jsonValue(domain))
					+ ",\"hostName\":".concat(jsonValue(serviceInfo
							.getServer()))
					+ ",\"addresses\":".concat(jsonValue(serviceInfo
							.getHostAddresses()))
					+ ",\"port\":".concat(Integer.toString(serviceInfo
							.getPort()))
					+ ",\"txt\":".concat(txt);
		}

		return jsonServiceInfo.concat("}");
	}

	private static String jsonValue(String value) {
		// Backslashes, quotes and control characters are escaped so the value stays a valid json
		// string.
		return (value == null) ? "null" : JSONObject.quote(value);
	}

	/**
	 * Builds a json array of quoted strings, so {"a","b"} becomes ["a","b"], an empty array gives
	 * [] and a null array gives null.
	 */
	private static String jsonValue(String[] value) {
		String jsonValue;

		if (value == null) {
			jsonValue = "null";
		}

		else {
			jsonValue = "[";

			for (int i = 0; i < value.length; i++) {
				if (i > 0) {
					jsonValue = jsonValue.concat(",");
				}

				jsonValue = jsonValue.concat(jsonValue(value[i]));
			}

			jsonValue = jsonValue.concat("]");
		}

		return jsonValue;
	}

	/**
	 * The context is notified while the lock is held, so a callback reading getThreadState sees
	 * the new value.
	 */
	private synchronized void setThreadState(ThreadState state) {
		_threadState = state;
		_extensionContext.onThreadStateChanged(this);
	}

	/*
	 * Interface JmDNS.Delegate
	 */
	@Override
	public void cannotRecoverFromIOError(JmDNS dns,
			Collection<ServiceInfo> services) {
		// The flag is set before interrupting so that run reports INTERRUPTED_ERROR rather than
		// INTERRUPTED.
		_jmdnsInterrupt = true;
		this.interrupt();
	}

	public ArrayBlockingQueue<BonjourCommand> getCommandQueue() {
		return _commandQueue;
	}

	JmDNS getDNS() {
		return _jmdns;
	}

	public ConcurrentHashMap<String, ServiceInfo> getDiscoveredServices() {
		return _discoveredServices;
	}

	public synchronized ExitCode getExitCode() {
		return _exitCode;
	}

	public TTPixelExtensionContextBonjour getExtensionContext() {
		return _extensionContext;
	}

	public ConcurrentHashMap<String, ServiceInfo> getPublishedServices() {
		return _publishedServices;
	}

	public synchronized ThreadState getThreadState() {
		return _threadState;
	}

	@Override
	public void interrupt() {
		_interruptSentinel++;
		super.interrupt();
	}

	@Override
	public boolean isInterrupted() {
		// True once interrupt has been called on this object, even if the thread's own flag has
		// since been cleared.
		return (_interruptSentinel > 0) ||
				super.isInterrupted();
	}

	@Override
	public void run() {
		// STARTED is reported before setup, so even a failed setup reports STARTED, FINISHING and
		// STOPPED in that order.
		setThreadState(ThreadState.STARTED);

		WifiManager.MulticastLock multicastLock = null;

		try {
			try {
				/*
				 * Setup: build DNS, request multicast lock and register a
				 * delegate to listen to IO error events.
				 */
				WifiManager wifi = (WifiManager) _activity
						.getSystemService(Context.WIFI_SERVICE);

				if (wifi != null) {
					multicastLock = wifi.createMulticastLock(TAG_MCLOCK);
				}

				else {
					throw new BonjourThreadException(ExitCode.NO_WIFI_MANAGER);
				}

				/*
				 * Acquire multicast lock.
				 */
				multicastLock.acquire();

				// The multicast lock is acquired first so multicast packets reach the device, and
				// the delegate routes unrecoverable IO errors to cannotRecoverFromIOError.
				_jmdns = JmDNS.create();
				_jmdns.setDelegate(this);

				/*
				 * Loop infinitely on taking commands.
				 */
				while (true) {
					/*
					 * Check interrupt flag.
					 */
					if (isInterrupted()) {
						// Checked before each blocking take, so an interrupt that arrived while a
						// command ran still ends the loop.
						throw new InterruptedException();
					}

					BonjourCommand command = _commandQueue.take();
					BonjourCommand.ResultCode resultCode = BonjourCommand.ResultCode.UNDEFINED;

					try {
						try {
							resultCode = command.execute(this);
						}

						/*
						 * UIE catch.
						 */
						catch (InterruptedException ex) {
							// The interrupted command still gets its INTERRUPTED result through
							// the finally block before the exception leaves the loop.
							resultCode = BonjourCommand.ResultCode.INTERRUPTED;
							throw (ex);
						} catch (Exception ex) {
							// Any other failure is recorded as UNHANDLED_EXCEPTION and the loop
							// goes on with the next command.
							resultCode = BonjourCommand.ResultCode.UNHANDLED_EXCEPTION;
						}
					}

					/*
					 * Set the result and notify the application.
					 */
					finally {
						// The result must be stored before postExecute, because publish and
						// unpublish commands check it there before touching the published map.
						command.setResultCode(resultCode);
						command.postExecute(this);
					}
				}
			}

			/*
			 * Exception catch.
			 */
			catch (BonjourThreadException ex) {
				setExitCode(ex.getExitCode());
			} catch (InterruptedException ex) {
				// Tells an interrupt caused by JmDNS giving up after an IO error apart from one
				// requested from outside.
				setExitCode(_jmdnsInterrupt ? ExitCode.INTERRUPTED_ERROR
						: ExitCode.INTERRUPTED);
			} catch (Exception ex) {
				ex.printStackTrace();
				setExitCode(ExitCode.UNHANDLED_EXCEPTION);
			}
		}

		/*
		 * Clean up then exit.
		 */
		finally {
			// Runs on every exit path; JmDNS and the lock are released only if setup got far
			// enough to create them.
			setThreadState(ThreadState.FINISHING);

			if (_jmdns != null) {
				_jmdns.unregisterAllServices();

				try {
					_jmdns.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if ((multicastLock != null) && multicastLock.isHeld()) {
				multicastLock.release();
			}
		}

		setThreadState(ThreadState.STOPPED);
	}

	/*
	 * Interface ServiceListener implementation.
	 */
	@Override
	public void serviceAdded(ServiceEvent event) {
		ServiceInfo serviceInfo = event.getInfo();
		String qualifiedName = BonjourCommand.fullyQualifiedName(serviceInfo);

		/*
		 * If by some unlikely chance our service is detected too, ignore it.
		 */
		if (!_publishedServices.containsKey(qualifiedName)) {
			_discoveredServices.put(qualifiedName, serviceInfo);

			_extensionContext.onServiceDiscovered(qualifiedName);

			/*
			 * Request full information.
			 */
			_jmdns.requestServiceInfo(event.getType(), event.getName());
		}
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
		String qualifiedName = BonjourCommand.fullyQualifiedName(event.getInfo());

		// Removal is announced even when the name was never stored, such as for one of this
		// device's own services.
		_discoveredServices.remove(qualifiedName);
		_extensionContext.onServiceRemoved(qualifiedName);
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
		// The resolved details reach the context only as a json string and are not written back
		// into the discovered map.
		_extensionContext.onServiceResolved(createJsonServiceInfo(event
				.getInfo()));
	}

	public synchronized void setExitCode(ExitCode exitCode) {
		_exitCode = exitCode;
	}
}
