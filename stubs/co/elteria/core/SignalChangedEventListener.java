// Stand-in for the stylus SDK core's listener (co.elteria.core): told each time the core has
// measured a new block of microphone samples.
package co.elteria.core;

public interface SignalChangedEventListener {
    void onSignalUpdated();
}
