/*
 * Concrete Serializer with no members of its own; one instance is registered under
 * java.lang.String.
 */
package app.serial.types;

public final class StringSerializer
extends Serializer {
    private static final long serialVersionUID = 1L;
}
