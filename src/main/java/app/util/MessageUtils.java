/*
 * Builds log and message text from fixed pieces, writes debug and warning lines to the Android
 * log, and wraps a few platform calls in Kotlin null checks. No method keeps state between calls,
 * so the only shared objects are those the caller passes in. Some methods extend a caller's
 * StringBuilder in place, and some of these also return its whole text. The Intrinsics calls throw
 * at once when an argument or a platform result is null, and they put the given name into the
 * exception message.
 */
package app.util;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brasania.kissfm.MainActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags;

/**
 * Static helpers that assemble strings for logs and messages, plus small arithmetic and unboxing
 * wrappers; parts are appended in argument order.
 */
public class MessageUtils {
    /** The app's debug log: one line under the given tag. */
    public static void log(String tag, String msg) {
        // Log.d writes at debug level, and its int result is dropped.
        Log.d(tag, msg);
    }

    /**
     * The builder is modified in place, and its whole content is returned, including anything it
     * held before.
     */
    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder builder, String regionDescription) {
        // The position description goes in first, so the region text follows the parser's location
        // in the result.
        builder.append(xmlPullParser.getPositionDescription());
        builder.append(regionDescription);
        return builder.toString();
    }

    public static StringBuilder newCharBuilder(char character) {
        // Appending to an empty builder keeps the char as text, because new StringBuilder(char)
        // would widen the char to an int capacity and leave the builder empty.
        return new StringBuilder().append(character);
    }

    /**
     * capacity only presizes the builder; longer text still grows it.
     */
    public static StringBuilder buildWithCapacity(int capacity, String part1, String part2, String part3, String part4) {
        return new StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4);
    }

    public static StringBuilder newStringBuilder(String url) {
        return new StringBuilder().append(url);
    }

    /**
     * append(int) writes decimal digits, so prefix "id=", value 42 and suffix ";" give id=42;.
     */
    public static StringBuilder buildStringWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildStringWithTwoInts(String event, int value1, String eventType, int value2, String screen) {
        return new StringBuilder().append(event).append(value1).append(eventType).append(value2).append(screen);
    }

    /**
     * A negative value keeps its minus sign, so "t", -5 and "s" give t-5s.
     */
    public static StringBuilder buildStringWithLong(String element, long value, String messageBody) {
        return new StringBuilder().append(element).append(value).append(messageBody);
    }

    public static StringBuilder concatBuilder(String tag, String failureMessage) {
        return new StringBuilder().append(tag).append(failureMessage);
    }

    /**
     * int arithmetic wraps on overflow: a string with hashCode 1, offset 31 and multiplier 17
     * gives 544.
     */
    public static int hashCodeMix(String value, int offset, int multiplier) {
        // A null value throws NullPointerException before any arithmetic runs.
        return (value.hashCode() + offset) * multiplier;
    }

    public static StringBuilder concatThreeBuilder(String tag, String failureMessage, String someClass) {
        return new StringBuilder().append(tag).append(failureMessage).append(someClass);
    }

    /**
     * Each value comes before its key: value1 under key1, value2 under key2, value3 under key3,
     * value4 under key4. A repeated key keeps the last value.
     */
    public static void putIntEntries(int value1, HashMap map, String key1, int value2, String key2, int value3, String key3, int value4, String key4) {
        // The map is raw, so each int is autoboxed to Integer and no key or value type is checked
        // when this compiles.
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
    }

    public static void saveLong(SharedPreferences p, String key, long value) {
        // apply() writes to disk asynchronously, while the new value is visible in memory at once.
        p.edit().putLong(key, value).apply();
    }

    public static void logWarningWithInt(String element, int index, String tag) {
        // Concatenation turns index into decimal digits. Unlike log, the tag here is the last
        // parameter.
        Log.w(tag, element + index);
    }

    public static void logWarning(String element, String extra, String tag) {
        Log.w(tag, element + extra);
    }

    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        // The fragment is appended through its toString, and that text stays in the caller's
        // builder after the call.
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    public static void appendChar(StringBuilder builder, String prefix, char character, String suffix) {
        // The builder is changed in place and nothing is returned, so the caller reads the result
        // from its own builder.
        builder.append(prefix);
        builder.append(character);
        builder.append(suffix);
    }

    public static void appendLong(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    public static void appendAll(StringBuilder builder, String part1, String part2, String part3, String part4) {
        // StringBuilder writes a null part as the four letters "null" rather than throwing.
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        builder.append(part4);
    }

    /**
     * Unboxing a null value throws NullPointerException.
     */
    public static boolean getNonNullBoolean(Flags.BooleanFlagField flag, int flags, String message) {
        Boolean value = flag.get(flags);
        // The check comes before unboxing, so a null from flag.get fails with the given message
        // instead of a bare unboxing error.
        Intrinsics.checkNotNullExpressionValue(value, message);
        return value.booleanValue();
    }

    /**
     * parent only supplies the Context for the inflater. root and attachToRoot decide the layout
     * params and whether the view is attached.
     */
    public static View inflateView(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot, String variableName) {
        // When attachToRoot is true, inflate returns root instead of the inflated layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(view, variableName);
        return view;
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager, String expected) {
        // Each call opens a new transaction. Nothing here commits it, so the caller must commit it
        // for the change to take effect.
        FragmentTransaction result = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(result, expected);
        return result;
    }

    /**
     * Linear remap: value 5, offset 2, scale 3, baseline 1 gives (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleOffset(float value, float offset, float scale, float baseline) {
        return ((value - offset) * scale) + baseline;
    }

    public static FragmentManager fragmentManagerOf(String first, String firstName, String second, String secondName, MainActivity activity, String expected) {
        // Both strings are checked before the manager is read, so a null first or second throws
        // even when the activity is valid.
        Intrinsics.checkNotNullParameter(first, firstName);
        Intrinsics.checkNotNullParameter(second, secondName);
        FragmentManager result = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(result, expected);
        return result;
    }

    public static int roundScaled(float value, float scale, float multiplier) {
        // Divides before multiplying, then rounds half up: value 5, scale 2, multiplier 3 gives
        // round(7.5) = 8.
        return Math.round((value / scale) * multiplier);
    }

    public static String buildStringIntInt(int capacity, String first, int second) {
        // first "n=" and second 7 give n=7. capacity does not limit the length of the result.
        return new StringBuilder(capacity).append(first).append(second).toString();
    }

    public static String buildStringMixed(int capacity, String tag, int id, String prefix, int value) {
        // tag "v", id 2, prefix ":" and value 9 give v2:9.
        return new StringBuilder(capacity).append(tag).append(id).append(prefix).append(value).toString();
    }

    public static String buildStringPair(int capacity, String prefix, String suffix) {
        return new StringBuilder(capacity).append(prefix).append(suffix).toString();
    }

    public static String buildStringTriple(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    /**
     * getSimpleName returns an empty string for an anonymous class, which leaves only separator
     * and suffix in the appended text.
     */
    public static String appendSimpleNames(Class<?> cls, StringBuilder builder, String separator, String suffix) {
        // The simple name appears twice, with separator between the copies and suffix after them.
        builder.append(cls.getSimpleName()).append(separator).append(cls.getSimpleName()).append(suffix);
        return builder.toString();
    }

    public static String concatInt(String name, int n) {
        // A null name becomes "null" followed by the digits, so null and 3 give null3.
        return name + n;
    }

    public static String concatIntWithSuffix(String message, int value, String suffix) {
        return message + value + suffix;
    }

    public static String concatMixedInts(String title, int first, String suffix, int second, String end) {
        // Evaluation starts from a String, so the ints are joined as text, not added: "a", 1, "-",
        // 2 and ")" give a1-2).
        return title + first + suffix + second + end;
    }

    public static int computeScaledIndex(int offset, int span, int total, int step) {
        // Integer division truncates before step is added: offset 3, span 5, total 4, step 1 gives
        // 15 / 4 + 1 = 4. total 0 throws ArithmeticException.
        return (offset * span) / total + step;
    }

    public static String concatLong(String message, long value) {
        return message + value;
    }

    public static String concatLongWithSuffix(String message, long value, String suffix) {
        // A long appends the same way as an int, with all its digits and any minus sign.
        return message + value + suffix;
    }

    public static String concatUri(String suffix, Uri uri) {
        // A null uri is written as "null". Otherwise Uri's toString supplies the text.
        return suffix + uri;
    }

    public static String concatFragment(String message, Fragment fragment, String suffix) {
        // The fragment contributes its toString between message and suffix.
        return message + fragment + suffix;
    }

    public static String concatStrings(String message, String value) {
        return message + value;
    }

    public static String concatThreeStrings(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatType(String description, Type type) {
        // A Class passed as type prints with its "class " or "interface " prefix, because that is
        // how Class.toString renders it.
        return description + type;
    }

    public static String appendIntToString(StringBuilder builder, int value, String suffix) {
        // The builder is changed in place before it is turned into text, so a second call with the
        // same builder repeats value and suffix after the first.
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwoToString(StringBuilder builder, String prefix, String suffix) {
        // The returned String includes whatever the builder held before these two appends.
        builder.append(prefix);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendThreeToString(StringBuilder builder, String prefix, String middle, String suffix) {
        // The three parts go in order after any earlier content, and the builder keeps all of it
        // for later appends.
        builder.append(prefix);
        builder.append(middle);
        builder.append(suffix);
        return builder.toString();
    }

    public static int lengthPlus(String value, int padding) {
        // String.valueOf turns null into "null", so null with padding 2 gives 6.
        return String.valueOf(value).length() + padding;
    }
}
