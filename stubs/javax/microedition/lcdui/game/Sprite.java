/*
 * Stand-in for MIDP's javax.microedition.lcdui.game.Sprite, written for this game from its own
 * calls, with only the members the game uses. MicroEmulator's Sprite reads frame n of a one-row
 * sheet below the image, so pixel-level collision throws for every frame past 0. This class comes
 * ahead of microemu-midp on the class path of the tests and of the start command, and is never
 * packed into the MIDlet jar.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    private Image image;
    private int columns;
    private int frameCount;
    private int frame;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    /**
     * Frames are frameWidth x frameHeight cells of the image, numbered left to right, then top to
     * bottom.
     */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    public void setImage(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        setSize(frameWidth, frameHeight);
        columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    /** After the last frame comes frame 0 again. */
    public void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    private int frameX() {
        return frame % columns * getWidth();
    }

    private int frameY() {
        return frame / columns * getHeight();
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), 0, getX(), getY(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        return isVisible() && s.isVisible() && collides(s.image, s.getX(), s.getY(), s.frameX(),
                s.frameY(), s.getWidth(), s.getHeight(), pixelLevel);
    }

    /** The image is taken as drawn with its top-left corner at (x, y). */
    public final boolean collidesWith(Image image, int x, int y, boolean pixelLevel) {
        return isVisible()
                && collides(image, x, y, 0, 0, image.getWidth(), image.getHeight(), pixelLevel);
    }

    /**
     * The other shape is the w x h area of other at (srcX, srcY), placed at (x, y). At pixel level
     * the overlap collides only where both sides have a fully opaque pixel.
     */
    private boolean collides(Image other, int x, int y, int srcX, int srcY, int w, int h,
            boolean pixelLevel) {
        int left = Math.max(getX(), x);
        int top = Math.max(getY(), y);
        int right = Math.min(getX() + getWidth(), x + w);
        int bottom = Math.min(getY() + getHeight(), y + h);
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels(image, frameX() + left - getX(), frameY() + top - getY(), right - left,
                bottom - top);
        int[] theirs = pixels(other, srcX + left - x, srcY + top - y, right - left, bottom - top);
        for (int i = 0; i < mine.length; i++) {
            if (mine[i] >>> 24 == 0xFF && theirs[i] >>> 24 == 0xFF) {
                return true;
            }
        }
        return false;
    }

    private static int[] pixels(Image image, int x, int y, int w, int h) {
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, x, y, w, h);
        return argb;
    }
}
