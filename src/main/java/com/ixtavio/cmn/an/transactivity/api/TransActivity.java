package com.ixtavio.cmn.an.transactivity.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A see-through activity that lends itself to work that needs an Activity, such as showing a
 * full-screen ad from a plain context. The work is handed in by key with start(); the activity
 * finishes itself when there is none.
 */
public class TransActivity extends Activity {

    private static final String EXTRA_KEY = "trans_key";
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

    public interface Task {
        void run(Activity activity);
    }

    public static void start(Context context, String key, Task task) {
        TASKS.put(key, task);
        context.startActivity(new Intent(context, TransActivity.class).putExtra(EXTRA_KEY, key)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(EXTRA_KEY);
        Task task = key == null ? null : TASKS.remove(key);
        if (task == null) {
            finish();
            return;
        }
        task.run(this);
    }
}
