/*
 * Abstract Serializer subtype with no members, extended by DateSerializer and registered as a
 * class for Class.
 */
package app.serial.types;

public abstract class ClassSerializer
extends Serializer {
}
