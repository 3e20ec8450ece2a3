package imaging;

import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module base; the defaults of Glide serve it. */
public abstract class GlideModuleBase extends AppGlideModule {
}
