/*
 * Holds a single static version label.
 */
package unnamed;

public class VersionInfo {
    
    public static String version = "Version";
}
