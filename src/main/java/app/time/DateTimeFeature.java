package app.time;

/**
 * On/off features related to handling of dates and times, each with a default state.
 */
public enum DateTimeFeature {

    /**
     * Whether the zone of deserialized values is normalized.
     * <p>
     * Default is enabled.
     */
    NORMALIZE_DESERIALIZED_ZONE_ID(true),

    /**
     * Whether timestamps given as strings that contain numbers are always accepted.
     * <p>
     * Default is disabled.
     */
    ALWAYS_ALLOW_STRINGIFIED_DATE_TIMESTAMPS(false),

    /**
     * Whether month components are 1-based (January = 1) rather than 0-based.
     * <p>
     * Default is disabled.
     */
    ONE_BASED_MONTHS(false)

    ;

    /**
     * Each constant passes its default state here; ordinals follow declaration order, so new
     * constants belong at the end.
     */
    private DateTimeFeature(boolean defaultState) {
        ordinal();
    }
}
