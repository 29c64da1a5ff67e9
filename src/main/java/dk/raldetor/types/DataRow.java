/*
 * Holds one row's AField array; the setter keeps the caller's array itself.
 */
package dk.raldetor.types;

public class DataRow {
	private AField[] fields;


	public void setFields(AField[] Fields)
	{
		this.fields = Fields;
	}
	
	public AField[] getFields()
	{
		return this.fields;				
	}	
}
