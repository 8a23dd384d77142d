/*
 * Builds the launcher as a plain list of the home_items strings and starts a screen for the row
 * that is tapped.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solnovik.confpal.c.R;

/**
 * The launcher: My Schedule, the three kinds of My Notes (rows 1 to 3 are the note types) and
 * the venue map.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created in code and set as the whole content view, so no layout resource is
        // involved.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.home_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the schedule and row 4 the map. Rows 1 to 3 all open the notes list.
                Intent intent = new Intent(HomeActivity.this, position == 0 ? MyScheduleActivity.class
                        : position == 4 ? MapActivity.class : MyNotesListActivity.class);
                // The row position goes on every intent as the note type, so row 2 opens the notes
                // list for type 2. The schedule and map screens receive the extra as well.
                intent.putExtra(MyNotesListActivity.PARAM_NOTE_TYPE, position);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
