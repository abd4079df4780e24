/*
 * Static game settings and save-name values, plus the key codes this code treats as the left and
 * right soft keys.
 */
package unnamed;

public class GameConfig {
    
    public static int threshold = 300;
    public static int timeLimit = 3000;
    public static final String[] saveSlots = {""};
    public static String savePrefix = "TempleThief_"; 
    
    private GameConfig() {
    }
    
    public static int getLeftSoftKey(){
        return -6;
    }
    
    public static int getRightSoftKey(){
        return -7;
    }
}
