// Stands in for the zxing-portrait scanner's BeepManager (cn.itguy.zxingportrait): tells the user a code was read, by a
// short vibration (there is no beep sound here).
package cn.itguy.zxingportrait;

import android.content.Context;
import android.os.Vibrator;

public class BeepManager {

    private final Context context;

    BeepManager(Context context) {
        this.context = context;
    }

    public void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }
}
