/*
 * Extends SerializerBase directly and exposes shared TEXT and VOID instances, alongside fresh
 * instances created per registered type.
 */
package app.serial.types;

public final class TextSerializer
extends SerializerBase {
    public static final TextSerializer TEXT;
    public static final TextSerializer VOID;

    static {
        VOID = new TextSerializer();
        TEXT = new TextSerializer();
    }
}
