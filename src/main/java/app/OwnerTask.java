package app;

/**
 * Runnable that submits the owner form's score while holding this task's own lock.
 */
final class OwnerTask implements Runnable
{
	private ScoreSubmitForm owner;

	OwnerTask(ScoreSubmitForm x)
	{
		owner = x;
	}
	
	public final void run()
	{
		synchronized(this)
		{
			ScoreSubmitForm.submitScore(owner);
		}	
	}
}
