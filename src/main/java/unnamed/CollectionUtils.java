/*
 * Emptiness checks that accept null: a null collection, map or SparseArray counts as empty.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Collection;
import java.util.List;
import java.util.Map;

final class CollectionUtils {

    static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    static boolean isNotEmpty(SparseArray<?> array) {
        return array != null && array.size() > 0;
    }

    static <T> T firstOrNull(List<T> list) {
        // Gives null for a null or empty list, and also when the first element is itself null.
        return isEmpty(list) ? null : list.get(0);
    }
}
