/*
 * Empty abstract Canvas subclass that adds no members.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {
}
