/*
 * Stand-in for MobLink's RestoreSceneListener: the app says which activity shows a scene (null for
 * none) and hears how the restore ended.
 */
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {

    Class<? extends Activity> willRestoreScene(Scene scene);

    void completeRestore(Scene scene);

    void notFoundScene(Scene scene);
}
