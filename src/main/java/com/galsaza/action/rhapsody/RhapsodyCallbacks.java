package com.galsaza.action.rhapsody;

import java.util.List;

/**
 * Result callbacks of RhapsodyApi's catalogue and library requests.
 */
public class RhapsodyCallbacks {

    /**
     * A parsed list, or the failure of its request.
     */
    public interface RhapsodyListCallback<T> {
        void onSuccess(List<T> items);

        void onFailure(Throwable error);
    }

    /**
     * A list request of a search: type and key tell which request the reply belongs to.
     */
    public interface KeyedListCallback<T> {
        /**
         * type and key repeat the request, so one callback can tell apart the replies of several
         * searches.
         */
        void onSuccess(List<T> items, String type, String key);

        /**
         * A failure carries the type only, not the key.
         */
        void onFailure(Throwable error, String type);
    }

    /**
     * One parsed item with the name (id) it was requested under.
     */
    public interface RhapsodyItemCallback<T> {
        /**
         * name repeats the id that was requested, so replies of several requests can be matched.
         */
        void onSuccess(T item, String name);

        /**
         * The failure carries the same name as its request.
         */
        void onFailure(Throwable error, String name);
    }

    /**
     * One parsed item, or the failure of its request.
     */
    public interface RhapsodyItemResultCallback<T> {
        void onSuccess(T item);

        void onFailure(Throwable error);
    }

    /**
     * The pages' name of RhapsodyItemResultCallback.
     */
    public interface ItemResultCallback<T> extends RhapsodyItemResultCallback<T> {
    }

    /**
     * The pages' name of RhapsodyItemCallback, with the type of the key the item was requested
     * under.
     */
    public interface ItemCallback<T, K> extends RhapsodyItemCallback<T> {
    }
}
