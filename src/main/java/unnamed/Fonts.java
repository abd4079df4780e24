/*
 * Shared monospace fonts in small, medium and large sizes, each plain and bold. They are created
 * once when the class loads, so drawing code can reuse them instead of calling Font.getFont each
 * time.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class Fonts {
    public static final Font smallMono      = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font smallMonoBold  = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font mediumMono     = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font mediumMonoBold = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font largeMono      = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font largeMonoBold  = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_LARGE);
}
