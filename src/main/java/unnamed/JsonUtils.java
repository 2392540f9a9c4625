package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

final class JsonUtils {

    /**
     * Null for a null array; each element is read as text.
     */
    static List<String> toStringList(JSONArray array) {
        if (array == null) return null;
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }
}
