/*
 * About screen activity. It shows the app's version name and the SQLite version, opens fixed
 * social profile pages from the icons, and renders a contact block as inline HTML in a WebView.
 * Taps on contact links other than the website are turned into phone calls by stripping the marker
 * text around the number. Tapping the root layout closes the screen, and configuration changes
 * reapply the locale through dx_current.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class dx_about extends Activity{

    LinearLayout about_main_layout;
    ImageView imageView_facebook,imageView_twetter,imageView_youtube;

    String url_facebook = "https://www.facebook.com/example.company";
    String url_twetter = "https://twitter.com/example_company";
    String url_youtube = "https://www.youtube.com/user/ExampleCompany";

    @Override
    protected void onCreate(	Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dx_about);

        // Empty window title; the layout supplies the visible content.
        setTitle("");

        TextView t = (TextView) findViewById(R.id.text);

        TextView dx_about_sqlite_version = (TextView) findViewById(R.id.dx_about_sqlite_version);

        about_main_layout=(LinearLayout)findViewById(R.id.about_main_layout);
        imageView_facebook=(ImageView)findViewById(R.id.imageView_facebook);
        imageView_twetter=(ImageView)findViewById(R.id.imageView_twetter);
        imageView_youtube=(ImageView)findViewById(R.id.imageView_youtube);


        String SqliteVersion= dx_current.getSQLiteVersion(this);
        // The SQLite line is filled in only when the helper returns a value; otherwise the
        // layout's text stays.
        if(SqliteVersion!=null)
        { dx_about_sqlite_version.setText(String.format("Sqlite version: %1$s",SqliteVersion)); }
        try
        {
            // Reads this package's own info; if the lookup fails, the version text keeps the
            // layout's default.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            t.setText(  "ვერსია: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {}



        String data = "<span style='Color:White;font-size:16pt;font-weight:bold;'>" +
                "შპს 'კომპანია'<br><br><hr> მობ:  <a href='http://-555500001-' style='Color:Yellow'>(+995 55 500 001)</a><br><br>"  +
                " მობ:  <a href='http://-555500002-' style='Color:Yellow'>(+995 55 500 002)</a> " +
                "<br><br>ტელ.: <a href='http://-0700000000-' style='Color:Yellow'>0 700 000 000</a> " +
                "<br><br>skype:  example.company <br><br>" +
                "<a href='http://company.example' style='Color:White'>www.company.example</a></span>";



        // Links other than the website are phone links: strip the markers and dial
        WebViewClient _WebClient = new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean result=false;

                if(!url.equals("http://company.example/"))
                {
                    String PhoneNumber = url.replace("http://-", "").replace("-/","");

                    dx_main_services.phoneCall(dx_about.this, PhoneNumber );

                    result=true;

                }
                return result;

            }

            public void onLoadResource(WebView view, String url)
            {
                if (url.equals("http://cnn.com"))
                {

                }
            }
        };



        // Each icon opens its fixed profile URL through dx_tools.OpenURL.
        imageView_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dx_tools.OpenURL(getBaseContext(), url_facebook);

            }
        });

        imageView_twetter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dx_tools.OpenURL(getBaseContext(), url_twetter);

            }
        });

        imageView_youtube.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dx_tools.OpenURL(getBaseContext(), url_youtube);

            }
        });

        // A tap anywhere on the root layout closes the about screen.
        about_main_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });




        WebView webView1 = (WebView) findViewById(R.id.webView1);
        webView1.setWebViewClient(_WebClient);
        webView1.setBackgroundColor(getResources().getColor(android.R.color.black));
        webView1.getSettings().setJavaScriptEnabled(true);
        // Loaded with an empty base URL, so the hrefs are used exactly as written; UTF-8 keeps the
        // non-Latin text in the markup intact.
        webView1.loadDataWithBaseURL("",data,"text/html", "UTF-8", "");

    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Reapply the app's locale after a configuration change
        super.onConfigurationChanged(newConfig);
        dx_current.setDefaultLocale(newConfig, getBaseContext());
    }


}
