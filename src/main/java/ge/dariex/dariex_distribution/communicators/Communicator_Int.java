package ge.dariex.dariex_distribution.communicators;

/**
 * Implemented by the host activity of Fr_Insert_Edit_Delete_Refresh: 1 insert, 2 edit, 3 delete,
 * 4 refresh.
 */
public interface Communicator_Int {

	public void commIntResponse(int responseID);

}
