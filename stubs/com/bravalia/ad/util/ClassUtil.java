// Stand-in for com.bravalia.ad.util.ClassUtil (the maker's ad SDK): creates an instance of a named
// class through its no-argument constructor, or null when the class is absent or cannot be made.
package com.bravalia.ad.util;

public class ClassUtil {
    public static Object createInstanceByClass(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
