/*
 * Joins s, the string form of middle and suffix, in that order.
 */
package unnamed;

public abstract class StringConcatUtil {
    public static String concatWith(String s, TextFragment middle, String suffix) {
        return new StringBuilder(s).append(middle).append(suffix).toString();
    }
}
