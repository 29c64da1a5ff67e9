/*
 * Holds a table as an array of DataRow plus two title arrays; every setter stores the given array
 * without copying.
 */
package dk.raldetor.types;

public class DataTable {
	/**
	 * Public and written by setDataRow; there is no getter, so readers use the field directly.
	 */
	public DataRow[] DataRows;
	private String[] fieldTitles;
	private String[] fieldTitlesDisplay;
	
	public void setDataRow(DataRow[] dataRows)
	{
		this.DataRows = dataRows;
	}

	public String[] getFieldTitles() {
		return fieldTitles;
	}

	public void setFieldTitles(String[] fieldTitles) {
		this.fieldTitles = fieldTitles;
	}

	public String[] getfieldTitlesDisplay() {
		return fieldTitlesDisplay;
	}

	public void setfieldTitlesDisplay(String[] fieldTitlesDisplay) {
		this.fieldTitlesDisplay = fieldTitlesDisplay;
	}
}
