/*
 * Picks a duration from 5 to 3599 seconds with separate minute and second pickers. Either picker's
 * change rebuilds the total as minutes × 60 + seconds and passes it through setTimeValue, which
 * clamps it, shows it through TimeUtils.formatSeconds and writes the split back into both pickers.
 * The same extra key carries the starting seconds in, defaulting to 180, and the chosen total out.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

public class ActivityPickerTime extends Activity {

    /**
     * Clamps to 5 to 3599 seconds, then splits the total back into pickers: 185 gives 5 seconds
     * and 3 minutes. The pickers can show 0:00 to 0:04, but this resets them, so 0 minutes 3
     * seconds becomes 0:05.
     */
    private void setTimeValue(int intervalTime) {

        int tmpIntervalTime = intervalTime;
        if (tmpIntervalTime < 5) {
            tmpIntervalTime = 5;

        } else if (tmpIntervalTime > 3599) {
            tmpIntervalTime = 3599;
        }

        timeText.setText(TimeUtils.formatSeconds(tmpIntervalTime));
        int sValue = tmpIntervalTime % 60;
        // The % 60 keeps minutes within the picker range; with the cap at 3599 the result is at
        // most 59 anyway.
        int mValue = ((tmpIntervalTime - sValue) / 60) % 60;

        minutePicker.setValue(mValue);
        secondPicker.setValue(sValue);
    }


    //= Android Activity Life Cycle =//
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_picker_time);


        //= Link view with object =//
        timeText = (TextView) findViewById(R.id.time_picker_time);

        minutePicker = (NumberPicker) findViewById(R.id.time_picker_minute);
        secondPicker = (NumberPicker) findViewById(R.id.time_picker_second);

        noteText = (TextView) findViewById(R.id.time_picker_note);

        okButton = (Button) findViewById(R.id.time_picker_button_ok);

        cancelButton = (Button) findViewById(R.id.time_picker_button_cancel);


        //= Set listener =//
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Both pickers are read rather than newVal, so the total covers whichever picker
                // changed; setValue inside setTimeValue does not fire these listeners again.
                setTimeValue(minutePicker.getValue() * 60 + secondPicker.getValue());
            }
        });

        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                setTimeValue(minutePicker.getValue() * 60 + secondPicker.getValue());
            }
        });

        if (!getText(R.string.language_id).equals("ja")) {
            // The hint shows both limits in the same format as the time label.
            noteText.setText("" + getText(R.string.label_min) + TimeUtils.formatSeconds(5) + " " + getText(R.string.label_max) + TimeUtils.formatSeconds(3599));

        } else {
            noteText.setTypeface(Typeface.DEFAULT);
            noteText.setText("" + TimeUtils.formatSeconds(5) + getText(R.string.label_min) + TimeUtils.formatSeconds(3599) + getText(R.string.label_max));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOk = new Intent();
                // Reads the pickers directly; after any change they already hold a clamped value,
                // so the result is 5 to 3599.
                intentOk.putExtra("ActivityPickerTime", (minutePicker.getValue() * 60 + secondPicker.getValue()));
                setResult(RESULT_OK, intentOk);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCancel = new Intent();
                setResult(RESULT_CANCELED, intentCancel);
                finish();
            }
        });


        //= Set initial value =//
        Intent intent = getIntent();
        // A missing extra starts at 180 seconds, which is 3 minutes 0 seconds.
        setTimeValue(intent.getIntExtra("ActivityPickerTime", 180));

    }

    //= Field =//
    private TextView timeText;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private TextView noteText;
    private Button okButton;
    private Button cancelButton;
}
