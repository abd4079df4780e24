/*
 * Singleton that plays AMR audio from the SoundPaths resources through one shared Player.
 * playBackground loops entry 0 forever and playSound plays one entry once. Each creates a player
 * only when sound is on and no player exists, so while any sound holds the player, further
 * requests do nothing. stopBackground stops, frees and closes that player and clears the field,
 * which lets the next request start. Errors are stored in lastError, and the game screen, when
 * set, is asked to refresh.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener{

    private static SoundManager instance;
    private Player player;

    /**
     * Starts on. toggleEnabled flips it but does not stop a sound that is already playing.
     */
    private static boolean enabled = true;
    private static GameScreen gameScreen;
    public String lastError = ""; 

    private SoundManager() {

    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void toggleEnabled() {
        enabled = !enabled;
    }

    public void playBackground() {
        try {
            if (isEnabled()) {
                if (player == null) {
                    player = Manager.createPlayer(this.getClass().getResourceAsStream(SoundPaths.paths[0]), "audio/amr");
                    if(player != null){
                    // A loop count of -1 repeats the track until the player is stopped.
                    player.setLoopCount(-1);
                    Thread.sleep(1);
                    player.realize();
                    player.start();
                    }
                }
            }
        } catch (MediaException e) {
            // A player that could not be realized or started is closed, so later sounds can play.
            stopBackground();
            lastError = "play bg = " + e.toString();
            if(gameScreen != null){
                gameScreen.refresh();
            }
            System.out.println("Exception in sound play " + e.toString());
        } catch (IOException | InterruptedException e) {

        }
    }

    public void stopBackground() {

        try {
            if (player == null) {
                return;
            }
            // The player is stopped, then deallocated, then closed. The field is cleared only
            // after all three succeed, and that is what lets a later play call build a new player.
            player.stop();
            player.deallocate();
            player.close();

            player = null;

        } catch (MediaException e) {
            lastError = "stopbg me= " + e.toString();
            if(gameScreen != null){
                gameScreen.refresh();
            }
            System.out.println("Exception in sound stop " + e.toString());
        } catch (IllegalStateException e) {
            lastError = "stopbg e = "+e.toString();
            if(gameScreen != null){
                gameScreen.refresh();
            }
            System.out.println("IllegalStateException in sound play " + e.toString());
        }
    }

    public void playSound(int code) {
        try {
            if (isEnabled()) {
                if (player == null) {
                    // code indexes SoundPaths.paths, for example 3 for tap. An index outside 0 to
                    // 5 throws, which the catch below handles.
                    player = Manager.createPlayer(this.getClass().getResourceAsStream(SoundPaths.paths[code]), "audio/amr");
                    if(player != null){
                      Thread.sleep(1);
                    player.realize();
                    player.start();  
                    }
                   

                }
            }
        } catch (Exception e) {
                // Any failure here, including a bad index, shuts down whatever player is currently
                // held.
                stopBackground();
                lastError = "play = "+e.toString();
                if(gameScreen != null){
                    gameScreen.refresh();
                }
            System.out.println("Exception in sound play " + e.toString());

        }
    }

    /**
     * Required by PlayerListener; it ignores every event, and this code registers no listener.
     */
    public void playerUpdate(final Player p, String string, Object o) {
    }
}
