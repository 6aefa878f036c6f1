/*
 * Takes one photo with the system camera and returns it to the caller. onCreate launches the
 * capture at once. onActivityResult saves the returned bitmap as a JPEG in the app's files dir,
 * sets file_path in the result and finishes. Callers start it through toFaceLogin and get their
 * own request code back.
 */
package com.pelvero.facelogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 人脸照片：调用相机拍照，保存为 JPEG，返回 file_path */
public class FaceLivenessADActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    public static void toFaceLogin(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), FaceLivenessADActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first so every path that does not reach the save, including a cancelled capture or a
        // write error, returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(getFilesDir(), "face_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
