/*
 * A two-frame sprite button. The image is split into left and right halves: frame 0 is drawn
 * normally and frame 1 while the button is held. press shows frame 1 when the point is inside the
 * hit box. release reports a click only if the point is still inside and frame 1 is showing, then
 * goes back to frame 0. Both ask the owning GameScreen to repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Button {
    private GameScreen gameScreen;
    private Sprite sprite;
    private int posX, posY;
    private int width, height;

    private Button() {
    }

    public Button(GameScreen gameScreen, Image buttonImage) {
        this.gameScreen = gameScreen;
        // Each frame is half the image width and the full height, so an 80x30 image gives two
        // 40x30 frames.
        sprite = new Sprite(buttonImage,buttonImage.getWidth()/2,buttonImage.getHeight());
        sprite.setFrame(0);
        width = sprite.getWidth();
        height = sprite.getHeight();
        
    }

    public void paint(Graphics g) {
        if (sprite != null) {
            sprite.paint(g);
        }
    }

    public boolean press(int x, int y) {
        boolean pressed = false;
        if (sprite != null && contains(x, y)) {
            sprite.setFrame(1);
            gameScreen.repaint();
            pressed = true;
            System.out.println("true");
        }
        return pressed;
    }

    public boolean release(int x, int y) {
        boolean clicked = false;
        // A press that began outside leaves frame 0 showing, so releasing over the button then
        // returns false.
        if (contains(x, y) && sprite.getFrame() == 1) {
            clicked = true;
        }
        // The reset happens whether or not the release counts as a click, so dragging off the
        // button cancels the press.
        sprite.setFrame(0);
        gameScreen.repaint();
        return clicked;
    }

    /**
     * posX and posY copy the sprite position for contains; both stay 0 until this is called.
     */
    public void setPosition(int x, int y) {
        if (sprite != null) {
            posX = x;
            posY = y;
            sprite.setPosition(x, y);
        }
    }

    private boolean contains(int x, int y) {
        boolean contained = false;
        // The hit box is the drawn frame: posX to posX + width - 1 and posY to posY + height - 1.
        if (x >= posX && x < (posX + width) && y >= posY && y < (posY + height)) {
            contained = true;
        }
        return contained;
    }
    
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }
}
