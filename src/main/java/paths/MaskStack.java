/*
 * Keeps masks in the order they were added; currentMask is the last one, or null when there are
 * none.
 */
package paths;

import java.util.ArrayList;

public class MaskStack {
    public ArrayList<EraseMask> masks = new ArrayList<>();

    public EraseMask currentMask() {
        return masks.isEmpty() ? null : masks.get(masks.size() - 1);
    }
}
