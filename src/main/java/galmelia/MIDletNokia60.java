/*
 * Plugs the game into the shared midlet framework. The base class gets fixed constructor values,
 * and the factory methods supply a GameCanvas, a MIDI sound manager, a GameStage engine and a
 * MenuScreen as the first screen.
 */
package galmelia;

import app.game.GameCanvas;
import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.GameScreen;
import app.game.MidiSoundPlayer;
import app.game.SoundManager;

import javax.microedition.lcdui.Canvas;

public class MIDletNokia60 extends GameMidlet {
  public MIDletNokia60() {
    super(176, 208, "gif");    
	}
  
  public Canvas createCanvas() {
	  return new GameCanvas(this);
  }
  
  public SoundManager createSoundPlayer() {
	  return new MidiSoundPlayer(this, 5);
  }
  
  public GameEngine createGame() {
		// The engine is built with speed 10 and a score table of 5 rows.
		return new GameStage(this, 10, 5);
	}
  
  public GameScreen createScreen() {
    return new MenuScreen(this, GameMidlet.game);
  }	
}
