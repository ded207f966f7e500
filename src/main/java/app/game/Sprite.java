/*
 * An image loaded from GameMidlet.resourcePath, cut into columns x rows frames of one size, width
 * by height. Frames are numbered along the rows. Drawing leaves the clip as it found it.
 */
package app.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public int width;
	public int height;
	private Image image;
	private int columns;

	public Sprite(String name)
	{
		this(name, 1, 1);
	}

	public Sprite(String name, int columns, int rows)
	{
		try
		{
			image = Image.createImage(GameMidlet.resourcePath(name));
		}
		catch (IOException e)
		{
			throw new RuntimeException(GameMidlet.resourcePath(name));
		}
		this.columns = columns;
		width = image.getWidth() / columns;
		height = image.getHeight() / rows;
	}

	public void draw(Graphics g, int x, int y)
	{
		drawFrame(g, x, y, 0);
	}

	/**
	 * With 3 columns, frame 4 is the second frame of the second row.
	 */
	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		g.drawRegion(image, (frame % columns) * width, (frame / columns) * height, width, height,
				javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
