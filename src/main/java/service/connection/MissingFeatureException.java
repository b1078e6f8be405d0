package service.connection;

import com.google.android.gms.common.Feature;

/**
 * Exception to indicate that a requested feature is not available.
 */
public final class MissingFeatureException extends UnsupportedOperationException {
    public final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    /**
     * The text is built on each call from the feature, so none is passed to the superclass.
     */
    @Override
    public final String getMessage() {
        return "Missing " + this.feature;
    }
}
