// Stands in for PhotoSelector's CommonUtils (com.photoselector).
package com.photoselector.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {

    /** Starts the activity with the bundle as its extras. */
    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
