package app.time;

import n2.a;

/**
 * Module set up with the date and time features; fails if there are more than 31 of them.
 */
public final class DateTimeFeatureSet extends a {

    private static final long serialVersionUID = 1L;

    /**
     * Checks the size when the module is built, so a list of more than 31 features fails at once.
     */
    public DateTimeFeatureSet() {
        super();
        String group = PackageVersion.VERSION.e;
        DateTimeFeature[] values = DateTimeFeature.values();

        // Feature flags are kept in an int, so at most 31 features fit
        if (values.length > 31) {
            // The message names the enum type and the count, e.g. "(32 > 31)".
            String name = values[0].getClass().getName();
            throw new IllegalArgumentException(String.format(
                    "Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)",
                    name, Integer.valueOf(values.length)));
        }
        for (DateTimeFeature f : values) {
            f.getClass();
        }
    }
}
