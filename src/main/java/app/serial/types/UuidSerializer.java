/*
 * Serializer registered for java.util.UUID; its static block converts a lower-case hex digit
 * string to a char array.
 */
package app.serial.types;

public final class UuidSerializer
extends Serializer {
    static {
        "0123456789abcdef".toCharArray();
    }

}
