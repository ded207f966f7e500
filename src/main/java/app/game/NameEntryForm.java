/*
 * Asks for a player's name after a high score and hands it to the score table. The Back command is
 * swapped for Save, so Save is the only way to leave the form. Saving stores the typed text, sets
 * the engine state, then returns to the screen that was showing before.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends BaseForm
{
	private TextField nameField;
	private GameEngine game;
	private String initialName;
	private Command saveCommand;
	
	public NameEntryForm(GameMidlet parent, GameEngine game, String initialName)
	{
		super(parent, "High score");
		this.game = game;
		this.initialName = initialName;
	}

	public NameEntryForm(GameMidlet parent, GameEngine game)
	{
		super(parent, "High score");
		this.game = game;
		this.initialName = null;
	}
	
	public void commandAction (Command cmd, Displayable disp)
	{
		if (cmd == saveCommand)
		{
			saveName();
			// The state is set before goBack, so the restored screen already sees the new state
			// when it reappears.
			GameEngine.setState((byte) 7);

			goBack();
		}			
	}
	public void onClosed() {}
	public void buildContent() 
	{
		// When given, the text is shown as a plain string item above the entry field.
		if(initialName != null) append(initialName);
		// Names are limited to 6 characters, and the field always starts empty.
		nameField = new TextField("Enter your name:", "", 6, TextField.ANY);
		append(nameField);
		// Removing the inherited Back command means this form's commandAction, which only handles
		// Save, never has to deal with Back.
		removeCommand(midlet.backCommand);
		saveCommand = new Command("Save", GameMidlet.commandPriority, 0);
		addCommand(saveCommand);
	}
	


	private void saveName()
	{
		game.hiscores.saveName(nameField.getString());
	}
	

}
