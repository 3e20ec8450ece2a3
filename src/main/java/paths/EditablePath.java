package paths;

import android.graphics.Path;

import java.util.ArrayList;

/** A path kept as its segments, so segments can be dropped and the path rebuilt. */
public class EditablePath {
    public Path path = new Path();
    public ArrayList<PathItem> items = new ArrayList<>();
    // 1: inverted selection, filled even-odd
    public int kind;
    public Path.Direction direction = Path.Direction.CW;
    public Runnable changeListener;

    public ArrayList<PathItem> getItems() {
        return new ArrayList<>(items);
    }

    /** Rebuilds the path from the items; notify tells the change listener. */
    public void update(boolean notify) {
        path.rewind();
        if (kind == 1) path.setFillType(Path.FillType.EVEN_ODD);
        for (PathItem item : items) item.apply(path);
        if (notify && changeListener != null) changeListener.run();
    }

    public void reset() {
        items.clear();
        update(true);
    }

    public void copyFrom(EditablePath other) {
        kind = other.kind;
        direction = other.direction;
        items = other.getItems();
        update(false);
    }

    public void deleteLastNode() {
        if (!items.isEmpty()) items.remove(items.size() - 1);
        update(true);
    }
}
