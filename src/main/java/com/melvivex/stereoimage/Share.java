package com.melvivex.stereoimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends or keeps the stereogram. The picture is written to the public Pictures folder first, so
 * that the app it is sent to can read it.
 */
public class Share {
    private static String TAG = "Share";

    private Context myActivity;
    public Activity activity ;

    public Share(Context context){
        myActivity = context;
        activity = ((Activity)myActivity);
    }

    /**
     * kind is "vk", "share", "in" or "save".
     */
    public void shareButtons(Bitmap bitmap, String kind, String text){
        File file = savePicture(bitmap);
        if(file==null) return;

        if(kind.equals("save")){
            MediaScannerConnection.scanFile(myActivity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            Toast.makeText(myActivity, R.string.saved, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if(kind.equals("vk")){
            sendTo(intent, "com.vkontakte.android");
        }else if(kind.equals("in")){
            sendTo(intent, "com.instagram.android");
        }else if(kind.equals("share")){
            activity.startActivity(Intent.createChooser(intent, myActivity.getString(R.string.share_title)));
        }
    }

    // Where the app is missing, its store page opens instead, as in MainActivity.onMoreClick.
    private void sendTo(Intent intent, String packageName){
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    private File savePicture(Bitmap bitmap){
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, myActivity.getString(R.string.app_name).replace(" ", "_") + "_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "the picture could not be written", e);
            return null;
        }
        return file;
    }

    public void resumeVK(){
        // no VK session to resume
    }

    public void pauseVK(){
        // no VK session to pause
    }

    public void destroyVK(){
        // no VK session to end
    }

    public void activityResultVK(int requestCode, int resultCode, Intent data){
        // no VK sign-in result to handle
    }
}
