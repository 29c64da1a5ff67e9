/*
 * Holds one inventory document with its items, total, sync flags and attached photos. The photos
 * are loaded through a Photos helper bound to the v_Inventory table.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;

import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.util.ArrayList;

public class Inventory {

	public long id_Inventory;

	public String Date;

	public long id_Locations;
	public long id_ItemPriceTypes;

	public String Source;

	public String Comment;

	public ArrayList<Oper_ItemObj> InventoryItemsArrayList;

	public Photos bo_photos;

	public Double Total_price;

	public boolean sync_requested;

	public int Action = 0;
	public boolean sync_action_failed = false;

	public Inventory(Context context) {
		bo_photos = new Photos(null);
		bo_photos.TableName = "v_Inventory";
		// Source records the Android platform and the app version taken from dx_current.
		Source = "ANDROID " + dx_current.getVersion(context);
	}

	public void Get(Context context) {

		// id_Inventory must be set first, because it becomes the photo helper's record id before
		// loading.
		bo_photos.Record_ID = String.valueOf(id_Inventory);
		bo_photos.Get(context);
	}

}
