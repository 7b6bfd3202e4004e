/*
 * Each check box is loaded from Preferences and bound to one flag. OrderActivity reads the direct
 * choice flag on every add click, so that change applies at once. It reads the padlock flag only
 * when it is created, so that change shows the next time the order screen opens.
 */
package com.pelsarex.order4friends.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.utils.Preferences;

/**
 * Shows the three order settings and writes each change at once to the preferences.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected Preferences settings;
    CheckBox cbMultipleChoice, cbDirectChoice, cbCadenas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = new Preferences(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        toolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        toolbar.setNavigationOnClickListener(this);

        cbMultipleChoice = (CheckBox) findViewById(R.id.cb_multiple_choice);
        // The stored value is set before the listener is attached, so this first check does not
        // write back to the preferences.
        cbMultipleChoice.setChecked(settings.getMultipleChoice());
        cbMultipleChoice.setOnCheckedChangeListener(this);
        cbDirectChoice = (CheckBox) findViewById(R.id.cb_direct_choice);
        cbDirectChoice.setChecked(settings.getDirectChoice());
        cbDirectChoice.setOnCheckedChangeListener(this);
        cbCadenas = (CheckBox) findViewById(R.id.cb_cadenas);
        cbCadenas.setChecked(settings.getCadenasEnabled());
        cbCadenas.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box writes only its own flag, and any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.cb_multiple_choice:
                settings.setMultipleChoice(isChecked);
                break;
            case R.id.cb_direct_choice:
                settings.setDirectChoice(isChecked);
                break;
            case R.id.cb_cadenas:
                settings.setCadenasEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation icon uses this listener.
        finish();
    }
}
