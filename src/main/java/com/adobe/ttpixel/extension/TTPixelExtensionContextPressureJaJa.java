/*
 * Bridges a JaJa pen connection to ActionScript as a pressure and button provider. The connection
 * calls back into this listener, which writes pressure and button bits into two native event
 * queues, and the registered functions read them back by timestamp. Every read or write of the
 * queue handles and the stored button bits happens under eventLock_, so a callback and a read
 * never overlap. start resets state, builds fresh queues and a new source id, then starts the
 * connection; stop reverses this. Connection changes go out as status events keyed by the current
 * source id, and connected or disconnected is sent only when the state really changes.
 */
package com.adobe.ttpixel.extension;

import co.elteria.jajasdk.ConnectionStartedException;
import co.elteria.jajasdk.JajaControlConnection;
import co.elteria.jajasdk.JajaControlListener;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.pressure.jaja.FnGetButtonState;
import com.adobe.ttpixel.extension.pressure.jaja.FnGetPressure;
import com.adobe.ttpixel.extension.pressure.jaja.FnStart;
import com.adobe.ttpixel.extension.pressure.jaja.FnStop;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class TTPixelExtensionContextPressureJaJa extends FREContext implements JajaControlListener
{
    public static final String PROPERTY_STATE = "state";

    public static final String STATE_CONNECTING = "connecting";
    public static final String STATE_STARTING = "starting";
    public static final String STATE_STARTED = "started";
    public static final String STATE_CONNECTED = "connected";

    public static final String STATE_STOPPING = "stopping";
    public static final String STATE_STOPPED = "stopped";
    public static final String STATE_DISCONNECTED = "disconnected";
    public static final String STATE_DISCONNECTING = "disconnecting";

    public static final String STATE_PROVIDER_FAILURE = "providerFailure";
    public static final String STATE_SOURCE_FAILURE = "sourceFailure";
    public static final String STATE_DISCOVERED = "discovered";
    public static final String STATE_UPDATED = "updated";

    /**
     * Static and never reset, so each start in the process gets a new id: pressureSource-0, then
     * pressureSource-1, and so on.
     */
    private static int id__ = 0;

    private JajaControlConnection connection_;
    /**
     * Bit i holds button i: firstButtonValueChanged sets bit 0 and secondButtonValueChanged sets
     * bit 1, so both pressed gives 3.
     */
    private int buttonState_ = 0;
    /**
     * Native queue handles, where 0 means no queue; every reader and writer checks for 0 before
     * calling into native code.
     */
    private long native_pressureEventsQueue_ = 0;
    private long native_buttonEventsQueue_ = 0;
    private ReentrantLock eventLock_ = new ReentrantLock();
    private String pressureSourceId_ = null;
    private boolean internalConnected_ = false;
    /**
     * Last pressure pushed; -1 is outside the 0..1 range that signalValueChanged accepts, so the
     * first accepted value after start is always pushed.
     */
    private float prevPressure_ = -1;

    public TTPixelExtensionContextPressureJaJa() {
        createConnection();
    }

    private void createConnection()
    {
        connection_ = new JajaControlConnection();
        connection_.setJajaControlListener(this);
    }

    /**
     * Both handles are set under the lock, so a reader never sees one queue made and the other
     * not.
     */
    private void createQueues()
    {
        eventLock_.lock();
        try {
            native_buttonEventsQueue_ = native_createButtonEventsQueue();
            native_pressureEventsQueue_ = native_createPressureEventsQueue();
        } finally {
            eventLock_.unlock();
        }
    }

    /**
     * Leaves connection_ null, so this context must not be started or stopped again after dispose.
     */
    private void disposeConnection()
    {
        if (connection_.isStarted()) {
            connection_.stop();
        }
        connection_ = null;
    }

    /**
     * Handles are set to 0 right after the destroy calls, so later getters and setters skip native
     * calls rather than use freed queues.
     */
    private void disposeQueues()
    {
        eventLock_.lock();
        try {
            native_destroyButtonEventsQueue(native_buttonEventsQueue_);
            native_destroyPressureEventsQueue(native_pressureEventsQueue_);
            native_pressureEventsQueue_ = 0;
            native_buttonEventsQueue_ = 0;
        } finally {
            eventLock_.unlock();
        }
    }

    private static native long native_createButtonEventsQueue();
    private static native long native_createPressureEventsQueue();
    private static native void native_destroyButtonEventsQueue(long ptr);
    private static native void native_destroyPressureEventsQueue(long ptr);
    private static native int native_getButtonState(long ptr, double time);
    private static native float native_getPressure(long ptr, double time);
    private static native void native_setButtonState(long ptr, int state);
    private static native void native_setPressure(long ptr, float pressure);

    private static String nextPressureSourceId()
    {
        return "pressureSource-" + Integer.toString(id__++);
    }

    /**
     * Sends an event only on a change, so repeated signal-lost callbacks give a single
     * disconnected event. With no source id, before start or after stop, it returns without
     * touching internalConnected_.
     */
    private void setInternalConnectionState(boolean state)
    {
        if (pressureSourceId_ == null) {
            return;
        }
        if (state == true && internalConnected_ == false) {
            dispatchStatusEventAsync(pressureSourceId_, STATE_CONNECTED);
        } else if (state == false && internalConnected_ == true) {
            dispatchStatusEventAsync(pressureSourceId_, STATE_DISCONNECTED);
        }
        internalConnected_ = state;
    }

    /**
     * Stops the connection first, then frees the queues; a late setter call then sees handle 0 and
     * does nothing.
     */
    @Override public void dispose()
    {
        disposeConnection();
        disposeQueues();
    }

    @Override public void firstButtonValueChanged(boolean value)
    {
        setButtonState(0, value);
    }

    /**
     * Returns the whole bitmask at the timestamp, or 0 when no queue exists.
     */
    public int getButtonState(double timestamp)
    {
        eventLock_.lock();
        try {
            int buttonState = 0;
            if (native_buttonEventsQueue_ != 0) {
                buttonState = native_getButtonState(native_buttonEventsQueue_, timestamp);
            }
            return buttonState;
        } finally {
            eventLock_.unlock();
        }
    }

    public boolean getButtonState(double timestamp, int button)
    {
        eventLock_.lock();
        try {
            int buttonState = 0;
            if (native_buttonEventsQueue_ != 0) {
                buttonState = native_getButtonState(native_buttonEventsQueue_, timestamp);
            }
            // Tests one bit of the mask: with state 2, button 1 gives true and button 0 gives
            // false.
            return (buttonState & (1 << button)) != 0;
        } finally {
            eventLock_.unlock();
        }
    }

    @Override public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("provider_start", new FnStart());
        functionMap.put("provider_stop", new FnStop());
        functionMap.put("provider_getButtonState", new FnGetButtonState());
        functionMap.put("provider_getPressure", new FnGetPressure());
        return functionMap;
    }

    public float getPressure(double timestamp)
    {
        eventLock_.lock();
        try {
            float pressure = 0;
            if (native_pressureEventsQueue_ != 0) {
                pressure = native_getPressure(native_pressureEventsQueue_, timestamp);
            }
            return pressure;
        } finally {
            eventLock_.unlock();
        }
    }

    public String getPressureSourceId()
    {
        return pressureSourceId_;
    }

    /**
     * Reads the state property of the ActionScript object tied to this context; any failure, such
     * as a missing property, yields the empty string.
     */
    public String getProviderState()
    {
        String state = "";
        try {
            state = getActionScriptData().getProperty(PROPERTY_STATE).getAsString();
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Marks the source disconnected first. It then reports providerFailure with an empty code when
     * no source exists, or sourceFailure keyed by the source id.
     */
    @Override public void jajaControlError()
    {
        setInternalConnectionState(false);
        if (pressureSourceId_ == null) {
            dispatchStatusEventAsync("", STATE_PROVIDER_FAILURE);
        } else {
            dispatchStatusEventAsync(pressureSourceId_, STATE_SOURCE_FAILURE);
        }
    }

    @Override public void jajaControlSignalLost()
    {
        setInternalConnectionState(false);
    }

    @Override public void jajaControlSignalRestored()
    {
        setInternalConnectionState(true);
    }

    @Override public void secondButtonValueChanged(boolean value)
    {
        setButtonState(1, value);
    }

    /**
     * Replaces the whole mask, but only when a queue exists; without one the stored bits stay as
     * they were, unlike the per-button overload.
     */
    public void setButtonState(int buttonState)
    {
        eventLock_.lock();
        try {
            if (native_buttonEventsQueue_ != 0) {
                buttonState_ = buttonState;
                native_setButtonState(native_buttonEventsQueue_, buttonState_);
            }
        } finally {
            eventLock_.unlock();
        }
    }

    /**
     * Updates the stored mask even with no queue, though start clears it to 0. Example: from mask
     * 1, pressing button 1 gives 3, then releasing button 0 gives 2.
     */
    public void setButtonState(int button, boolean value)
    {
        int button_flag = 1 << button;
        eventLock_.lock();
        try {
            if (value) {
                buttonState_ |= button_flag;
            } else {
                buttonState_ &= ~button_flag;
            }
            if (native_buttonEventsQueue_ != 0) {
                native_setButtonState(native_buttonEventsQueue_, buttonState_);
            }
        } finally {
            eventLock_.unlock();
        }
    }

    public void setPressure(float pressure)
    {
        eventLock_.lock();
        try {
            // Skips a value equal to the last one pushed, so a steady pressure adds no repeat
            // entries to the queue.
            if (native_pressureEventsQueue_ != 0 && pressure != prevPressure_) {
                native_setPressure(native_pressureEventsQueue_, pressure);
                prevPressure_ = pressure;
            }
        } finally {
            eventLock_.unlock();
        }
        
    }

    /**
     * Values outside 0..1 are dropped, not clamped.
     */
    @Override public void signalValueChanged(double value)
    {
        // value range between 0 and 1
        if (value >= 0 && value <= 1) {
            setPressure((float)value);
        }
    }

    /**
     * Resets the per-session state and makes new queues, in place of any left by an earlier
     * start, and a new source id before starting the connection, so callbacks fired during start
     * find them ready. If start throws ConnectionStartedException, the queues and id are undone
     * and false is returned.
     */
    public boolean start()
    {
        // State is reset before the new queues are made, so old bits and the last pressure never
        // carry into this session.
        try {
            buttonState_ = 0;
            internalConnected_ = false;
            prevPressure_ = -1;
            // Frees queues left by an earlier start that was not stopped; if there are none, the
            // handles are already 0.
            disposeQueues();
            createQueues();
            pressureSourceId_ = nextPressureSourceId();
            // A connection that is already running is kept, and only the source id and queues are
            // new.
            if (!connection_.isStarted()) {
               connection_.start();
            }
            // Reports connected now when a signal is already there, instead of waiting for
            // jajaControlSignalRestored.
            if (connection_.isSignalAvailable()) {
                setInternalConnectionState(true);
            }
            return true;
        } catch (ConnectionStartedException e) {
        }
        // Reached only when start threw ConnectionStartedException; other exceptions propagate
        // without this cleanup.
        disposeQueues();
        pressureSourceId_ = null;
        return false;
    }

    public boolean stop()
    {
        if (connection_.isStarted()) {
            connection_.stop();
        }
        // Runs while the id is still set, so a disconnected event goes out if the source was
        // connected.
        setInternalConnectionState(false);
        pressureSourceId_ = null;
        disposeQueues();
        return true;
    }
}
