/*
 * Keeps one flags value that each subclass sets once and can read but not change.
 */
package app.serial.core;

/**
 * Base of the serializers in app.serial.types; each hands its flags to this constructor.
 */
public abstract class BaseSerializer {
    protected final int flags;

    protected BaseSerializer(int flags) {
        this.flags = flags;
    }
}
