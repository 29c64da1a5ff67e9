/*
 * Static slots where the confirmation dialogs in AlertDialogs store their answer: 0 pending, 1
 * yes, 2 no.
 */
package ge.dariex.dariex_distribution.alerts;

public class AlertDialogs_Responses {

    public static int _QQ_exitApplication=0;
	public static int _QQ_saveChanges=0;
	public static int _QQ_areYouShure=0;
	public static int _QQ_entryDelete=0;

}
