package ge.dariex.dariex_distribution.messengers;

/**
 * An error the program itself raises for the user to read (wrong ids in synchronised data, an
 * insufficient balance, a demo limit, a refused waybill). The message may be plain text or HTML.
 * ExceptionHandler shows it as a handled error, with Close instead of Send.
 */
public class dxException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The error code given with the message ("" when there is none), e.g. "60100" for a refused
	 * waybill.
	 */
	public String ErrorCode = "";

	public dxException(String Message, String ErrorCode) {
		super(Message);
		this.ErrorCode = ErrorCode == null ? "" : ErrorCode;
	}

	/**
	 * Wraps another exception; the message is that exception's toString().
	 */
	public dxException(Throwable cause) {
		super(cause);
	}
}
