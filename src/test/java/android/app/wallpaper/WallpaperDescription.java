// Fills a gap of the Robolectric host: its WallpaperManager shadow refers to this class, which the
// android-all jar of this SDK lacks, so WallpaperManager.getInstance threw NoClassDefFoundError.
package android.app.wallpaper;

/**
 * Has no members; only a class of this package and name needs to be on the test classpath.
 */
public final class WallpaperDescription {
}
