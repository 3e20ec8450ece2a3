package paths;

import android.graphics.Path;

/** One segment of an EditablePath, replayed onto its Path when the path is rebuilt. */
public abstract class PathItem {
    public final EditablePath owner;

    public PathItem(EditablePath owner) {
        this.owner = owner;
    }

    public abstract void apply(Path path);
}
