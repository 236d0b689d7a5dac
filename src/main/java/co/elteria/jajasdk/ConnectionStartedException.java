package co.elteria.jajasdk;

/**
 * Thrown when you trying to start the {@link JajaControlConnection JajaControlConnection} while another one is
 * already started (among a single application). There is also a getter for {@code isConnectionStarted} method, which
 * checks whether JajaControl is working.
 */
public class ConnectionStartedException extends Exception {
    /**
     * Serialization id for this exception; change it only if the serialized form must stop
     * matching.
     */
    private static final long serialVersionUID = 5415639973077825703L;
}
