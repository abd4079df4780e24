/*
 * Unit checks for parts of the game: score sorting, button hit testing, the character slide, atan2
 * and image rotation. Each test still starts the MIDlet through GameTestBase. Only the slide test
 * waits for the menu, since it drives the live screen's fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class RulesTest extends GameTestBase {

    @Test
    public void sortScoresOrdersDescendingWithDuplicates() {
        GameScreen.scores = new int[] {1000, 6000, 3000, 3000, 500, 6000};
        // sortScores takes the inclusive bounds 0 and 5 and sorts in descending order, keeping
        // both copies of each duplicate.
        GameScreen.sortScores(0, 5);
        assertArrayEquals(new int[] {6000, 6000, 3000, 3000, 1000, 500}, GameScreen.scores);
    }

    @Test
    public void buttonClicksOnlyOnPressAndReleaseInsideItsFrame() {
        Button button = new Button(screen, ImageUtil.loadImage("mainflow/buttons/play"));
        // At (10, 20) the frame accepts x from 10 to 89 and y from 20 to 49, so it is 80 by 30. A
        // release counts only after a press inside the frame, and a release outside fails and ends
        // the press.
        button.setPosition(10, 20);
        assertFalse(button.press(90, 20));
        assertFalse(button.press(10, 19));
        assertFalse(button.release(10, 20));
        assertTrue(button.press(10, 20));
        assertTrue(button.release(89, 49));
        assertTrue(button.press(89, 49));
        assertFalse(button.release(89, 50));
        assertFalse(button.release(10, 20));
    }

    @Test
    public void updateSlideMovesBothImagesAcrossAndEndsTheSlide() throws Exception {
        toMenu();
        screen.slideDuration = 1000000;
        screen.fromIndex = 1;
        screen.characterIndex = 0;
        // Half of a 1,000,000 ms slide from index 1 back to 0 gives slideX 400 and target 0, still
        // sliding. Past the duration, toward index 2, it gives -200 and 200 and ends the slide.
        screen.slideStart = System.currentTimeMillis() - 500000;
        screen.updateSlide();
        assertEquals(400, screen.slideX);
        assertEquals(0, screen.slideTargetX);
        assertTrue(screen.isSliding());
        screen.characterIndex = 2;
        screen.slideStart = System.currentTimeMillis() - 2000000;
        screen.updateSlide();
        assertEquals(-200, screen.slideX);
        assertEquals(200, screen.slideTargetX);
        assertFalse(screen.isSliding());
    }

    @Test
    public void atan2CoversEveryQuadrantAndAxis() {
        float[][] points = {{1, 1}, {1, -1}, {-1, -1}, {-1, 1}, {2, 1}, {-2, 1}, {1, 0}, {-1, 0}};
        for (float[] p : points) {
            // The arguments are y then x, as in Math.atan2, and the results must match within 0.01
            // radians. (0, 0) returns exactly 0.
            assertEquals(Math.atan2(p[0], p[1]), MathUtil.atan2(p[0], p[1]), 0.01);
        }
        assertEquals(0f, MathUtil.atan2(0, 0), 0f);
    }

    @Test
    public void rotateImageByNinetyDegreesTurnsClockwise() {
        // The opaque 3 by 3 image holds 0 to 8 row by row. After turning, the top row reads 6, 3,
        // 0, which is the old left column from bottom to top, a clockwise turn. Alpha is masked
        // off before comparing.
        int[] pixels = new int[9];
        for (int i = 0; i < 9; i++) {
            pixels[i] = 0xFF000000 | i;
        }
        Image rotated = ImageUtil.rotateImage(Image.createRGBImage(pixels, 3, 3, true), 90);
        int[] out = new int[9];
        rotated.getRGB(out, 0, 3, 0, 0, 3, 3);
        for (int i = 0; i < 9; i++) {
            out[i] &= 0xFFFFFF;
        }
        assertArrayEquals(new int[] {6, 3, 0, 7, 4, 1, 8, 5, 2}, out);
    }
}
