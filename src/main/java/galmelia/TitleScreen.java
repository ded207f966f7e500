/*
 * Shows a full-screen title image with looping intro music. It moves the engine to stage 2 on any
 * key press, or when a countdown of speed*10 ticks runs out.
 */
package galmelia;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.GameScreen;
import app.game.Sprite;

import javax.microedition.lcdui.Graphics;

public class TitleScreen extends GameScreen {
  public GameEngine stage;
  public GameMidlet game;
  
  private Sprite titleImage;
  private int timer;
  
  
  public TitleScreen(GameMidlet game, GameEngine stage) {
  	super(game);
    this.game = game;
    this.stage = stage;
  }
  
  public void releaseImages() {
  	titleImage = null;
  }
  
  public void onEnter() {
    titleImage = new Sprite("title");
    timer = stage.speed*10;

    game.stopMusic();
    game.playMidiFile("intro");
    game.setLooping(true);
  }
  
  public void onKeyPressed(int action) {  	
    stage.switchStage((byte) 2);
  }
  
  public void paint(Graphics g) {    
    titleImage.draw(g, 0, 0);    
	}

  public void tick() {
  	// The switch fires on the first tick the timer goes negative. With speed 10 that is 100 ticks,
  	// then the switch on the 101st.
  	timer--;
  	if (timer < 0)
  			stage.switchStage((byte) 2);
	}
}
