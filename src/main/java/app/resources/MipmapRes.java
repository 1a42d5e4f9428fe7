package app.resources;

public abstract class MipmapRes {
    /**
     * This is the only id in this class. Like the rest, it is static and can be reassigned.
     */
    public static int logo = 2131689498;
}
