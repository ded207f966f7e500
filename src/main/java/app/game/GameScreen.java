/*
 * The base of every screen the engine shows. onEnter loads what the screen needs and runs before
 * its first paint, tick runs once a frame, paint draws it, onKeyPressed takes a key's game action
 * (or its key code where it has none), and releaseImages drops what onEnter loaded. A screen that
 * takes no key of its own, such as the score table, goes back to the menu on a key press.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class GameScreen
{
	public GameScreen(GameMidlet midlet)
	{
	}
	public void onEnter() {}
	public void onKeyPressed(int keyCode)
	{
		GameMidlet.game.switchStage((byte) 2);
	}
	public void paint(Graphics g) {}
	public void tick() {}
	public void releaseImages() {}
}
