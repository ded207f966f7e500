/*
 * Stand-in for Nokia's UI API class of this name, which is not served: an abstract Canvas that
 * asks for full-screen mode, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
