package app;

/**
 * Asks the score server for a URL and returns its answer: a list starts with "<Root>", and
 * "Nodata" stands for a failed request.
 */
final class ResponseParser
{
	final String parse(String url)
	{
		return ScoreSubmitForm.sendRequest(url);
	}
}
