/*
 * Lets the user get an image either from a camera app or from an app that returns image content,
 * crops it to a 9:16 frame with the CropImage library, copies the crop over a fixed temp file on
 * external storage and then opens Adjust_Activity. Each of the two image views builds a chooser
 * from the activities that resolve its intent and starts it with request code 200.
 * onActivityResult sends any other successful result to the cropper and the crop result to the
 * saveImage task. fTemp is the capture target given to camera apps and also the copy destination
 * for the cropped image.
 */
package ralrovex.mynamelivewallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class TakeAPhoto_Activity extends AppCompatActivity {

    private String imagTemp;
    private ImageView iv_camera;
    private Intent cameraIntent;
    private Intent chooserIntent;
    private ImageView iv_galerida;
    PackageManager packageManager;
    List<Intent> allIntents = new ArrayList<>();
    /**
     * The temp folder comes from the carpetaTemp string resource appended to the external storage
     * root, and the file name comes from imagTemp.
     */
    File fTemp;

    /**
     * Computed once in onCreate, and null when getExternalCacheDir returns null; camera intents
     * then get no output location.
     */
    Uri outputFileUri;
    String rutaTemp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_takephoto);

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_galerida = (ImageView) findViewById(R.id.iv_galerida);


        imagTemp = "Temp.png";
        // Must be set before getCaptureImageOutputUri runs below, because that method wraps fTemp
        // in a Uri.
        fTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp), imagTemp);

        packageManager = getPackageManager();
        outputFileUri = getCaptureImageOutputUri();


    iv_camera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doFromCamera();
        }
    });

    iv_galerida.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doFromGallery();
        }
    });


 }

    /**
     * The external cache directory is only checked for null here; the returned Uri always points
     * at fTemp, never inside the cache directory.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        final File externalCacheDir = getExternalCacheDir();

        if (externalCacheDir != null) {
            outputFileUri = Uri.fromFile(fTemp);
        }
        return outputFileUri;
    }

    public void doFromCamera() {

        // Starts a fresh list so intents from an earlier tap are not carried into this chooser.
        allIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            // Each resolved camera activity gets its own copy, pinned to its component and
            // package, so the chooser lists every app as a separate entry.
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntents.add(intent);
        }

        // The last resolved activity becomes the chooser's main target and is taken out of the
        // list, so it is not offered twice through EXTRA_INITIAL_INTENTS. With no camera app the
        // user is told so and nothing opens.
        if (allIntents.isEmpty()) {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                break;
            }
        }
        chooserIntent = cameraIntent;
        // For resolved activities A, B and C, the chooser wraps C and lists A and B as extra
        // entries.
        allIntents.remove(chooserIntent);
        chooserIntent = Intent.createChooser(chooserIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        // Both pickers use request code 200, but onActivityResult never checks it and only tests
        // for the cropper's request code.
        startActivityForResult(chooserIntent, 200);

    }

    public void doFromGallery() {
        allIntents = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(pickIntent, 0);

        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(pickIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // Same chooser arrangement as doFromCamera, and the same message when no app answers.
        if (allIntents.isEmpty()) {
            Toast.makeText(this, "No gallery app found", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                break;
            }
        }
        chooserIntent = mainIntent;
        allIntents.remove(mainIntent);

        chooserIntent = Intent.createChooser(chooserIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        startActivityForResult(chooserIntent, 200);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only the cropper's results are treated as crop results. Any other request code with
        // RESULT_OK is taken as a fresh pick or capture and sent to the cropper.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before the result code is checked, so it is available in
            // both the success branch and the error branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // The path part of the crop Uri is handed to saveImage as a file path, and the
                // copy runs off the UI thread.
                new saveImage().execute(resultUri.getPath());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Could not crop the image: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK) {
            Uri imageUri = getPickImageResultUri(imageReturnedIntent);
            // A ratio of 9 to 16 fixes a portrait crop frame, and start(this) returns here under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(imageUri).setAspectRatio(9,16).start(this);
        }
    }


    /**
     * Copies the file at the given path onto fTemp in the background; the error field carries any
     * failure over to onPostExecute on the UI thread.
     */
    public class saveImage extends AsyncTask <String, Void, Void>
    {
        File currentFile;
        IOException error;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Only the first argument is used.
            currentFile = new File(strings[0]);

            try {
                // On IOException the trace is printed and the user stays on this screen.
                FileUtils.copyFile(currentFile, fTemp);
            } catch (IOException e) {
                e.printStackTrace();
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (error != null) {
                Toast.makeText(TakeAPhoto_Activity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }

            // Finishing right after the start means that going back from Adjust_Activity does not
            // return here; the zero transitions suppress the animation.
            startActivity(new Intent(TakeAPhoto_Activity.this, Adjust_Activity.class));
            overridePendingTransition(0, 0);
            finish();

        }
    }


    /**
     * A null intent or null data Uri counts as a camera result, and so does a data Uri whose
     * action is IMAGE_CAPTURE; both return the fTemp Uri. A gallery result with a data Uri and no
     * action returns that data Uri instead.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }


}
