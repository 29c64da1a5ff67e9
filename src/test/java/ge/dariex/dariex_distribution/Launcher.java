/*
 * Starts the launcher activity from the manifest under Robolectric, the way a device would. It
 * walks the screen's view tree and prints every visible text, hint and spinner selection to
 * standard output. It then draws the whole window into a bitmap and writes it to
 * target/screen.png. Native graphics mode is what makes the draw call produce real pixels.
 */
package ge.dariex.dariex_distribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app: Robolectric stands for the device. Starts the manifest's
 * launcher activity, prints what its screen shows and saves it to target/screen.png.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves the activity declared as MAIN/LAUNCHER. If there is none,
		// the result is null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by the component's name, and asSubclass throws ClassCastException if
		// it is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so the decor view is attached and laid
		// out before it is measured for the bitmap.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getName() + ":");
		print(root);
		// The bitmap takes its size from the layout done by setup(). createBitmap throws if the
		// width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Prints depth-first in child order. Returning on a view that is INVISIBLE or GONE also skips
	 * its whole subtree.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Buttons and edit fields are TextViews too, so they print here. A hint is added in
			// brackets only when one is set.
			System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText() + (t.getHint() != null ? " [" + t.getHint() + "]" : ""));
		} else if (v instanceof Spinner && ((Spinner) v).getSelectedView() == null && ((Spinner) v).getSelectedItem() != null) {
			// Printed only when the spinner has no selected view. When that view exists it is one
			// of the spinner's children, so the recursion prints it.
			System.out.println("  Spinner: " + ((Spinner) v).getSelectedItem());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
