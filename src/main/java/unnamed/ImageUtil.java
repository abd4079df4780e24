/*
 * Image helpers. loadImage maps a short name to a PNG under /image and returns null instead of
 * throwing when the image cannot be loaded. rotateImage builds a new image of the same size by
 * picking, for each destination pixel, the source pixel it rotates back to.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageUtil {
    
    private ImageUtil() {
    }
    
    public static Image loadImage(String resourceName) {
        Image img = null;
        // For example, gameplay/coin becomes /image/gameplay/coin.png.
        String path = "/image/" + resourceName + ".png";
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }
    
  public static Image rotateImage( Image img, float degrees ) {
    final int   w  = img.getWidth();
    final int   h  = img.getHeight();
    int[]       rgb0 = new int[ w * h ];
    img.getRGB( rgb0, 0, w, 0, 0, w, h );

    int[]       rgb1 = new int[ w * h ];

    final double  rad = ( degrees * Math.PI ) / 180.0;
    final float   sin = (float) Math.sin( rad );
    final float   cos = (float) Math.cos( rad );
    // Sine and cosine are scaled by 256 so the loop can use integer math. At 90 degrees isin is
    // 256 and icos truncates to 0.
    final int     isin = (int) ( 256.0f * sin );          // 8.8 fixed point
    final int     icos = (int) ( 256.0f * cos );

    int           cx = -( w >> 1 );                       // Image's center offset
    int           cy = -( h >> 1 );

    for ( int dy = 0 ; dy < h ; ++dy, ++cy )
    {                               // Destination Y
        int     tx = cx;                                  // Destination X
        for ( int dx = 0 ; dx < w ; ++dx, ++tx )
        {                           // Destination X
            // Each destination offset from the centre is rotated back and moved to source
            // coordinates, and >> 8 removes the fixed-point scale. At 90 degrees this gives sx =
            // cy + w/2 and sy = -tx + h/2.
            int     sx = ( ( tx * icos + cy * isin ) >> 8 ) + ( w >> 1 );
            int     sy = ( ( -tx * isin + cy * icos ) >> 8 ) + ( h >> 1 );

            // Samples that fall outside the image are clamped to the nearest edge pixel, so
            // corners the rotation leaves uncovered repeat edge colours instead of turning
            // transparent.
            if ( sx < 0 )
            { sx = 0; }

            if ( sy < 0 )
            { sy = 0; }

            if ( sx > w - 1 )
            { sx = w - 1; }

            if ( sy > h - 1 )
            { sy = h - 1; }

            rgb1[ dx + ( dy * w ) ] = rgb0[ sx + ( sy * w ) ];
        } // for
    } // for

    // Passing true keeps the alpha values read by getRGB.
    return Image.createRGBImage(rgb1, img.getWidth(), img.getHeight(), true);
  } // rotateImage

}
