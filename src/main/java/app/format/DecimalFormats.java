package app.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Decimal formats for simple fixed and rounded output. */
public abstract class DecimalFormats {

    /** Six decimal digit format. */
    public static final DecimalFormat SIX_DECIMAL_FORMAT =
            new DecimalFormat(".000000", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /** Format that truncates at two decimal digits. */
    public static final DecimalFormat TRUNCATING_FORMAT =
            new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    static {
        // Rounds toward zero, so 1.239 gives 1.23 and -1.239 gives -1.23; a zero integer part is
        // dropped, so 0.5 gives .5.
        TRUNCATING_FORMAT.setRoundingMode(RoundingMode.DOWN);
    }
}
