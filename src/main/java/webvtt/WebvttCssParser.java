/*
 * Wraps media3's package-private WebVTT CSS parser through reflection. The constructor builds one
 * parser instance and looks up parseBlock once, making both accessible; each parseBlock call
 * invokes that method on the shared instance.
 */
package webvtt;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Parses a STYLE block through media3's own WebVTT CSS parser, which media3 keeps package-private.
 */
final class WebvttCssParser {

    private final Object parser;
    private final Method parseBlock;

    WebvttCssParser() {
        try {
            Class<?> type = Class.forName("androidx.media3.extractor.text.webvtt.WebvttCssParser");
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            parser = constructor.newInstance();
            parseBlock = type.getDeclaredMethod("parseBlock", ParsableByteArray.class);
            parseBlock.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            // A missing class or member fails here, when the object is built, not at first use.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    List<WebvttCssStyle> parseBlock(ParsableByteArray input) {
        try {
            return (List<WebvttCssStyle>) parseBlock.invoke(parser, input);
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside media3's parseBlock arrives as an
            // InvocationTargetException, so it is also rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
