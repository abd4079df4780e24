/*
 * Builds a player name one letter at a time. update moves a tick counter through 1, 2, 3. When a
 * submit is pending on tick 3, it appends the selected letter to the shared static buffer, up to 8
 * characters.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TextEntry {
    public GameScreen gameScreen;
    /**
     * These fields are static, so the pending request and the name built so far are shared by all
     * instances.
     */
    public static boolean submitRequested=false;
    private int counter=0;
    private boolean active=false;
    public static byte nameLength=0;
    private int letterIndex=0;
    private int offset=0;
    public char[] letters={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
    public String alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Font font;
    public static String name = "";
    public static String scratch = "";
    public static StringBuffer nameBuffer = new StringBuffer();
    public int tick = 0;
    public TextEntry(GameScreen _gamescreen){
        font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
        gameScreen = _gamescreen;
    }
    public void advanceTick() {
        if(tick == 3) {
            tick = 0;
        }
        tick++;
    }

    public void update() {
        
        advanceTick();
        // A request made on tick 1 or 2 waits until the counter reaches 3, so at most one letter
        // is accepted every three updates.
        if(submitRequested&&(tick >= 3)){
            // Once 8 letters are stored, a request is still used up but adds nothing.
            if(nameLength<8){
                name = nameBuffer.append(letters[letterIndex]).toString();
                nameLength++;
            } 
            tick = 0;
            submitRequested=false;
            if(letterIndex<2){
                letterIndex=0;
            }
        }
        // Gives other threads a chance to run between updates.
        Thread.yield();
        
    }
    
}
