package co.elteria.jajasdk;

import java.util.EventListener;

/**
 * Interface to listen to basic events of {@link JajaControlConnection JajaControlConnection} instance. You have
 * to assign this listener to any {@code JajaControlConnection} you create in order to receive the notifications when
 * button state has changed.
 */
public interface JajaControlListener extends EventListener {

    /** Notifies that the first button state has changed. */
    public void firstButtonValueChanged(boolean newState);

    /** Notifies that the second button state has changed. */
    public void secondButtonValueChanged(boolean newState);

    /** Notifies that the signal value has changed. */
    public void signalValueChanged(double newValue);

    /** Notifies that the signal has been lost */
    public void jajaControlSignalLost();

    /** Notifies that the signal has been restored */
    public void jajaControlSignalRestored();

    /** Notifies that some error has occurred. */
    public void jajaControlError();

}
