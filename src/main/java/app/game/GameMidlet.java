/*
 * Runs the game application: it owns the display, the commands, audio flags, key-repeat timing and
 * a shared random source, and passes its own command events to the game engine. Subclasses supply
 * the canvas, sound player and engine through the abstract factories. The constructor calls these
 * in a fixed order: sound first, because the ready checks use it, and the engine last. Screens are
 * switched in two steps, setNext records a screen and action and showCurrent displays it. Audio
 * state lives in soundState, soundOn, musicPlaying and pendingSound, which the sound player also
 * reads and writes.
 */
package app.game;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable, CommandListener
{
    public static int frameTime = 2;
	public static int commandPriority = 4;
    public static int ceiling = 4;
 	public Canvas canvas;
	public SoundManager sound;
	public static int screenHeight;
	public static int screenWidth;
    public static GameEngine game;
	public List createMenu() { return null; }
	public GameScreen createScreen() { return null; }
	public abstract Canvas createCanvas();
	public abstract SoundManager createSoundPlayer();
	public abstract GameEngine createGame();
	public final byte stateLoading = 1;
    public final byte stateGameOver = 2;
    public final byte statePaused = 3;
    public final byte stateNext = 4;
	public final byte stateWin = 5;
    public final byte stateQuit = 5; 
    public final byte stateNone = 0;
    public final byte stateMenu = 1;
    public final byte statePlaying = 2;	
    // music state: 0 = stopped, 1 = playing, 2 = paused
    public byte soundState;
    public Command backCommand;
	public Command okCommand;
	public Command helpCommand;
	public Command exitCommand;
	public static GameMidlet instance;
	public boolean musicPlaying;
	protected long frameTimeMs;
	public Command startCommand;
	public Command resumeCommand;
	public Command menuCommand;
	public Command newGameCommand;
	public Command optionsCommand;
	private static String resourceExt;
	public Runnable pendingAction;
	private static String appTitle;
	private static Random random;
	public Display display;
	public Displayable currentScreen;
	public static boolean canvasShown = false;
	public boolean soundOn;
	public int pendingSound;
	public boolean soundAvailable;
	public boolean hasMusic;
	public boolean audioBlocked;
	public boolean musicAllowed;
	private int repeatDelay;
	private int repeatRate;
	private long lastInputTime;
	private byte heldKey;
	private Thread loop;

	/**
	 * With a 2x3 screen and ext "png", "intro" becomes "/res/_2x3/intro.png".
	 */
	public static String resourcePath(String name)
	{
		return resourceDir() + name + "." + resourceExt;
	}

	public static String resourceDir()
	{
		return "/res/_" + screenWidth + "x" + screenHeight + "/";
	}
 	/**
 	 * Commands are ignored until createGame has returned a non-null engine.
 	 */
 	public  void commandAction (Command cmd, Displayable disp)
	{
		if (game != null) game.handleCommand(cmd,disp);
	}

	public GameMidlet(int width, int height, String ext)
	{
		// The static instance and random are replaced by each construction, so quit and randomInt
		// act on the newest midlet.
		instance = this;
		random = new Random();
		resourceExt = ext;
		screenWidth = width;
		screenHeight = height;
		soundOn = true;
		musicAllowed = true;
		backCommand = new Command("Back", Command.BACK, commandPriority);
		sound = createSoundPlayer();
		canvas = createCanvas();
		musicPlaying = false;
		soundState = stateNone;
		heldKey = 0;
		repeatDelay = 0;
		lastInputTime = System.currentTimeMillis();
		repeatRate = 0;
		pendingSound = 0;
		// Queues the canvas as the first screen. It is only shown in startApp, once display is
		// set.
		setNext(canvas, this);
		// isSoundReady and isMusicReady call into sound, so both need createSoundPlayer to have
		// run first.
		soundAvailable = isSoundReady();
		hasMusic = isMusicReady();
		setSoundActive(soundOn);
		setAudioActive(musicAllowed);
		game = createGame();
	}
    public GameMidlet()
    {
    	
    }
	public void playMidi(InputStream stream, boolean looped)
    {
    	sound.playOrFallback(stream, looped);
    }

	/**
	 * The engine and sound player are used here without null checks, so the full constructor must
	 * have run.
	 */
	protected void destroyApp(boolean flag)
	{
		Display.getDisplay(this).setCurrent(null);
		stopSound();
		game.shutdown();
		sound.stopAndRelease();
		System.out.println("======== Midlet Ended =========");
	}

	public void stopSound()
	{
		stopMusic();
	}

    public void onResume()
    {

    }
    public void playMidiFile(String location)
    {
    	sound.playTrack(location);
    }
	public void playStream(InputStream stream)
    {
    	sound.playStream(stream);
    }
	/**
	 * If sound is unavailable, the flag is forced off whatever was asked. Otherwise the current
	 * soundState (0 stopped, 1 playing, 2 paused) decides whether the player is reconfigured,
	 * paused or resumed.
	 */
	public void setSoundActive(boolean active)
	{
		if(!soundAvailable)
				{
					soundOn = false;
                    return;
				}
		
		soundOn = active;
		switch(soundState)
		{
			// From the stopped state, the sound is only restarted when the last request was
			// looping music.
			case stateNone:
				if(soundOn)
                    {
					if (musicPlaying)
							{
							sound.setLoop(true);
							}
                    }
				break;
			case 1:
				if (soundOn)
                   {
					if(musicPlaying)
						{
						sound.setLoop(true);
						}
					else 
                       {
						sound.setLoop(false);
					   }
                    }
				else {
						sound.pauseMusic();
					 }
				break;
			case 2:
				if (soundOn) {
								sound.resumeMusic();
							 }
				break;
		}
		
	}
	protected void pauseApp()
	{ 
		stopSound(); 
	}
	
	public void playStreamLooped(InputStream stream, boolean looped)
	{
		sound.playOrFallback(stream, looped);
	}
	
	public void setLooping(boolean looped)
	{
		sound.setLoop(looped);
	}
	
	
	/**
	 * pendingSound is cleared only after a successful play. If playSfxTrack throws, the request
	 * stays queued for the next flush.
	 */
	protected void flushSound ()
	{	
		if (pendingSound == 0)
				return;
		try {
			if(soundAvailable){
				
			sound.playSfxTrack();
			}
			pendingSound = 0;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void playMidiName (String track)
	{
    	sound.playTrack(track);
	}
	/**
	 * Keeps the highest track requested since the last flush. For example, requests 2 then 1 leave
	 * 2 pending. The byte cast limits tracks to 127.
	 */
	public void requestSound(int track)
	{
		if (track > pendingSound) 
				pendingSound =(byte) track;
	}
	/**
	 * Each step uses instance, so this fails if quit is called a second time.
	 */
	public static void quit ()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance=null;
	}
	/**
	 * The remainder keeps the sign of nextInt, and abs folds it back, so the result is 0 to i-1.
	 * For example, -7 % 5 = -2, which gives 2. An i of 0 throws ArithmeticException.
	 */
	public static int randomInt(int i)
	{
		return Math.abs(random.nextInt()%i);
	}
	public void showCurrent()
    {
    	// Before startApp, display is null, so this must not be reached with a screen set.
    	if (currentScreen != null)
    		display.setCurrent(currentScreen);
    }
    public void setNext(Displayable screen, Runnable action)
    {
    	currentScreen = screen;
    	pendingAction = action;
    }
    /**
     * Integer division, so 30 fps gives 33 ms. A frameRate of 0 throws.
     */
    public void setFrameRate(int frameRate) 
    {
        frameTimeMs = (1000 / frameRate);
    }
    public void playAlert (int track)
	{
		if (!soundOn) return;
		switch (track)
		{
			case 1:AlertType.INFO.playSound(display);
				break;
			case 2:AlertType.CONFIRMATION.playSound(display);
				break;
			case 3:AlertType.ALARM.playSound(display);
				break;
			case 4:AlertType.WARNING.playSound(display);
				break;
			case 5:AlertType.ERROR.playSound(display);
				break;
		}
	}

	public void resetSound()
	{
		sound.stopSfxTrack();
		pendingSound = 0;
	}
	protected void startApp()
	{
		display = Display.getDisplay(this);
		showCurrent();	
		// The frame loop is started once; a start after pauseApp finds it running.
		if (loop == null)
		{
			loop = new Thread(this);
			loop.start();
		}
	}

	/**
	 * The frame loop: the engine's update, a paint, queued sound and key repeat, then a sleep for
	 * the rest of frameTimeMs. It ends once quit has cleared instance.
	 */
	public void run()
	{
		while (instance == this)
		{
			long frameStart = System.currentTimeMillis();
			game.update();
			canvas.repaint();
			canvas.serviceRepaints();
			flushSound();
			repeatKey();
			long rest = frameTimeMs - (System.currentTimeMillis() - frameStart);
			try
			{
				if (rest > 0) Thread.sleep(rest);
			}
			catch (InterruptedException e) {}
		}
	}
	
	/**
	 * Only a keyCode at least as high as the held one is accepted. A repeat of 0 also restarts the
	 * timer, and a strictly higher code replaces the held key with its delay and rate.
	 */
	public void registerKey(int keyCode, int delay, int repeat)
	{
		if (repeat == 0)
		{
			if (keyCode >= heldKey)
			{
				lastInputTime = System.currentTimeMillis();
			}
		}
		if (keyCode > heldKey)
		{
			heldKey = (byte) keyCode;
			repeatDelay = delay;
			repeatRate = repeat;
		}
	}
	
    public void stopMusic()
    {
    	sound.stopMusic();
    }
    public boolean isSoundReady()
	{
	  return sound.isReady();
	}
    
    public boolean isMusicReady()
	{
	  return sound.isAvailable();
	}
    
	
	/**
	 * Music stays off whenever the player has no music support, whatever active asks for.
	 */
	public void setAudioActive(boolean active)
	{
		if (hasMusic)
		{
			if (active) musicAllowed = true;
			else
			{
				musicAllowed = false;
				releaseHeld();
			}
		}
		else musicAllowed = false;		
	}
	/**
	 * Acts once the time in lastInputTime has passed and a key is held. It then pushes the next
	 * time forward by delay plus rate, for example 200 + 100 ms, and clears heldKey until
	 * registerKey is called again.
	 */
	protected void repeatKey()
	{
		try
		{
			if (lastInputTime < System.currentTimeMillis() && heldKey > 0)
			{
				lastInputTime = System.currentTimeMillis() + repeatDelay + repeatRate;
				if (hasMusic && musicAllowed) sound.playRepeat(repeatDelay);
				heldKey = 0;
			}	
		}
		catch (Exception e)
		{
			heldKey = 0;
		}
	}
	
	/**
	 * Exceptions from stopAll are swallowed, so releasing never fails.
	 */
	public void releaseHeld()
	{
		try 
		{
			heldKey = 0;
			if (hasMusic) sound.stopAll();
		} catch (Exception e) {}
	}
	
	
}
