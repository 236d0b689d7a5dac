package com.adobe.ttpixel.extension.camera;

/**
 * Camera error
 */
public class CameraException extends Exception {
    /**
     * Error codes follow a sign convention: zero is success, positive values are non-error
     * outcomes such as cancel, and negative values are errors.
     */
    public static final long serialVersionUID = -1L;

    // Error codes
    public static final int CAMERA_OK = 0;
    /**
     * Positive, so isError() treats a cancel as not an error.
     */
    public static final int CAMERA_CANCELED = 1000;
    /**
     * Default code for every constructor that takes no explicit code.
     */
    public static final int CAMERA_UNKNOWN = -9999;
    public static final int CAMERA_NO_EXTENSION_CONTEXT = -1000;
    public static final int CAMERA_ALREADY_OPEN = -1001;
    public static final int CAMERA_OPEN_FAILED = -1002;
    public static final int CAMERA_UNCAUGHT_EXCEPTION = -1003;
    public static final int CAMERA_EGL_ERROR = -1004;
    public static final int CAMERA_GL_ERROR = -1005;
    /**
     * Returned by commands whose task operation reports false.
     */
    public static final int CAMERA_COMMAND_FAILED = -2000;
    public static final int CAMERA_DEVICE_ERROR = -3000;

    // Instance data
    private int iCode;

    /**
     * Constructs a new exception with no detail message
     */
    public CameraException() {
        super();
        // No code given, so the code defaults to unknown, which counts as an error.
        iCode = CAMERA_UNKNOWN;
    }

    /**
     * Constructs a new exception with given error code (and no detail message)
     *
     * @param code Error code
     */
    public CameraException(int code) {
        super();
        iCode = code;
    }

    /**
     * Constructs a new exception with the specified detail message
     *
     * @param message The detail message. The detail message is saved for later
     *                retrieval by the getMessage() method.
     */
    public CameraException(String message) {
        super(message);
        // A message alone still yields the unknown error code.
        iCode = CAMERA_UNKNOWN;
    }

    /**
     * Constructs a new exception with the specified detail message and the
     * given error code
     *
     * @param message The detail message. The detail message is saved for later
     *                retrieval by the getMessage() method.
     * @param code    Error code
     */
    public CameraException(String message, int code) {
        super(message);
        iCode = code;
    }

    /**
     * Constructs a new exception with the specified detail message and cause
     *
     * @param message The detail message. The detail message is saved for later
     *                retrieval by the getMessage() method.
     * @param cause   The cause. The cause is saved for later retrieval by the
     *                getCause() method. (A null value is permitted, and indicates that
     *                the cause is nonexistent or unknown.)
     */
    public CameraException(String message, Throwable cause) {
        super(message, cause);
        // Cause without a code defaults to unknown.
        iCode = CAMERA_UNKNOWN;
    }

    /**
     * Constructs a new exception with the specified detail message, cause, and
     * error code
     *
     * @param message The detail message. The detail message is saved for later
     *                retrieval by the getMessage() method.
     * @param cause   The cause. The cause is saved for later retrieval by the
     *                getCause() method. (A null value is permitted, and indicates that
     *                the cause is nonexistent or unknown.)
     * @param code    Error code
     */
    public CameraException(String message, Throwable cause, int code) {
        super(message, cause);
        iCode = code;
    }

    /**
     * Constructs a new exception with the specified cause and error code
     *
     * @param cause The cause. The cause is saved for later retrieval by the
     *              getCause() method. (A null value is permitted, and indicates
     *              that the cause is nonexistent or unknown.)
     * @param code  Error code
     */
    public CameraException(Throwable cause, int code) {
        super(cause);
        iCode = code;
    }

    /**
     * Constructs a new exception with the specified cause
     *
     * @param cause The cause. The cause is saved for later retrieval by the
     *              getCause() method. (A null value is permitted, and indicates
     *              that the cause is nonexistent or unknown.)
     */
    public CameraException(Throwable cause) {
        super(cause);
        // Cause without a code defaults to unknown.
        iCode = CAMERA_UNKNOWN;
    }

    /**
     * Get the error code
     *
     * @return Exception code
     */
    public int getCode() {
        return iCode;
    }

    /**
     * True only for negative codes; zero and positive codes such as cancel return false. For
     * example, -1001 is an error, while 1000 is not.
     */
    public Boolean isError() {
        return iCode < CAMERA_OK;
    }
}
