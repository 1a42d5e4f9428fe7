/*
 * Receives an id lookup's outcome: the id, or the failure.
 */
package ad.internal;

public interface IdCallback {
    void onIdLoaded(String id);
    void onIdError(Throwable t);
}
