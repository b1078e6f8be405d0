/*
 * Abstract layer with no members, between SerializerBase and most of the concrete serializers
 * here.
 */
package app.serial.types;

public abstract class Serializer
extends SerializerBase {
}
