/*
 * Crops an image given as the "uri" extra and hands the result back to the caller. Crop clips the
 * visible area, compresses it, writes it as userHead.jpg in the external storage root and returns
 * that file's Uri under "head". Cancel, or a failed write, finishes without setting a result.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import efc.net.efcspace.R;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.view.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ClipImageLayout layout;
    private String uri;
    private Button cancel, crop;
    private Uri tempUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        layout = (ClipImageLayout) findViewById(R.id.clip);
        cancel = (Button) findViewById(R.id.btn_cancel);
        crop = (Button) findViewById(R.id.btn_crop);
        cancel.setOnClickListener(this);
        crop.setOnClickListener(this);
        tempUri = getIntent().getParcelableExtra("uri");
        // Without a uri extra the clip view gets no image.
        if (tempUri != null) {
            layout.setZoomImageVIew(tempUri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.finish();
                break;
            case R.id.btn_crop: {
                Bitmap bitmap = layout.clip();
                File file = new File(Environment.getExternalStorageDirectory(),
                        "userHead.jpg");
                Bitmap _bitmap = BitmapUtils.compressImage(bitmap);
                try {
                    // append set to false replaces any earlier userHead.jpg instead of adding to
                    // it.
                    OutputStream outputS = new FileOutputStream(file, false);
                    _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputS);
                    outputS.flush();
                    outputS.close();
                    // RESULT_OK only once the file is written.
                    Intent result = new Intent();
                    result.putExtra("head", Uri.fromFile(file));
                    setResult(RESULT_OK, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both success and failure, so the compressed bitmap is released
                // before the activity closes either way.
                _bitmap.recycle();
                this.finish();
            }
            break;
        }
    }
}
