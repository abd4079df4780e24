package unnamed;

/**
 * Held by GameScreen.settings; nothing reads it yet.
 */
public class Settings {
}
