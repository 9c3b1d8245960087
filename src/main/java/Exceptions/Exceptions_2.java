package Exceptions;

// The project's exception handler: reports each exception on standard error
public class Exceptions_2
{
	/**
	 * One shared instance, always returned by getExceptionHandler.
	 */
	private static final Exceptions_2 handler = new Exceptions_2();

	public static Exceptions_2 getExceptionHandler()
	{
		return handler;
	}

	public void handleException(Exception e)
	{
		e.printStackTrace();
	}
}
