package util;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /** The n-th element from the end (1 is the last); null when the list is shorter. */
    public static <T> T getFromEnd(int n, List<T> list) {
        int i = list.size() - n;
        return i >= 0 && n > 0 ? list.get(i) : null;
    }
}
