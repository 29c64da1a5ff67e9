package ge.dariex.dariex_distribution.messengers;

/**
 * An error of the local database met while the program changes its data; ErrorDetails says which
 * record it was working on and follows the message.
 */
public class dxExceptionSQLite extends dxException {

	private static final long serialVersionUID = 1L;

	public String ErrorDetails = "";

	public dxExceptionSQLite(String Message, String ErrorCode) {
		super(Message, ErrorCode);
	}

	@Override
	public String getMessage() {
		return ErrorDetails.equals("") ? super.getMessage() : super.getMessage() + "\n" + ErrorDetails;
	}
}
