/*
 * Shows toasts with a custom two-line layout. Every overload ends in the five-argument show,
 * filling in an empty second line, gravity 0 and, where no duration is given, LENGTH_LONG. The
 * resource-id overloads resolve the text from the context first. The final method builds a
 * standard Toast, swaps in the inflated dx_toast view, hides the second line when it is empty and
 * applies gravity only when it is nonzero.
 */
package ge.dariex.dariex_distribution.alerts;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;

public class dxToast extends  Toast {

    /**
     * The text and duration arguments are not used; only the context reaches Toast.
     */
    public dxToast(Context context, CharSequence text, int duration) {
        super(context);
    }




    public static void show(Context context , int resId , int duration)  throws Resources.NotFoundException
    {
        try
        {
            // A failed lookup is reported through AlertDialogs.MessageError with the exception
            // message, which starts an activity, and is not rethrown.
            show(context,context.getResources().getText(resId),"", duration,0);

        } catch (Exception e) { AlertDialogs.MessageError(context, e.getMessage()); }


    }

    public static void show(Context context , int resId )
    {
        // No try here, so a missing resource propagates to the caller.
        show(context,context.getResources().getText(resId),"", Toast.LENGTH_LONG,0);

    }



    public static void show(Context context , CharSequence text1)
    {
        show(context,text1,"", Toast.LENGTH_LONG,0);

    }

    public static void show(Context context , CharSequence text1 , int duration)
    {
        show(context,text1,"", duration,0);
    }


    public static void show(Context context , CharSequence text1,CharSequence text2,int duration)
    {
        show(context,text1,text2,duration,0);
    }


    public static void show(Context context , int resId , int duration , int gravity)
    {
        show(context,context.getResources().getText(resId),"", duration,gravity);
    }

    public static void show(Context context , CharSequence text1 , CharSequence text2 , int duration , int gravity)
    {


        Toast result = Toast.makeText(context,text1, duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        // No parent is given because the toast owns the view, so the layout root's own layout
        // parameters are not applied.
        View v = inflater.inflate(R.layout.dx_toast, null);

        TextView tv1 = (TextView) v.findViewById(R.id.dxtoast_text1);
        TextView tv2 = (TextView) v.findViewById(R.id.dxtoast_text2);

        tv1.setText(text1);

        // An empty second line is set to GONE so it takes no space in the toast.
        if(!text2.equals("")) tv2.setText(text2);
        else tv2.setVisibility(View.GONE);


        result.setView(v);

        // Gravity 0 keeps the platform's default toast position; otherwise the toast is placed at
        // the gravity with zero offsets.
        if (gravity !=0) result.setGravity(gravity,0,0);

            result.show();



    }





}
