/*
 * Encrypts a password by character substitution over three fixed 26-character tables, keyed by a
 * Token. For each position, encrypt finds which table holds the password character and which holds
 * the token character, adds the two table numbers to choose the output table, and takes the
 * character at the mirrored index there. Characters outside all tables pass through unchanged.
 */
package authentication;

public class Encryptor
{
	/**
	 * The three tables act as groups 1 to 3; an index found in one table is applied to another, so
	 * all three must keep the same length.
	 */
	private static char[] TABLICA_1 = ")](rsOKIA$NzkJMD!auRx*dXWm".toCharArray();
	private static char[] TABLICA_2 = "Qth6Zqc8@:_.bT?7[9SEYpPBe&".toCharArray();
	private static char[] TABLICA_3 = "LHiC=53#Ugnl-G^y2F4fwo1j/0".toCharArray();
	
	public static String encrypt(String password, Token token)
	{
		String passwordEncrypted = "";
		int ti, pt, pi;
	   
	    for(int i = 0 ; i < password.length();i++)
	    {
	        // A token character found in no table gives ti = 0, so the output table is the
	        // password character's own table.
	        ti = ktoraGrupa(token.charAt(i));
	        pt = ktoraGrupa(password.charAt(i));
	       
	        if(pt == 0)
	        {
	            passwordEncrypted += password.charAt(i);
	            continue;
	        }
	       
	        pi = ktoryWGrupie(pt,password.charAt(i));
	        // Group ti + pt runs from 2 to 6 and jedenZGrupy folds 4 to 6 back onto tables 1 to 3;
	        // the index is mirrored, so pi 0 becomes 25. Example: pt 1 and ti 2 pick TABLICA_3 at
	        // position 25 - pi.
	        passwordEncrypted += jedenZGrupy(ti + pt,TABLICA_1.length - 1 - pi);
	       
	    }
	    return passwordEncrypted;
	}

	private static int ktoraGrupa(char c)
	{
		for(int i = 0; i < TABLICA_1.length; i++)
		{
			if(c == TABLICA_1[i])
			{
				return 1;
			}
		}
	    for(int i = 0; i < TABLICA_2.length; i++)
	    {
	        if(c == TABLICA_2[i])
	        {
	            return 2;
	        }
	    }
	    for(int i = 0; i < TABLICA_3.length; i++)
	    {
	        if(c == TABLICA_3[i])
	        {
	            return 3;
	        }
	    }
	    System.out.println("NIE MOZNA ZNALEZC GRUPY");
	    return 0;
	}
	
	private static int ktoryWGrupie(int grupa, char c)
	{
	    // When not found, each case falls through to search the following tables
	    switch(grupa)
	    {
	        case 1:
	     	   
	     	    for(int i = 0; i < TABLICA_1.length; i++)
	     	    {
	     	        if(TABLICA_1[i] == c)
	     	        {
	     	            return i;
	     	        }
	     	    }
	        case 2:
	     	   
	     	    for(int i = 0; i < TABLICA_2.length; i++)
	     	    {
	     	        if(TABLICA_2[i] == c)
	     	        {
	     	            return i;
	     	        }
	     	    }
	        case 3:
	     	   
	     	    for(int i = 0; i < TABLICA_3.length; i++)
	     	    {
	     	        if(TABLICA_3[i] == c)
	     	        {
	     	            return i;
	     	        }
	     	    }
	    }
	   
	    System.out.println("NIE MOZNA ZNALEZC INDEXU W GRUPIE");
	    return 0;
	}

	private static char jedenZGrupy(int grupa, int index)
	{
		char c;
		switch(grupa)
		{
			case 1:
				c = TABLICA_1[index];
				break;
			case 2:
				c = TABLICA_2[index];
				break;
			case 3:
				c = TABLICA_3[index];
				break;
			case 4:
				c = TABLICA_1[index];
				break;
			case 5:
				c = TABLICA_2[index];
				break;
			case 6:
				c = TABLICA_3[index];
				break;
			default:
				System.out.println("NIE MA JEDNEGO Z TAKIEJ GRUPY: " + Integer.toString(grupa) + " : " + Integer.toString(index));
				c = ';';
				break;
		}
		return c;
	}
}
