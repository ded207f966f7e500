/*
 * Steps the game through its stages: 1 title, 2 menu, 4 new game, 5 quit, 6 name entry form and
 * 7 high score table. A screen queues a stage with switchStage or setState, and the midlet's frame
 * loop applies it in update on the next frame: the old screen releases its images and the new one
 * enters before it is painted. The canvas hands paint and keys on to the current screen, keys as
 * their game action. Subclasses build the screens through the create factories.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class GameEngine
{
	public static boolean won;
	public static boolean lost;
	public static boolean paused;
	private static byte nextStage;
	public int speed;
	public HiscoreTable hiscores;
	private GameMidlet midlet;
	private GameScreen screen;

	/**
	 * speed is the frame rate, so at speed 10 a screen ticks ten times a second.
	 */
	public GameEngine(GameMidlet midlet, int speed, int scoreCount)
	{
		this.midlet = midlet;
		this.speed = speed;
		midlet.setFrameRate(speed);
		hiscores = new HiscoreTable(scoreCount);
		setState((byte) 1);
	}
	public abstract void tick();
	public abstract void resume();
	public abstract GameScreen createTitleScreen();
	public abstract GameScreen createMenuScreen();
	public abstract GameScreen createGameScreen();
	public abstract GameScreen createHiscoreScreen();

	public static void setState(byte stage)
	{
		nextStage = stage;
	}

	public void switchStage(byte stage)
	{
		setState(stage);
	}

	public int getScoreCount()
	{
		return hiscores.scores.length;
	}

	/**
	 * Called once a frame: applies a queued stage, then ticks the screen and the engine. No canvas
	 * screen is shown while the name form is up.
	 */
	public synchronized void update()
	{
		if (nextStage != 0)
		{
			byte stage = nextStage;
			nextStage = 0;
			if (screen != null) screen.releaseImages();
			screen = null;
			switch (stage)
			{
				case 1:
					screen = createTitleScreen();
					break;
				case 2:
					screen = createMenuScreen();
					break;
				case 4:
					// The play screen never clears these itself.
					won = false;
					lost = false;
					paused = false;
					screen = createGameScreen();
					break;
				case 5:
					GameMidlet.quit();
					return;
				case 6:
					new NameEntryForm(midlet, this).show();
					break;
				case 7:
					screen = createHiscoreScreen();
					break;
			}
			if (screen != null) screen.onEnter();
		}
		if (screen != null) screen.tick();
		tick();
	}

	public synchronized void paint(Graphics g)
	{
		if (screen != null) screen.paint(g);
	}

	/**
	 * Hands the screen the key's game action, or the key code where the key has none.
	 */
	public synchronized void keyDown(int keyCode)
	{
		int action = midlet.canvas.getGameAction(keyCode);
		if (screen != null) screen.onKeyPressed(action != 0 ? action : keyCode);
	}

	public void keyUp(int keyCode) {}

	/**
	 * Either soft key pauses, and pressed again resumes.
	 */
	public void softLeftPressed()
	{
		paused = !paused;
		if (!paused) resume();
	}

	public void softRightPressed()
	{
		softLeftPressed();
	}

	public void softLeftReleased() {}

	public void softRightReleased() {}

	public void onHide()
	{
		paused = true;
	}

	public void handleCommand(Command cmd, Displayable disp) {}

	public synchronized void shutdown()
	{
		if (screen != null) screen.releaseImages();
		screen = null;
	}
}
