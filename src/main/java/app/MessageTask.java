package app;

/**
 * Calls ScoreCanvas.handleResponse(owner, url) on whichever thread runs it.
 */
final class MessageTask implements Runnable
{
	private final String url;
	private ScoreCanvas owner;

	MessageTask(ScoreCanvas owner, String url)
	{				
		this.owner = owner;
		this.url = url;
	}
	
	public final void run()
	{
		ScoreCanvas.handleResponse(owner, url);
	}
}
