/*
 * The sound player that GameMidlet drives through its sound field; MidiSoundPlayer fills it in.
 * playRepeat and stopAll are the device's vibration: the midlet's key repeat starts it after a hit,
 * and turning audio off stops it.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

public abstract class SoundManager
{
	private GameMidlet midlet;

	public SoundManager(GameMidlet midlet)
	{
		this.midlet = midlet;
	}
	public abstract void playOrFallback(InputStream stream, boolean looped);
	public abstract void playTrack(String name);
	public abstract void playStream(InputStream stream);
	public abstract void setLoop(boolean looped);
	public abstract void pauseMusic();
	public abstract void resumeMusic();
	public abstract void stopMusic();
	public abstract void playSfxTrack();
	public abstract void stopSfxTrack();
	public abstract void stopAndRelease();
	public abstract boolean isReady();
	public abstract boolean isAvailable();

	public void playRepeat(int ms)
	{
		Display.getDisplay(midlet).vibrate(ms);
	}

	public void stopAll()
	{
		Display.getDisplay(midlet).vibrate(0);
	}
}
