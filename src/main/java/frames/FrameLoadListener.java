package frames;

/** Asked for the next page of a paged result list. */
public interface FrameLoadListener {

    void onLoadMore(int page, boolean isFromSwipeLoad);
}
