/*
 * Abstract Serializer subtype with no members; TypeSerializers registers the class itself for
 * AtomicLong.
 */
package app.serial.types;

public abstract class AtomicSerializer
extends Serializer {
}
