/*
 * Lists two document entries under the shared points bar and, on a tap, asks the system to open
 * that entry's web address with a view intent. The list view and the points menu come from
 * PointsActivity, whose onCreate must run first.
 */
package com.pelsalix.scratchit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OptionsActivity extends PointsActivity
{
    // The two documents that the first launch links to
    private static final String[] OPTIONS = {"TERMS AND CONDITIONS", "PRIVACY POLICY"};
    /**
     * Indexed by the same list position as OPTIONS, so both arrays must keep the same length and
     * order; tapping entry 1 opens LINKS[1].
     */
    private static final String[] LINKS = {"https://publisher.example/terms-and-conditions/", "https://publisher.example/privacy-policy/"};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        ListView lv = findViewById(R.id.mobile_list);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, OPTIONS));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINKS[position])));
            }
        });
    }
}
