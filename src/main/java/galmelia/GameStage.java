/*
 * Serves as the engine's screen factory, building the hiscore, menu, play and title screens around
 * the same midlet and this engine. Its own tick and resume do nothing.
 */
package galmelia;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.GameScreen;

/**
 * A single game core class.
 */
public class GameStage extends GameEngine {
  /**
   * Half the end-of-round countdown in ticks: at speed 10 "You win" or "You lose" shows for three
   * seconds.
   */
  public static final int ROUND_LENGTH = 15;
  private GameMidlet game;
  
  public GameStage(GameMidlet midlet, int speed, int scoreCount) {
  	super(midlet, speed, scoreCount);
  	game = midlet;
  }
  
  public void tick() {
  }
  
  public void resume() {
  }
  
  public GameScreen createHiscoreScreen() {
    // The score text is drawn in red (0xff0000).
    return new HiscoreScreen(game, this, 0xff0000, "bg");
  }  
  
  public GameScreen createMenuScreen() {
    return new MenuScreen(game, this);
  }
  
  public GameScreen createGameScreen() {
    return new PlayScreen(game, this);
  }

	public GameScreen createTitleScreen() {
		return new TitleScreen(game, this);
	}
}
