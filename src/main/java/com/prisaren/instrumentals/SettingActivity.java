/*
 * Shows the theme names from a resource array as a single-choice list. The tapped position is
 * stored as the theme id and the screen closes, after which MainActivity's onRestart sees the new
 * id and recreates itself.
 */
package com.prisaren.instrumentals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.util.PlayerPrefs;

/**
 * Lists the app's themes; the picked one is stored and the player shows it when the user goes back.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView themes = new ListView(this);
        themes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        themes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.themes)));
        // Checks the stored theme, which works because theme ids are array positions: id 2 is the
        // third name.
        themes.setItemChecked(PlayerPrefs.getThemeId(this), true);
        themes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before finish, so the id is already saved when the previous screen
                // restarts and compares it.
                PlayerPrefs.setThemeId(SettingActivity.this, position);
                finish();
            }
        });
        setContentView(themes);
    }
}
