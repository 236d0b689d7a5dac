/*
 * Turns the frequency reported by a JajaCore into button and pressure events for a
 * JajaControlListener. start spawns a worker thread that builds the core under the class lock,
 * hooks signalUpdated to the core's signal callback and runs it. Each update classifies the
 * frequency as first button, second button, pressure or unrecognized. Outside the constructor and
 * stop, the button and pressure fields change only through setters that notify the listener on a
 * real change while the core runs. A static flag allows only one started connection across all
 * instances, and a listener must be set before start or stop.
 */
package co.elteria.jajasdk;

import co.elteria.core.JajaCore;
import co.elteria.core.SignalChangedEventListener;

public class JajaControlConnection {
    private JajaCore core;
    private JajaControlListener jajaControlListener;
    /**
     * Shared by every instance. start sets it, and only a stop on an instance that still holds a
     * worker thread clears it, so a second instance cannot start in between.
     */
    private static boolean isSomeConnectionStarted = false;
    /**
     * As we are using different frequencies for button states and signal value, we need to remember in which state
     * we were, to avoid useless events/notifications.
     */
    private boolean wasPreviousFrequencyRecognized;
    private Thread workingThread;

    private double signalValue;
    private boolean isFirstButtonPressed;
    private boolean isSecondButtonPressed;

    private double currentFrequency;

    /**
     * The four targets are spaced 155 apart. 17486 is also the lowest frequency passed to the core
     * and 20729 the highest.
     */
    private final double firstButtonFrequency = 17486;
    private final double secondButtonFrequency = 17641;
    private final double minPressureFrequency = 17796;
    private final double maxPressureFrequency = 20729;

    /**
     * Match tolerance: a reading within 25 of a button target counts as that button, and the
     * pressure band widens to 17771..20754, exclusive at both ends.
     */
    private final double frequencyThreshold = 25.0;
    /**
     * Sentinel meaning there is no pressure reading. The constructor and every non-pressure branch
     * of signalUpdated write it to signalValue.
     */
    private final double noSignalValue = -100.0;

    public JajaControlConnection() {
        signalValue = noSignalValue;
    }

    /**
     * Starts a new asynchronous connection with JajaControl
     * @throws ConnectionStartedException when there is other connection already started
     */
    public void start() throws ConnectionStartedException {
        synchronized (getClass()) {
            // The static flag rejects a second instance even while the first one's core is not yet
            // built and isConnectionStarted is still false.
            if (isConnectionStarted() || isSomeConnectionStarted) {
                throw new ConnectionStartedException();
            }
            workingThread = new Thread(new Runnable() {
                public void run() {
                    // The core is built on the worker thread, so core stays null for a moment
                    // after start returns and isStarted can still report false. A stop in that
                    // moment clears workingThread, and the worker then ends without a core.
                    synchronized (JajaControlConnection.class) {
                        if (workingThread != Thread.currentThread()) {
                            return;
                        }
                        core = new JajaCore(firstButtonFrequency, maxPressureFrequency);
                    }
                    core.setSignalChangedListener(new SignalChangedEventListener() {
                        @Override
                        public void onSignalUpdated() {
                            signalUpdated();
                        }
                    });
                    core.run();
                }
            });
            workingThread.start();
            // Set inside the same lock as the check, so two concurrent start calls cannot both
            // pass it.
            isSomeConnectionStarted = true;
        }
    }

    /** Indicates whether this connection is properly started */
    public boolean isStarted() {
        return core != null && core.isRunning();
    }

    /**
     * Buttons are tested before pressure. Example: 17500 is 14 from 17486, so the first button is
     * pressed. 18000 matches no button and lies in the band, giving pressure (18000-17796)/2933,
     * about 0.07.
     */
    private void signalUpdated() {
        currentFrequency = core.getFrequency();
        if (isAboutEven(currentFrequency, firstButtonFrequency)) {
            setIsFirstButtonPressed(true);
            setIsSecondButtonPressed(false);
            setSignalValue(noSignalValue);
            changePreviousFrequencyRecognizedState(true);
        }
        else if (isAboutEven(currentFrequency, secondButtonFrequency)) {
            setIsFirstButtonPressed(false);
            setIsSecondButtonPressed(true);
            setSignalValue(noSignalValue);
            changePreviousFrequencyRecognizedState(true);
        }
        else if (isValidPressure(currentFrequency)) {
            setIsFirstButtonPressed(false);
            setIsSecondButtonPressed(false);
            setSignalValue(frequencyToPressure(currentFrequency));
            changePreviousFrequencyRecognizedState(true);
        }
        else if (wasPreviousFrequencyRecognized) {
            changePreviousFrequencyRecognizedState(false);
        }
        else {
            setIsFirstButtonPressed(false);
            setIsSecondButtonPressed(false);
            setSignalValue(noSignalValue);
        }
    }

    /**
     * Notifies only on a transition, so a run of recognized readings sends a single restored
     * event.
     */
    private void changePreviousFrequencyRecognizedState(boolean value) {
        if (wasPreviousFrequencyRecognized != value) {
            wasPreviousFrequencyRecognized = value;
            if (value) {
                jajaControlListener.jajaControlSignalRestored();
            }
            else {
                jajaControlListener.jajaControlSignalLost();
            }
        }
    }

    /**
     * Linear map of 17796 to 0 and 20729 to 1. Because of the tolerance, results can reach about
     * -0.0085 and 1.0085.
     */
    private double frequencyToPressure(double frequency) {
        return (frequency - minPressureFrequency) / (maxPressureFrequency - minPressureFrequency);
    }

    private boolean isValidPressure(double frequency) {
        return ((minPressureFrequency - frequencyThreshold) < frequency) &&
                ((maxPressureFrequency + frequencyThreshold) > frequency);
    }

    private boolean isAboutEven(double value, double target) {
        return Math.abs(value - target) < frequencyThreshold;
    }

    /**
     * Needs a listener to be set. Only a started connection clears the started flag. The reset
     * events are sent unconditionally, even when the state was already clear.
     */
    public void stop() {
        synchronized (getClass()) {
            if (core != null) {
                core.close();
            }
            if (workingThread != null) {
                workingThread = null;
                isSomeConnectionStarted = false;
            }
        }
        // Writes the fields directly instead of through the setters, whose isRunning and change
        // checks would suppress these events.
        isFirstButtonPressed = false;
        jajaControlListener.firstButtonValueChanged(false);
        isSecondButtonPressed = false;
        jajaControlListener.secondButtonValueChanged(false);
        signalValue = noSignalValue;
        jajaControlListener.signalValueChanged(noSignalValue);
        // Cleared so that the next recognized frequency fires jajaControlSignalRestored again.
        wasPreviousFrequencyRecognized = false;
    }

    public boolean isFirstButtonPressed() { return isFirstButtonPressed; }

    private void setIsFirstButtonPressed(boolean isPressed) {
        // Listener calls depend on the core running, so readings that arrive after the core stops
        // change nothing.
        if (core.isRunning() && isPressed != isFirstButtonPressed) {
            isFirstButtonPressed = isPressed;
            jajaControlListener.firstButtonValueChanged(isPressed);
        }
    }

    public boolean isSecondButtonPressed() { return isSecondButtonPressed; }

    private void setIsSecondButtonPressed(boolean isPressed) {
        if (core.isRunning() && isPressed != isSecondButtonPressed) {
            isSecondButtonPressed = isPressed;
            jajaControlListener.secondButtonValueChanged(isPressed);
        }
    }

    /**
     * Any pressure value, even a slightly negative one, is far more than 25 from -100, so it
     * counts as available.
     */
    public boolean isSignalAvailable() {
        return !isAboutEven(signalValue, noSignalValue);
    }

    private void setSignalValue(double value) {
        // Changes under 0.001 are dropped. A move from 17796 to 17798 shifts pressure by about
        // 0.00068 and sends no event.
        if (core.isRunning() && !(Math.abs(signalValue - value) < 0.001)) {
            signalValue = value;
            jajaControlListener.signalValueChanged(value);
        }
    }

    public double getSignalValue() { return signalValue; }

    /** Indicates whether the JajaControl connection is started and running. */
    public boolean isConnectionStarted() {
        return core != null && core.isRunning();
    }

    public void setJajaControlListener(JajaControlListener listener) {
        this.jajaControlListener = listener;
    }

}
