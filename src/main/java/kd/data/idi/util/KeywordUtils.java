/*
 * Removes repeated keywords from text joined by a delimiter.
 */
package kd.data.idi.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

public class KeywordUtils {

    /**
     * 去掉重复关键词，保留首次出现的顺序，如"a-b-a-c-b"得到"a-b-c"
     */
    public static String dedup(String text, String delimiter) {
        if (text == null) {
            return null;
        }
        // Pattern.quote takes the delimiter literally, so "." works; split drops trailing empty
        // pieces, so "a-b-" gives "a-b".
        return String.join(delimiter, new LinkedHashSet<>(Arrays.asList(text.split(Pattern.quote(delimiter)))));
    }
}
