/*
 * Numeric serializer with three shared instances, BYTE, FLOAT and SHORT, each reused for both the
 * primitive and boxed names; other numeric types construct their own instances.
 */
package app.serial.types;

public final class NumberSerializer
extends FileSerializer {
    public static final NumberSerializer BYTE;
    public static final NumberSerializer FLOAT;
    public static final NumberSerializer SHORT;

    static {
        BYTE = new NumberSerializer();
        FLOAT = new NumberSerializer();
        SHORT = new NumberSerializer();
    }
}
