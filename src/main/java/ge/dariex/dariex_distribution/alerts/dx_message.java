/*
 * Shows a text message, and optionally an image, passed in the starting intent's extras, and
 * closes as soon as the screen is touched.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

public class dx_message extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx_dialog);

        String text = null;
        int drawable = 0;

        Bundle b = getIntent().getExtras();

        // Without extras the text stays null and no image is set.
        if (b != null) {
            text = (String) b.get("text");
            drawable = b.getInt("drawable");
        }

        setTitle("");

        TextView t = (TextView) findViewById(R.id.text);
        t.setText(text);

        // A drawable id of 0, which is also what getInt returns when the extra is absent, means no
        // image.
        if (drawable != 0) {
            ImageView iv = (ImageView) findViewById(R.id.MessageImage);
            iv.setImageDrawable(getResources().getDrawable(drawable));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first down event, finishes the activity.
        finish();
        return super.onTouchEvent(event);
    }
}
