/*
 * Draws a high score table under an optional title sprite. onEnter must run before painting,
 * because it sets the row count, font and row geometry. Each row reads the name and score at the
 * same index of the score table's arrays.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreListScreen extends GameScreen
{
	protected GameMidlet midlet;
	protected GameEngine game;
	protected String titleText;
	protected Sprite titleSprite;
	protected int rowCount;
	protected int textColor;
	protected int firstRowY;
	protected int rowHeight;
	protected Font font;
	
	public ScoreListScreen(GameMidlet midlet, GameEngine game, int textColor, String titleText)
	{
		super(midlet);
		this.midlet = midlet;
		this.game = game;
		this.textColor = textColor;
		this.titleText = titleText;
	}	
	public void releaseImages()
	{
		titleSprite = null;
	}
	protected void drawRows(Graphics g)
	{
		for (int i =0; i< rowCount; i++)
		{
			g.setColor(textColor);
			g.setFont(font);
			// Row i is drawn at firstRowY + i * rowHeight, so the third row (i = 2) sits at 55 +
			// 40 = 95.
			g.drawString( (i+1) + ".",20,firstRowY+ (i*rowHeight), Graphics.TOP | Graphics.LEFT);
			// Rows with a score of 0 or less show only their number. An empty name is drawn as
			// "...".
			if (game.hiscores.scores[i] > 0)
			{
				if (game.hiscores.names[i].compareTo("") == 0) g.drawString("...",35,firstRowY + (i*rowHeight), Graphics.TOP | Graphics.LEFT);
				else g.drawString( game.hiscores.names[i],35,firstRowY + (i*rowHeight), Graphics.TOP | Graphics.LEFT);
				// The score is right-aligned at screenWidth minus 20.
				g.drawString( game.hiscores.scores[i] + "",midlet.screenWidth-20,firstRowY + (i*rowHeight), Graphics.TOP | Graphics.RIGHT);
			 }
		}
	}
	public void cleanup()
	{
		
	}
	public void onEnter()
	{
		// An empty title means no title is drawn.
		titleSprite = titleText.compareTo("") == 0 ? null : new Sprite(titleText);
		rowCount = game.getScoreCount();
		font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		firstRowY = 55;
		rowHeight = 20;
	}
	public void paint(Graphics g)
	{
			if(titleSprite != null) titleSprite.draw(g,0,0);
			drawRows(g);
	}
}
