/*
 * Static string helpers that join their arguments with StringBuilder or string concatenation and
 * return the resulting String.
 */
package app.text;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextBuilders {

    /**
     * Appends the view's toString() to the caller's builder, so the builder keeps the text after
     * the call.
     */
    public static String appendViewStyle(RecyclerView view, StringBuilder builder) {
        return builder.append(view).toString();
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String concat3(String prefix, String value, String suffix) {
        // A null argument is written as "null" rather than throwing.
        return "" + prefix + value + suffix;
    }

    /**
     * The parser's position description comes first, followed by the tag text.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String tag) {
        return builder.append(parser.getPositionDescription()).append(tag).toString();
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }
}
