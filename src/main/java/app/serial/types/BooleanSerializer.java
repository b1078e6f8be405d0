/*
 * Concrete Serializer with no behaviour of its own, registered for both boolean and Boolean.
 */
package app.serial.types;

public final class BooleanSerializer
extends Serializer {
    private static final long serialVersionUID = 1L;
}
