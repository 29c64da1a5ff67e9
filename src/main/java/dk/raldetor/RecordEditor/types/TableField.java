package dk.raldetor.RecordEditor.types;

/**
 * One field of a database record: its column name and its value (null for SQL NULL).
 */
public class TableField {

	private String name;
	private String value;

	public TableField(String Name, String Value) {
		this.name = Name;
		this.value = Value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
