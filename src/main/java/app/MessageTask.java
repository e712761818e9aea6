package app;

/**
 * Calls ScoreCanvas.handleResponse(owner, message) on whichever thread runs it.
 */
final class MessageTask implements Runnable
{
	private final String message;
	private ScoreCanvas owner;

	MessageTask(ScoreCanvas owner, String message)
	{				
		this.owner = owner;
		this.message = message;
	}
	
	public final void run()
	{
		ScoreCanvas.handleResponse(owner, message);
	}
}
