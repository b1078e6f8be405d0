/*
 * Holds a single public compile-time integer constant whose value is zero.
 */
package app.format;

public abstract class NumericDefaults {
	
	public static final int ZERO = 0;
	
}
