/*
 * A Sprite whose frames are glyphs: the frame for a character is its index in the charset.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class BitmapFont extends Sprite
{
	private String charset;

	public BitmapFont(String name, int columns, int rows)
	{
		super(name, columns, rows);
	}

	public void setCharset(String chars)
	{
		charset = chars;
	}

	/**
	 * Each glyph is drawn width + spacing pixels right of the one before.
	 */
	public void drawText(Graphics g, String text, int x, int y, int spacing)
	{
		for (int i = 0; i < text.length(); i++)
		{
			drawFrame(g, x + i * (width + spacing), y, charset.indexOf(text.charAt(i)));
		}
	}
}
