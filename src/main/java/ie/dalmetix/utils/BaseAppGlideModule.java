/*
 * Registers the app with Glide's annotation processor, which generates the GlideApp entry point
 * with default options.
 */
package ie.dalmetix.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class BaseAppGlideModule extends AppGlideModule {
}
