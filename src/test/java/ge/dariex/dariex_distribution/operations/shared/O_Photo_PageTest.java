/*
 * Drives the order screen through a photo's whole life under Robolectric. A camera activity is
 * registered so the capture intent resolves, and its answer is a 4x4 bitmap. The photo then shows
 * in the list, and saving the order writes one Images row. Reopening the saved order,
 * long-pressing the photo and confirming removes it, so a second save leaves no row. The images
 * helper counts the rows for record 1 of v_SaleQuote, so the checks rely on the saved order being
 * record 1 in the fresh database.
 */
package ge.dariex.dariex_distribution.operations.shared;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.ORDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.operations.DocumentScreens;

@RunWith(RobolectricTestRunner.class)
public class O_Photo_PageTest {

	/**
	 * The count comes back as text, so the assertions compare it with "1" and "0" rather than with
	 * numbers.
	 */
	private static String images() {
		return DocumentScreens.value("SELECT COUNT(*) FROM [Images] WHERE [Table name] = 'v_SaleQuote' AND [Record ID] = '1'");
	}

	@Test
	public void aPhotoFromTheCameraIsListedKeptWithTheDocumentAndDeleted() {
		DocumentScreens.logIn();
		Activity order = DocumentScreens.open(ORDER, 0, 0);
		// the device's camera application: it answers with a small bitmap in "data"
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		// Registering the camera for this exact capture intent makes it resolvable on the order's
		// package manager, so the add-photo click below has an activity to start for a result.
		shadowOf(order.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		DocumentScreens.customer(order, ORDER, "Corner");
		// addItems leaves a dialog open after one unit of item 1001; its negative button dismisses
		// it so the order screen gets the next click.
		DocumentScreens.addItems(order, ORDER, "1001", "1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		order.findViewById(R.id.btn_add_Photos).performClick();
		// The capture intent is read from the shadow's queue of activities started for a result,
		// so the add-photo click must come first.
		Intent capture = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The bitmap travels under the "data" extra. Idling the main looper afterwards lets any
		// posted list update run before the count is read.
		shadowOf(order).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
		ListView photos = (ListView) order.findViewById(R.id.lvList_Photos);
		assertEquals(1, photos.getAdapter().getCount());

		DocumentScreens.save(order, ORDER, null);
		assertEquals("1", images());
		// the form made ready for the next order holds no photo of the saved one
		assertEquals(0, ((ListView) order.findViewById(R.id.lvList_Photos)).getAdapter().getCount());

		// The form was emptied after the save, so the photo seen here must be loaded from the
		// database for the reopened order.
		Activity again = DocumentScreens.open(ORDER, 1, 1);
		photos = (ListView) again.findViewById(R.id.lvList_Photos);
		assertEquals(1, photos.getAdapter().getCount());
		// A long press on row 0 asks for confirmation, and the latest alert dialog's positive
		// button confirms it. The looper idle then lets the list refresh before its count is
		// checked.
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, photos.getAdapter().getCount());
		// The deletion is checked in the Images table only after the order is saved again.
		DocumentScreens.save(again, ORDER, null);
		assertEquals("0", images());
	}
}
