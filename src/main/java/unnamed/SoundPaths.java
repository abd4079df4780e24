/*
 * Sound resource paths, indexed by the code passed to SoundManager; index 0 is the looping
 * background track.
 */
package unnamed;

public class SoundPaths {
    public static final String[] paths = {
        "/media/background.amr",
        "/media/slide.amr",
        "/media/tunnel.amr",

        "/media/tap.amr",
        "/media/collide.amr",

        "/media/fireball.amr",
    };
}
