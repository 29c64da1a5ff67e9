/*
 * Holds the three resource IDs of one menu row, namely the title string, description string and
 * icon drawable; the title ID also serves as the row's identity, because the menus and the adapter
 * compare it against R.string constants to choose behaviour and styling.
 */
package ge.dariex.dariex_distribution.menus;

public class M_Main_Menu_Com_List_Item {

	private int titleID;
	private int titleDescriptionID;
	private int imageID;
	
	
	public M_Main_Menu_Com_List_Item(int titleID,int titleDescriptionID, int imageID) {
		this.titleID=titleID;
		this.titleDescriptionID=titleDescriptionID;
		this.imageID=imageID;
	}

	public int getTitleID() {
		return titleID;
	}

	public void setTitleID(int titleID) {
		this.titleID = titleID;
	}

	public int getTitleDescriptionID() {
		return titleDescriptionID;
	}

	public void setTitleDescriptionID(int titleDescriptionID) {
		this.titleDescriptionID = titleDescriptionID;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
}
