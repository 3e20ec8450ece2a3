package listener;

import java.util.List;

/** Small list and text helpers. */
public final class ListUtils {

    private ListUtils() {
    }

    public static String appendAndClose(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** The n-th element from the end (1 = last), or null when the list is shorter. */
    public static Object getFromEnd(int n, List list) {
        if (list == null || list.size() < n) return null;
        return list.get(list.size() - n);
    }
}
