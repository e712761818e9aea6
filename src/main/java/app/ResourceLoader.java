package app;

/**
 * Runnable that constructs Resources when run, which fills its static label and help strings.
 */
final class ResourceLoader implements Runnable
{	
	ResourceLoader(SplashCanvas engine)
	{
	}
	public final void run()
	{
		new Resources();		
	}
}
