package ge.dariex.dariex_distribution.communicators;

/**
 * Implemented by the host activity of Fr_OK_Cancel: OK is reported as true, Cancel as false.
 */
public interface Communicator_Boolean {

	public void commBooleanResponse(Boolean r);

}
