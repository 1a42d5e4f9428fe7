/*
 * Holds three mutable int identifiers, keyed by name, as static fields.
 */
package app.resources;

public abstract class ArrayRes {
    public static int camera_model_names = 2131820544;
    public static int shutter = 2131820546;
    public static int template_search_terms = 2131820547;
}
