package garvinia;

/**
 * A class to assert conditions and display a message if they fail
 * 
 */
public class Assertion
{
	/**
	 * Assert a condition; prints a stack trace with the given message if it is false
	 */
	public static boolean enforce(boolean condition, String message)
	{
		// Never throws. It returns the condition so callers can branch on the result.
		if (!condition)
		{
			Exception e = new Exception(message);
			e.printStackTrace();
		}
		return condition;
	}
}
