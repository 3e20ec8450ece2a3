package helpers;

/** One step of Home's walkthrough: the view it points at, with a title and a description. */
public final class WalkthroughStep {
    public final int viewId;
    public final String title;
    public final String description;

    public WalkthroughStep(int viewId, String title, String description) {
        this.viewId = viewId;
        this.title = title;
        this.description = description;
    }
}
