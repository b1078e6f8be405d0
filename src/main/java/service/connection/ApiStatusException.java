package service.connection;

import com.google.android.gms.common.api.Status;

/**
 * An exception class that contains a {@link Status} object describing a failed API request.
 */
public class ApiStatusException extends Exception {

    public final Status status;

    /**
     * Create an exception with the provided {@code Status}; the message is built from the
     * status code and message.
     *
     * @param status the non-success {@code Status} outcome of the API call.
     */
    public ApiStatusException(Status status) {
        // A null status text leaves a trailing separator, so code 8 with no text gives the message
        // "8: ".
        super(status.a_3 + ": " + (status.b == null ? "" : status.b));
        this.status = status;
    }
}
