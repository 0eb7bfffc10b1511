/*
 * Lets the user turn notifications on or off and keeps the choice in private shared preferences.
 * onCreate loads the stored flag into useNotification and shows it in the checkbox. Each checkbox
 * click copies its state into that field, and only the save button writes the field back and
 * returns RESULT_OK. Leaving any other way drops the change.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class ActivityNotificationSettings extends Activity {

    /**
     * Working copy of the setting; it reads true when nothing has been stored yet.
     */
    private boolean useNotification;


    private void loadSetting() {
        // The file name and key must match the ones in saveSetting, or a saved value would never
        // be read back.
        SharedPreferences preferences = getSharedPreferences("key of Maelz preferences", MODE_PRIVATE);
        useNotification = preferences.getBoolean("key of is use notification", true);
    }

    private void saveSetting() {
        SharedPreferences preferences = getSharedPreferences("key of Maelz preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key of is use notification", useNotification);
        // commit writes synchronously and blocks the UI thread until the write is done.
        editor.commit();
    }


    //= Android Activity Lifecycle =//
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        //= Set dialog =//
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //= Set content view =//
        setContentView(R.layout.activity_notification_settings);


        //= Link view with object =//
        useNotificationCheckBox = (CheckBox) findViewById(R.id.notification_settings_checkbox_use_notification);

        saveButton = (Button) findViewById(R.id.notification_settings_save_button);


        //= Set listener =//
        useNotificationCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox checkBox = (CheckBox) v;
                // Only the field changes here; nothing is stored until save is pressed.
                useNotification = checkBox.isChecked();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save settings
                saveSetting();
                // close activity
                Intent intentClose = new Intent();
                intentClose.putExtra("", "ActivitySecondsCountingSettings");
                setResult(Activity.RESULT_OK, intentClose);
                finish();
            }
        });    // Set the listener for button "Save"

        // Load settings
        loadSetting();

        // setChecked does not fire the click listener, so useNotification keeps the loaded value.
        useNotificationCheckBox.setChecked(useNotification);

    }


    //= Layout variables =//
    private CheckBox useNotificationCheckBox;

    private Button saveButton;


}
