/*
 * Full-screen canvas that forwards painting and key events to the midlet's static game engine, and
 * stops sound when hidden. Key codes -7 and -6 are routed to dedicated soft-key handlers; all
 * others go to keyDown and keyUp. Events that arrive before the engine exists are dropped.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
    public GameMidlet midlet;
	public GameCanvas(GameMidlet midlet)
	{
		this.midlet = midlet;
		GameMidlet.canvasShown = true;
	}
 	protected void hideNotify()
	{
		// Unlike the key handlers, this is not null-checked, so hiding before createGame returns
		// throws.
		GameMidlet.game.onHide();
		midlet.stopSound();
	}
 	protected synchronized void keyPressed(int keyCode)
    {
        if (GameMidlet.game != null) 
        {
			switch (keyCode)
			{
				// -7 goes to the left soft-key handler and -6 to the right one, and the release
				// handlers use the same mapping.
				case (-7): GameMidlet.game.softLeftPressed();
							 break; 
				case (-6):  GameMidlet.game.softRightPressed();
							 break;
				default:  GameMidlet.game.keyDown(keyCode);
						break;			
			}
       }
	
	}
 	protected void paint(Graphics g)
	{
		if (GameMidlet.game != null) GameMidlet.game.paint(g);
	}
  	protected synchronized void keyReleased(int keyCode)
    {
        if (GameMidlet.game != null) 
        {
			switch (keyCode)
			{
				case (-7): GameMidlet.game.softLeftReleased();
							 break; 
				case (-6):  GameMidlet.game.softRightReleased();
							 break;
				default:  GameMidlet.game.keyUp(keyCode);
						 break;
			}
        }
	}
 	protected void showNotify()
	{
		// Showing again only calls onResume, which does nothing in the midlet itself, so
		// restarting sound is left to subclasses.
		midlet.onResume();
	}

}
