package dk.raldetor.types;

/**
 * One cell of a DataRow: its text and the type it is shown as.
 */
public class AField {
	public enum FieldType { TEXT }

	private String fieldData;
	private FieldType fieldType = FieldType.TEXT;

	public AField() {
	}

	public AField(String FieldData) {
		this.fieldData = FieldData;
	}

	public String getFieldData() {
		return fieldData;
	}

	public void setFieldData(String FieldData) {
		this.fieldData = FieldData;
	}

	public void setFieldType(FieldType FieldType) {
		this.fieldType = FieldType;
	}
}
