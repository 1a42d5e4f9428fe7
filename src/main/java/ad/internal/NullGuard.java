/*
 * Throws ClassCastException when the given object is non-null; a null argument passes silently.
 */
package ad.internal;

public abstract class NullGuard {
    public static void assertNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
}
