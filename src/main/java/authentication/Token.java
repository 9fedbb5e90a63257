/*
 * Key string whose charAt wraps indexes past the end, so index 7 on a three-character token reads
 * position 1.
 */
package authentication;

public class Token
{
	private String token;
	public Token(String token)
	{
		this.token = token;
	}
	public char charAt(int index)
	{
		while(index > token.length()-1)
			index -= token.length();
		return token.charAt(index);
	}
	public String toString()
	{
		return token;
	}
}
