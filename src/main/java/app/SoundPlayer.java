/*
 * Holds two prefetched MMAPI players for the button click and the coin burst, which loadSounds
 * creates from MP3 resources. The static play and stop helpers take any player and do nothing when
 * it is null.
 */
package app;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer 
{

	protected Player clickPlayer;
	protected Player coinPlayer;

	public SoundPlayer(GameCanvas m) 
	{
	}

	public static void play(Player mediaPlayer, int looping) 
	{
		try 
		{
			if (mediaPlayer == null)
				return;
			// Stopping first halts a player that is already sounding before start is called again.
			mediaPlayer.stop();
			mediaPlayer.setLoopCount(1);
			mediaPlayer.start();

		} 
		catch (Exception ex) 
		{
			System.out.println("play ex ==> " + ex);
		}

	}

	public static void stop(Player mediaPlayer) 
	{
		try 
		{
			if (mediaPlayer != null)
				mediaPlayer.stop();

		} 
		catch (Exception ex) 
		{
			System.out.println("stop ex==> " + ex);
		}
	}

	public final void loadSounds() 
	{
		try 
		{
			String type = "audio/mp3";

			// Each player is built only while its field is null, so repeated calls keep the
			// existing players; realize and prefetch prepare each one before its first use.
			if (clickPlayer == null) 
			{

				clickPlayer = Manager.createPlayer(getClass()
						.getResourceAsStream("/sounds/btnclick.mp3"), type);
				if (clickPlayer != null) 
				{
					clickPlayer.setLoopCount(1);
					clickPlayer.realize();
					clickPlayer.prefetch();
				}

			}

			if (coinPlayer == null) 
			{

				coinPlayer = Manager.createPlayer(getClass()
						.getResourceAsStream("/sounds/coinburst.mp3"), type);
				if (coinPlayer == null)
					return;
				coinPlayer.setLoopCount(1);
				coinPlayer.realize();
				coinPlayer.prefetch();

			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			System.out.println("MediaException in my sound ==>" + ex);
		}
	}

}
