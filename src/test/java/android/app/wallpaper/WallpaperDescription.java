/*
 * An empty final class in the platform's package, with a private constructor, so the name resolves
 * when the test runtime loads it.
 */
package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this class, which android-all 35 lacks; it only has
 * to load.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
