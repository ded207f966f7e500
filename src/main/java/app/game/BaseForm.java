/*
 * Builds the base for menu-style forms that push themselves over whatever screen the midlet
 * currently shows. On show, the form remembers the midlet's current screen and pending action,
 * registers itself, and displays. The Back command restores that pair, so forms nest like a stack.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class BaseForm extends Form implements CommandListener
{
	protected GameMidlet midlet;
	private Displayable previousScreen;
	private Runnable previousAction;
	
	public BaseForm(GameMidlet parent, String title)
	{
		super(title);
		midlet = parent;
		
		
		
		addCommand(midlet.backCommand);
	}
	public void commandAction (Command cmd, Displayable disp)
	{
		
		if (cmd == midlet.backCommand) goBack();
			
	}
	public void onClosed() {}
	public void buildContent() {}
	public void showNext(Runnable nextAction)
	{
		
		// Both values must be captured before setNext overwrites them, or Back would return to
		// this same form.
		previousScreen = midlet.currentScreen;
		previousAction = midlet.pendingAction;
		
		// Subclasses add their items here, so calling show twice would append the content twice.
		buildContent();
		setCommandListener(this);
		midlet.setNext(this, nextAction);
		midlet.showCurrent();
	}
	
	public void show()
	{
		showNext(null);
	}
	
	public void goBack()
	{
		// The flag is cleared only for the screen switch and onClosed, and is always left true
		// afterwards, even if it was false before.
		midlet.audioBlocked = false;
		midlet.setNext(previousScreen, previousAction);
		midlet.showCurrent();
		onClosed();
		midlet.audioBlocked = true;
	}
	

}
