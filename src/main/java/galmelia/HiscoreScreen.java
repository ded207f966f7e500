/*
 * Draws the high-score table on top of ScoreListScreen. onEnter sets the row layout, loads the
 * header sprite and restarts the looping intro music. drawRows then paints the header and one
 * rank, name and score line per row from game.hiscores.
 */
package galmelia;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.ScoreListScreen;
import app.game.Sprite;

import javax.microedition.lcdui.Graphics;

public class HiscoreScreen extends ScoreListScreen {  
  private Sprite header;  
  
  public HiscoreScreen(GameMidlet midlet, GameEngine game, int textColor, String fileName) {
  	super(midlet, game, textColor, fileName);
  }
  
  protected void drawRows(Graphics g) {
  	// Centers the header horizontally within midlet.screenWidth, 20 pixels from the top.
  	header.draw(g, (midlet.screenWidth - header.width)/2, 20);
  	
  	for (int i=0; i<rowCount; ++i) {
  		g.setColor(textColor);
  		g.setFont(font);
  		// Row i sits at firstRowY + i*rowHeight, so with the onEnter values the third row (i=2) is
  		// at y 110. The rank is drawn even when the row has no score.
  		g.drawString((i+1)+".", 20, firstRowY+i*rowHeight, g.TOP | g.LEFT);
  		
  		// Skipping rows with no score already set. 
  		if (game.hiscores.scores[i] <= 0)
  			continue;
  		
  		// Player name for this row.
  		if (game.hiscores.names[i].compareTo("") == 0)
  			g.drawString("...", 35, firstRowY+i*rowHeight, g.TOP | g.LEFT);
  		else
  			g.drawString(game.hiscores.names[i], 35, firstRowY+i*rowHeight, g.TOP | g.LEFT);
  		
  		// Player score for this row.
  		String strScore = game.hiscores.scores[i]+"";
  		// Right-aligned, so scores of any length end 20 pixels before screenWidth.
  		g.drawString(strScore, midlet.screenWidth - 20, firstRowY+i*rowHeight, g.TOP | g.RIGHT);
  	}
  }
  
  public void onEnter() {
  	super.onEnter();  	
  	// These come after super.onEnter so they replace whatever layout the base class set.
  	firstRowY = 50;
  	rowHeight = 30;  	
  	
  	header = new Sprite("hiscore");
  	 
  	midlet.stopMusic();
  	midlet.playMidiFile("intro");
  	midlet.setLooping(true);
  }
}
