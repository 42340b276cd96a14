// Stands in for the zxing-portrait scanner's CaptureActivity (cn.itguy.zxingportrait). There is no camera here: the
// screen, built in code, takes the code's text typed in and hands it to handleDecode as the scanner would a decoded code.
package cn.itguy.zxingportrait;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CaptureActivity extends Activity {

    protected BeepManager beepManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beepManager = new BeepManager(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("请输入二维码内容");
        root.addView(hint);
        final EditText code = new EditText(this);
        root.addView(code);
        Button scan = new Button(this);
        scan.setText("识别");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDecode(new Result(code.getText().toString(), null, null, BarcodeFormat.QR_CODE), null, 1f);
            }
        });
        root.addView(scan);
        setContentView(root);
    }

    /** A code was read: its result, the picture it was read from (none here) and that picture's scale. */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
    }
}
