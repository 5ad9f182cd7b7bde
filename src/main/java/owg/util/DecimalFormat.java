package owg.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A {@link java.text.DecimalFormat} that formats the same in every locale (English symbols: '.'
 * as the decimal separator).
 */
public class DecimalFormat extends java.text.DecimalFormat {
	private static final long serialVersionUID = 1L;

	public DecimalFormat(String pattern) {
		// With the default locale, some systems would write "1,5", which Float.parseFloat rejects.
		super(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}
}
