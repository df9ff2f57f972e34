/*
 * Sets up the Parse client once per process, before any activity runs, with the application id and
 * server address taken from string resources. Later queries, such as the one in ShareActivity, go
 * to that server.
 */
package com.pelsalix.scratchit;

import android.app.Application;

import com.parse.Parse;

public class ScratchItApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
