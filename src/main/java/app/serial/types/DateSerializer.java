/*
 * Serializer with two shared instances, CALENDAR and DATE, which TypeSerializers registers for
 * Calendar and Date respectively.
 */
package app.serial.types;

public final class DateSerializer
extends ClassSerializer {
    public static final DateSerializer CALENDAR;
    public static final DateSerializer DATE;

    static {
        CALENDAR = new DateSerializer();
        DATE = new DateSerializer();
    }
}
