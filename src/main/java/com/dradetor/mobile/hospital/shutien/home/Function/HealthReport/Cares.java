/*
 * Lets the user photograph a post-operative wound, preview it, and upload it with a typed
 * description. The camera app's result lands in the launcher callback, which puts the returned
 * bitmap into takePictureImage. That view is the only place the photo is kept. On upload, hasImage
 * checks the view, saveImageToFile halves and JPEG-compresses the bitmap into a file, and
 * convertFileToBase64 turns that file into text. The text goes with the description to
 * memberHelper.healthRecords_Care. Its reply is handled on the UI thread, where the user either
 * clears the photo for another upload or goes back to the menu.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.HealthReport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.MemberHelper;
import com.dradetor.mobile.hospital.shutien.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Cares extends FMActivate {
    private EditText subjectiveEditText;

    /**
     * Serves as both the preview and the store of the captured photo: hasImage and saveImageToFile
     * read its drawable, and setImageBitmap(null) is how a photo is discarded.
     */
    private ImageView takePictureImage;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int CAMERA_PERMISSION_CODE = 101;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, which
     * the Activity Result API requires. Results that are not RESULT_OK, such as a cancelled
     * capture, leave the current photo untouched.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) { // Null check to ensure data is not null
                                // Because ACTION_IMAGE_CAPTURE is launched without an output URI,
                                // the camera app returns only a small thumbnail Bitmap under
                                // "data". That thumbnail is what is later scaled and uploaded.
                                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                                takePictureImage.setImageBitmap(thumbnail);
                            }
                        }
                    }
            );
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cares);

        setFunctionTheme();

        subjectiveEditText = (EditText) findViewById(R.id.subjectiveEditText);
        takePictureImage = (ImageView) findViewById(R.id.takePictureImage);

        ImageButton takePictureButton = (ImageButton) this.findViewById(R.id.takePictureButton);
        // With permission already granted the camera opens at once; otherwise it opens later from
        // onRequestPermissionsResult, once the user grants it.
        takePictureButton.setOnClickListener(view -> {
            // 開啟相機
            if (checkCameraPermission()) {
                openCamera();
            } else {
                requestCameraPermission();
            }
        });

        ImageButton uploadButton = (ImageButton) this.findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(view -> {

            // Stays true only if a photo exists and both conversion steps succeed; each failing
            // path has already shown its own alert, so nothing more is reported when the send is
            // skipped.
            boolean isSendOK = true;

            String base64Image = "";
            File finalImageFile = null;

            // 確認有圖
            if(hasImage(takePictureImage)){
                // If saveImageToFile throws, finalImageFile stays null and base64Image stays
                // empty, but isSendOK is false, so neither value is used.
                try {
                    // 將圖轉成檔案
                    finalImageFile = saveImageToFile();
                    // 將檔案轉成 base64
                    base64Image = convertFileToBase64(finalImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show();
                    showAlertDialog("", "儲存檔案失敗，無法將取得的照片轉成檔案");
                    isSendOK = false;
                }
            }
            else {
                showAlertDialog("", "請啟動相機拍一張術後相片");
                isSendOK = false;
            }

            if(isSendOK == true){
                // 主觀有寫的話
                if(subjectiveEditText.getText().length() > 0){
                    this.showCover();
                    // finalImageFile is reassigned above, so the anonymous callback can only
                    // capture this effectively final copy.
                    File finalImageFile1 = finalImageFile;
                    Databall.Share().memberHelper.healthRecords_Care(subjectiveEditText.getText().toString(), base64Image, new MemberHelper.MemberCallback() {
                        @Override
                        public void DidFinish(boolean isSuccess, String onCallText) {
                            // The reply touches views (cover, dialogs, image), so it is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCover();
                                    if(isSuccess){
                                        // The file is only marked for removal when the VM exits;
                                        // each save reuses the name scaled_image.jpg, so the next
                                        // upload overwrites it first.
                                        finalImageFile1.deleteOnExit();
                                        popupMessage(onCallText, "請問您還需要上載其他術後追蹤資訊嗎？", "要，我還要再上載新的照片", "不用了，讓我回主畫面", new Callback() {
                                            @Override
                                            public void userSelect(boolean yesOrCancel) {
                                                // Choosing to upload again clears only the photo and
                                                // keeps the typed description for the next send.
                                                if(yesOrCancel == true){
                                                    // 我還要再上載新的照片
                                                    takePictureImage.setImageBitmap(null);
                                                }
                                                else {
                                                    // 不用了，讓我回主畫面
                                                    backToMenu();
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        showAlertDialog("術後追蹤上載失敗", onCallText);
                                    }
                                }
                            });
                        }
                    });

                }
                else{
                    showAlertDialog("", "請輸入術後狀態內容");
                }

            }
        });

        ImageButton clearDataButton = (ImageButton) this.findViewById(R.id.clearDataButton);
        clearDataButton.setOnClickListener(view -> {
            // Resetting the bitmap to null makes hasImage return false, so an upload without a new
            // photo shows the prompt alert.
            takePictureImage.setImageBitmap(null);
            subjectiveEditText.setText("");
        });

    }

    private boolean checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        // Checked on every tap rather than cached, because the user can revoke the permission
        // while the screen is open.
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // grantResults can be empty when the permission dialog is interrupted, so its length
            // is checked before index 0 is read. Only the single CAMERA entry requested above is
            // examined.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果取得權限，開啟相機
                openCamera();
            } else {
                // Permission is denied
                Toast.makeText(this, "使用者不允許提供攝影機功能，會造成本功能無法使用", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launched through the registered launcher, so the photo arrives in the field's callback
        // rather than in onActivityResult.
        startFMActivityForResult.launch(takePictureIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * An image is a drawable that holds a bitmap: clearing with setImageBitmap(null) leaves a
     * BitmapDrawable without one. Callers cast it to BitmapDrawable, which holds for drawables set
     * through setImageBitmap.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    private File saveImageToFile() throws IOException {
        // The cast is valid only because the upload handler calls this after hasImage has
        // confirmed a BitmapDrawable with a bitmap.
        Bitmap originalBitmap = ((BitmapDrawable) takePictureImage.getDrawable()).getBitmap();

        // 縮小圖片尺寸
        int width = originalBitmap.getWidth() / 2;
        int height = originalBitmap.getHeight() / 2;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);

        // Writes to the app-specific external directory, which needs no storage permission.
        File storageDir = getExternalFilesDir(null);
        File imageFile = new File(storageDir, "scaled_image.jpg");
        FileOutputStream fos = new FileOutputStream(imageFile);

        // 壓縮圖片成 JPEG 格式
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

        // The stream is flushed and closed before the file is returned, so convertFileToBase64
        // reads the complete JPEG.
        fos.flush();
        fos.close();

        return imageFile;
    }

    /**
     * The returned string is built from the bytes stored in file, the scaled photo that
     * saveImageToFile wrote. Base64.DEFAULT breaks the output into lines of 76 characters.
     */
    private String convertFileToBase64(File file) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1; a 10,000-byte file is read as 4096,
        // 4096 and 1808 bytes.
        for (int length; (length = fis.read(buffer)) != -1; ) {
            baos.write(buffer, 0, length);
        }
        fis.close();

        // Base64 makes the output about four thirds of the input size: 10,000 bytes become 13,336
        // characters before line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
