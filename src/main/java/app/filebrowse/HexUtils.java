/*
 * Holds the sixteen upper-case hexadecimal digit characters, indexed by digit value 0 to 15.
 */
package app.filebrowse;

public abstract class HexUtils {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
