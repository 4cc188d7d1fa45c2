/*
 * Stand-in for MobTech's MobLink (deep links). updateNewIntent reads a scene from the intent's data
 * URI and restores it through the listener: the activity it names is started with the scene's path
 * and params as the extras "path" and "params".
 */
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MobLink {

    private static final String TAG = "MobLink";

    private static volatile RestoreSceneListener listener;

    public static void setRestoreSceneListener(RestoreSceneListener restoreSceneListener) {
        Log.d(TAG, "setRestoreSceneListener " + restoreSceneListener);
        listener = restoreSceneListener;
    }

    public static void updateNewIntent(Intent intent, Activity activity) {
        Uri uri = intent == null ? null : intent.getData();
        Log.d(TAG, "updateNewIntent uri:" + uri + ", activity:" + activity);
        if (uri == null) {
            return;
        }
        Scene scene = new Scene();
        scene.path = uri.getPath();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                scene.params.put(name, uri.getQueryParameter(name));
            }
        }
        RestoreSceneListener current = listener;
        if (current == null) {
            Log.d(TAG, "no RestoreSceneListener, scene dropped:" + scene);
            return;
        }
        Class<? extends Activity> target = current.willRestoreScene(scene);
        if (target == null || activity == null) {
            Log.d(TAG, "scene not restored:" + scene + ", target:" + target);
            current.notFoundScene(scene);
            return;
        }
        Intent open = new Intent(activity, target);
        open.putExtra("path", scene.path);
        open.putExtra("params", scene.params);
        activity.startActivity(open);
        Log.d(TAG, "restored " + scene + " in " + target.getName());
        current.completeRestore(scene);
    }
}
