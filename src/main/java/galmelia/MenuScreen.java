/*
 * Runs the main menu: a blinking three-option selector over the title image, moved with the arrow
 * keys. FIRE or 5 confirms the choice. Confirming first paints a "Loading..." frame and only then
 * switches the engine to the chosen stage. Going too long without a key press sends the engine to
 * stage 1.
 */
package galmelia;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.GameScreen;
import app.game.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends GameScreen {
  private GameMidlet game;
  private GameEngine stage;
  
  private Sprite titleImage;
  private Sprite menuImage;
  private int frame;
  private int loading;
  private int selection;
  
  public MenuScreen(GameMidlet game, GameEngine stage) {
  	super(game);
    this.game = game;
    this.stage = stage;
  }
  
  /**
   * Maps selection to a stage: 0 to 4, 1 to 5, 2 to 7.
   */
  public void activateSelection() {
  	switch (selection) {
			case 0:
				stage.switchStage((byte) 4);
				break;
			case 1:
				stage.switchStage(game.stateQuit);
				break;
			case 2:
				stage.switchStage((byte) 7);
				break;
		}
  }
  
  
  public void releaseImages() {
  	titleImage = null;
  	menuImage = null;    
  }
  
  public void onEnter() {
    titleImage = new Sprite("title");
    menuImage = new Sprite("select", 3, 1);
    frame = stage.speed*20;
    selection = 0;
    loading = 0;
  }
  
  public void onKeyPressed(int keyCode) {
  	switch (keyCode) {
			// The arrow keys step selection through 0..2 and wrap around, so UP at 0 gives 2 and
			// DOWN at 2 gives 0.
			case Canvas.UP: case Canvas.RIGHT:
				selection--;
				if (selection < 0)
					selection = 2;
				break;
			case Canvas.LEFT: case Canvas.DOWN:
				selection++;
				if (selection > 2)
					selection = 0;
				break;
			case Canvas.FIRE: case Canvas.KEY_NUM5:
				loading = 1;
				break;
		}
  	  	
  	// Any key, even an unhandled one, restarts the idle countdown, but at speed*10, half the
  	// speed*20 set on entry.
  	frame = stage.speed*10;
  }
  
  public void paint(Graphics g) {
  	if (loading == 0) {
  		titleImage.draw(g, 0, 0);
  		
	    // Blinking menu selection
	    if (frame%5>2) {
	      // Drawn only when frame%5 is 3 or 4, so the selector shows on two ticks out of every
	      // five. selection picks the sprite cell.
	      menuImage.drawFrame(g, (game.screenWidth - menuImage.width)/2, game.screenHeight-40, selection);
	    }
  	}
  	else {
  		// "Loading" screen
  		
      Font myFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL);
      g.setFont(myFont);
      // setColor ignores the high byte, so this is black and the next call gives white.
      g.setColor(0xff000000);
      g.fillRect(0, 0, game.screenWidth, game.screenHeight);
      g.setColor(0x00ffffff);
      g.drawString("Loading...", game.screenWidth - myFont.stringWidth("Loading..."), game.screenHeight - myFont.getHeight() - 3, g.TOP | g.LEFT);
      
      // Called from paint, so the loading frame is already drawn when the stage switches.
      activateSelection();
  	}
	}
  
  public void tick() {    
    frame--;
    
    // Leave the menu if there was no user action for some time 
    if (frame < 0) {
      stage.switchStage((byte) 1);
    }
    
  }
}
