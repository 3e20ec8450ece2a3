package callbacks;

/** A listener that carries the object it acts for. */
public class ActionRunnable {
    public final Object target;

    public ActionRunnable(Object target) {
        this.target = target;
    }
}
