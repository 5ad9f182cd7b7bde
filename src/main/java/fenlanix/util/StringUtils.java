/*
 * Builds English phrases: a quantifier followed by a singular or plural unit, and a list joined
 * with commas and a final "and".
 */
package fenlanix.util;

import java.util.Iterator;
import java.util.List;

public class StringUtils {

    public static String pluarlize(int qty, String quantifier, String singularUnit)
    {
        return pluralize(qty, quantifier, singularUnit, singularUnit + "s");
    }

    public static String pluralize(int qty, String quantifier, String singularUnit, String pluralUnit)
    {
        // qty itself is not printed; only 1 selects the singular, so 0 and negative counts take
        // the plural.
        return quantifier + " " + (qty == 1 ? singularUnit : pluralUnit);
    }

    public static String list(List<?> ingredients)
    {
        final int size = ingredients.size();

        if (size == 1)
        {
            return ingredients.get(0).toString();
        }

        if (size == 2)
        {
            return ingredients.get(0) + " and " + ingredients.get(1);
        }

        String result = "";
        Iterator<?> it = ingredients.iterator();
        boolean first = true;
        while (it.hasNext())
        {
            Object next = it.next();

            if (!first)
            {
                // The separator is chosen before next is appended, so three items become "a, b,
                // and c"; an empty list returns an empty string.
                result += it.hasNext() ? ", " : ", and ";
            }
            first = false;

            result += next;

        }

        return result;
    }

}
