package xd;

/**
 * A tap on a collection card: its catalog id, whether it is free (1) and its name.
 */
public interface FrameTextureAction {
    void openCatalog(int catalogId, int visType, String name);
}
