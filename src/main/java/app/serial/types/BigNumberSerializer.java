/*
 * Concrete Serializer with only a no-argument constructor; one instance each is registered for
 * BigInteger and BigDecimal.
 */
package app.serial.types;

public final class BigNumberSerializer
extends Serializer {
    public BigNumberSerializer() {
    }
}
