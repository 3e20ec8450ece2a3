package listeners;

/** What TextureSelector reports to its menu. */
public interface TextureSelectorListener {
    void onNewTexture();

    void onDeleteTexture();

    void onScaleChanged(int scale);

    void onMaintainAspectChanged(boolean maintainAspect);
}
