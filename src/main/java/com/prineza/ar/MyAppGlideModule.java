package com.prineza.ar;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * This {@link AppGlideModule} implementation will be used by Glide's generated API
 * when building an API for loading images, so this can be used to affect the output of
 * calls like {@link GlideApp#with(Activity)},
 *
 * <p>See the Generated API documentation (https://bumptech.github.io/glide/doc/generatedapi.html)
 * for more information.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
