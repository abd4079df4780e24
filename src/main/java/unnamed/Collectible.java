/*
 * A pickup placed at a given point. Type 0 loads the coin image worth 10 points, and type 1 the
 * gem worth 20. shiftX moves it sideways, keeping the stored position and the sprite in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Collectible {

    private Image image;
    private Sprite sprite;
    private int posX, posY;
    private int points;
    private int type;
    
    public Collectible(int x,int y, int c_type){
        type=c_type;
        if(type==0){
            image=ImageUtil.loadImage("gameplay/coin");
            points=10;
        }else if(type==1){
            image=ImageUtil.loadImage("gameplay/gem");
            points=20;
        }
        posX=x;
        posY=y;
        // The frame size equals the image size, so the sprite has a single frame.
        sprite=new Sprite(image,image.getWidth(),image.getHeight());
        sprite.setPosition(posX, posY);
    }
    
    public void paint(Graphics g) {
        if(g==null){
            return;
        }
        if (sprite != null) {
            sprite.paint(g);
        }
    }
    
    public  Sprite getSprite(){
        return sprite;
    }
    
    public int getPoints(){
        return points;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }
    
    /**
     * A positive x moves right and a negative x moves left; posY is unchanged.
     */
    public void shiftX(int x){
        posX+=x;
        sprite.setPosition(posX, posY);
    }

    public int getType() {
        return type;
    }
    
}
