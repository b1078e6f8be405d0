/*
 * Abstract Serializer subtype with no members, extended by NumberSerializer and registered as a
 * class for java.io.File.
 */
package app.serial.types;

public abstract class FileSerializer
extends Serializer {
}
