/*
 * Plays MIDI audio through two Players. sfxPlayer is driven by playStream and setLoop and holds
 * the looping or one-shot stream that pause, resume and stop act on. musicPlayer plays the
 * numbered tracks preloaded as streams from 1.mid upward, chosen by the midlet's pendingSound. The
 * player writes the midlet's soundState and musicPlaying, and the midlet reads them back in
 * setSoundActive. Missing tracks fall back to the midlet's alert sounds.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiSoundPlayer extends SoundManager implements PlayerListener
{
	private InputStream[] trackStreams;
	private Player sfxPlayer;
	private Player musicPlayer;
	public GameMidlet game;
    private int currentTrack;


	
	public MidiSoundPlayer (GameMidlet game, int trackCount)
	{
		super(game);
		this.game = game;
		trackStreams = null;
		sfxPlayer = null;
		musicPlayer = null;
		// Needs the game field set first, since loading builds paths from it.
		loadTracks(trackCount);
	}
	
	public void stopAndRelease()
	{
		stopMusic();
		if(sfxPlayer != null)
			{
				sfxPlayer.removePlayerListener(this);
				sfxPlayer.deallocate();
				sfxPlayer.close();
				sfxPlayer = null;
			}
	
	}

	public void closeMusic()
    {
		if(musicPlayer != null)
			{
				musicPlayer.close();
				musicPlayer = null;
			}
	
	}

	/**
	 * The stream is rewound only when a previous player existed, so the same preloaded stream can
	 * be played again. A first use plays it from wherever it currently stands.
	 */
	private void loadMidi (InputStream midiStream)
	{
		try
		{
			if (musicPlayer != null) 
			{
				musicPlayer.stop();
				musicPlayer.removePlayerListener(this);
				closeMusic();
				midiStream.reset();
				System.gc();
				}
				musicPlayer = Manager.createPlayer(midiStream, "audio/midi");
				musicPlayer.addPlayerListener(this);
		}
		catch (Exception e )
		{
			e.printStackTrace();
		}
		
	}
     /**
      * With trackCount 3, this opens 1.mid, 2.mid and 3.mid into indices 0 to 2. A failed open
      * leaves that slot null. A count of 0 or less leaves trackStreams null.
      */
     private void loadTracks(int trackCount)
	 {
		if(trackCount > 0)
		{
			this.trackStreams = new InputStream[trackCount];
			for(int i=0; i< this.trackStreams.length; i++)
			{
				try
					{
						this.trackStreams[i] = this.getClass().getResourceAsStream(game.resourceDir() + (i+1) + ".mid");
					}
				catch(Exception e)
					{
						e.printStackTrace();
					}

			}

            return;
		}
		
	}
	public void onInit(){}
	public void playTrack(String name)
	{
		// The previous one-shot player is always stopped and released before the named file
		// replaces it.
		stopAndRelease();
		try
		{
			sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(game.resourceDir() + name + ".mid"),"audio/midi");
			sfxPlayer.addPlayerListener(this);
		}
		catch (Exception e)
		{
			System.out.println("audio not found 1");
		}
		
	}
	public void playStream(InputStream stream)
	{
		try
		{
			if(sfxPlayer != null)
			{
				sfxPlayer.stop();
				sfxPlayer.removePlayerListener(this);
				sfxPlayer.close();
				sfxPlayer = null;
				System.gc();
			}
			sfxPlayer = Manager.createPlayer(stream,"audio/midi");
			sfxPlayer.addPlayerListener(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void preloadTrack (String name)
	{
		
		try
		{
			musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(game.resourceDir() + name + ".mid"),"audio/midi");
		}
		catch (Exception e)
		{
			System.out.println("audio not found");
		}
		
	
	}
	
	public boolean isPlaying ()
	{
		return (sfxPlayer != null);
	}
	
	public void pauseMusic()
	{
		if(sfxPlayer!= null)
			{
				game.soundState = 2;
				try
					{
						sfxPlayer.stop();
					}

				catch (MediaException e){}
				catch (IllegalStateException e){e.printStackTrace();}
			}

	
	}
	
	/**
	 * With no stream, the midlet's pending track number selects an alert sound instead.
	 */
	public void playOrFallback(InputStream midiStream, boolean looped)
	{
		if (!game.soundOn)  return;
		if (midiStream != null)
			{
				playStream(midiStream);
				setLoop(looped);
			}
		else game.playAlert(game.pendingSound);
	}

	/**
	 * A loop count of -1 repeats without end and 1 plays once. The player is created anyway, but
	 * it only starts if sound is on.
	 */
	public void setLoop( boolean looped)
	{
		if(sfxPlayer != null)
			{
				game.soundState = 1;
				game.musicPlaying = looped;
				if (game.musicPlaying) sfxPlayer.setLoopCount(-1);
				else sfxPlayer.setLoopCount(1);
				if ( game.soundOn )
					{
					try
						{
							sfxPlayer.prefetch();
							sfxPlayer.start();
						}

					catch (MediaException e)
							{
								game.soundState = game.stateNone;
								System.out.println("error");
							}
					catch (IllegalStateException e){e.printStackTrace();}
					}
			}
	
		
	}

	public void playSfxTrack(){
		if(!game.soundOn) return;
		// A pendingSound of 2 plays trackStreams[1]. Numbers past the array, or slots that failed
		// to load, use the alert sound instead.
		if (game.pendingSound > 0) {
			if (trackStreams != null && game.pendingSound <= trackStreams.length && trackStreams[game.pendingSound-1] != null)
				{
				loadMidi(trackStreams[game.pendingSound - 1]);
				if (musicPlayer == null) return;
			try
					{
						musicPlayer.prefetch();
						musicPlayer.start();
					}
        	   	catch (MediaException e)
                    {
                        e.printStackTrace();
                    }
				 }

            else game.playAlert(game.pendingSound);
            }
	}
     

	public void playerUpdate(Player player, String event, Object eventData)
	{
		// Only sfxPlayer's events count. A stopped stream, or a one-shot stream that plays to its
		// end, returns soundState to stopped, so setSoundActive neither pauses nor replays it.
		if(player == sfxPlayer && (event == STOPPED || (event == END_OF_MEDIA && !game.musicPlaying)) && game.soundState == 1)
			{

				game.soundState = game.stateNone;
			}

	
	}

	public void resumeMusic()
	{
		if (sfxPlayer!= null)
			{

				game.soundState = 1;
				// Only looping music is restarted. A paused one-shot sound keeps state 1 but stays
				// silent.
				if (game.soundOn && game.musicPlaying)
						{

							try
								{
									sfxPlayer.start();
								}
							catch (MediaException e)
									{
										game.soundState = game.stateNone;

									}
							catch (IllegalStateException e){e.printStackTrace();}
						}
			}

		
	}

	public void stopMusic()
	{
	    if(sfxPlayer != null)
			    {
					try
							{
								sfxPlayer.stop();
							}
					catch (MediaException e){e.printStackTrace();}
                    catch (IllegalStateException e){e.printStackTrace();}
				}

	
	}

    public void stopSfxTrack()
	{
		 if(musicPlayer != null)
			{
				try
					{
						musicPlayer.stop();
					}
				catch (MediaException e)
						{
							e.printStackTrace();

						}
			}

	}
	
	/**
	 * Both checks always return true, so with this player the midlet always treats sound and music
	 * as present.
	 */
	public boolean isReady()
	{
		return true;
	}

	public boolean isAvailable()
	{
		return true;
	}

}
