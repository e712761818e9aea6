/*
 * Timer task whose every run calls refresh on the SplashCanvas it was built with.
 */
package app;

import java.util.TimerTask;

final class OwnerTimerTask extends TimerTask 
{

	private SplashCanvas owner;

	public OwnerTimerTask(SplashCanvas owner) 
	{
		this.owner = owner;
	}

	public final void run() 
	{
		owner.refresh();
	}

}
