/*
 * Shows the licence text as a title-less window whose only control, the close button, finishes the
 * activity without setting a result.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityLicenses extends Activity {


    //= Android Activity Lifecycle =//
    protected void onCreate(Bundle savedInstance) {
        // The title-bar request below must come before setContentView, or the window feature
        // request fails.
        super.onCreate(savedInstance);

        //= Set dialog =//
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        //= Set content view =//
        setContentView(R.layout.activity_licenses);


        //= Set close button =//
        closeButton = (Button) findViewById(R.id.licenses_close_button);
        // The button field is declared at the bottom of the class.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //= Layout variables =//
    private Button closeButton;
}
