/*
 * Holds menu state shared by the menu activities and their list adapter within the process: the
 * row layout and child view IDs that getView inflates and looks up, and one public flag per
 * journal that getView sets after it draws that journal's count and that M_Journals.onResume
 * clears. The single instance is created lazily by getInstance, which is synchronized; the fields
 * themselves are plain and unsynchronized. Each ID stays zero until a menu sets it, and a value
 * set by one menu remains until another menu overwrites it.
 */
package ge.dariex.dariex_distribution.menus;

public class M_Menu_Globals {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static M_Menu_Globals instance = null;

	private int currentMenuListItemLayoutID;
	private int currentMenuListItemLayoutTitleID;
	private int currentMenuListItemLayoutTitleDescritionID;
	private int currentMenuListItemLayoutCountID;
	private int currentMenuListItemLayoutImageID;

	/**
	 * Set to true by the adapter when it fills a journal count and reset to false by M_Journals on
	 * resume.
	 */
	public boolean totals_calculated_orders_journal;
	public boolean totals_calculated_sales_journal;
	public boolean totals_calculated_sales_returns_journal;
	public boolean totals_calculated_cash_ins_journal;
	public boolean totals_calculated_cash_outs_journal;
	public boolean totals_calculated_inventory_journal;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private M_Menu_Globals() {
		// Exists only for defeating instantiation.
	}
	//Setters and getters
	///currentMenuListItemLayoutID
	public void setCurrentMenuListItemLayoutID(int currentMenuListItemLayoutID){
		this.currentMenuListItemLayoutID = currentMenuListItemLayoutID;
	}
	public int getCurrentMenuListItemLayoutID(){
		return this.currentMenuListItemLayoutID;
	}
	///currentMenuListItemLayoutTitleID
	public void setCurrentMenuListItemLayoutTitleID(int currentMenuListItemLayoutTitleID){
		this.currentMenuListItemLayoutTitleID = currentMenuListItemLayoutTitleID;
	}
	public int getCurrentMenuListItemLayoutTitleID(){
		return this.currentMenuListItemLayoutTitleID;
	}
	///currentMenuListItemLayouttitleDescritionID
	public void setCurrentMenuListItemLayouttitleDescritionID(int currentMenuListItemLayouttitleDescritionID){
		this.currentMenuListItemLayoutTitleDescritionID= currentMenuListItemLayouttitleDescritionID;
	}
	public int getCurrentMenuListItemLayouttitleDescritionID(){
		return this.currentMenuListItemLayoutTitleDescritionID;
	}
	///currentMenuListItemLayoutCountID
	public void setcurrentMenuListItemLayoutCountID(int currentMenuListItemLayoutCountID){
		this.currentMenuListItemLayoutCountID= currentMenuListItemLayoutCountID;
	}
	public int getcurrentMenuListItemLayoutCountID(){
		return this.currentMenuListItemLayoutCountID;
	}
	///currentMenuListItemLayoutImageID
	public void setCurrentMenuListItemLayoutImageID(int currentMenuListItemLayoutImageID){
		this.currentMenuListItemLayoutImageID= currentMenuListItemLayoutImageID;
	}
	public int getCurrentMenuListItemLayoutImageID(){
		return this.currentMenuListItemLayoutImageID;
	}

	/**
	 * Synchronized so that two threads calling it at the same time cannot create two instances.
	 */
	public static synchronized M_Menu_Globals getInstance() {
		if (instance == null) {
			instance = new M_Menu_Globals();
		}
		return instance;
	}
}
