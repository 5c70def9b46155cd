/*
 * Empty base class with only a no-argument constructor and no state.
 */
package iob.ildapdao;

public class LDAPBaseDAO{
	public LDAPBaseDAO() {
		
	}
    
}
