/*
 * Maps a preset name to a pixel length by exact, case-sensitive comparison; a null name falls
 * through to 0.
 */
package unnamed;

/**
 * Export presets by name: the longest side, in pixels, of the exported collage. An unknown name
 * gives 0, which keeps the canvas size.
 */
public class Alignment {

    public static int resolve(String name) {
        if ("low".equals(name)) {
            return 640;
        } else if ("middle".equals(name)) {
            return 1080;
        } else if ("high".equals(name)) {
            return 1600;
        }
        return 0;
    }
}
