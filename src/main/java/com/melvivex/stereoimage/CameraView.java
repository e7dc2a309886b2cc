package com.melvivex.stereoimage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * SurfaceView that shows a Camera preview. shot() captures the next preview frame, turns it into a
 * Bitmap and hands it to the callback.
 */
public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback  {

    private Camera mCam;									
    private SurfaceHolder mCamSH;		
    private int currentCameraId=0;							

    private BitmapFactory.Options options = new BitmapFactory.Options();

    private boolean screenshot = false; 					
    public Bitmap cam_bmp = null;
    private CameraViewCallback callback = null;

    private int w,h;

    private boolean set = false;

    public CameraView(Context context) {
        super(context);
        init(null, 0);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mCamSH = getHolder();
        mCamSH.addCallback(this);
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setKeepScreenOn(true);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void surfaceCreated(SurfaceHolder mCamHolder) {

        try{
            if(mCam!=null) {
                mCam.setPreviewDisplay(mCamSH);
                mCam.setPreviewCallback(this);
            }
        }catch (IOException e){
            e.printStackTrace();
            return;
        }
        if(mCam!=null) {
            Camera.Size previewSize = mCam.getParameters().getPreviewSize();
            // Preview width over height. For example, a 1280x720 preview gives about 1.78.
            float aspect = (float) previewSize.width / previewSize.height;
            int previewSurfaceWidth = getWidth();
            int previewSurfaceHeight = getHeight();

            set = true;

            // size the surface to the preview's aspect ratio, keeping the view width
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // In portrait the preview is turned 90 degrees, so its long side runs down the
                // view. A 720 px wide view with a 1280x720 preview gets h = 1280.
                mCam.setDisplayOrientation(90);
                w = previewSurfaceWidth;
                h = (int) (previewSurfaceWidth * aspect);
            } else {
                mCam.setDisplayOrientation(0);
                w = previewSurfaceWidth;
                // In landscape the long side stays horizontal. A 1280 px wide view gets h = 720.
                h = (int) (previewSurfaceWidth / aspect);
            }
            RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(w,h);
            lp.topMargin=0;
            // The bottom margin is minus the growth over the current height. For example, a
            // current height of 1000 with h = 1280 gives -280.
            lp.bottomMargin=-(h-getHeight());
            // Keeps the surface buffer the same size as the layout.
            getHolder().setFixedSize(w,h);
            setLayoutParams(lp);

            Log.d("eee","set size "+w+"x"+h);

            // Reached only when a camera is open and its display is set, so preview frames start
            // reaching onPreviewFrame.
            mCam.startPreview();
        }

    }

    public void surfaceChanged(SurfaceHolder mCamHolder, int format, int w, int h) {
    }

    public void surfaceDestroyed(SurfaceHolder mCamHolder) {
    }
    /**
     * Re-runs the setup on this view's own holder after a camera has been opened.
     */
    private void surfaceCreated(){

        surfaceCreated(mCamSH);
    }

    public void setCallback(CameraViewCallback callback){
        this.callback = callback;
    }

    // the next preview frame is captured and passed to the callback
    public void shot(){
        screenshot=true;
    }

    /**
     * The held camera is released before the other id is opened. If open fails, mCam stays null
     * and the setup does nothing.
     */
    public void toggleCamera(){

        if(mCam!=null){
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam=null;
        }

        if(currentCameraId==0){
            currentCameraId=1;
        }else{
            currentCameraId=0;
        }
        try{
            mCam = Camera.open(currentCameraId);
        }catch (Exception e){
        }
        surfaceCreated();
    }
    /**
     * Releases and reopens the camera with the same id.
     */
    public void resumeCamera(){

        if(mCam!=null){
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam=null;
        }

        if(currentCameraId==0){
            currentCameraId=0;
        }else{
            currentCameraId=1;
        }
        try{
            mCam = Camera.open(currentCameraId);
        }catch (Exception e){
        }
        surfaceCreated();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for every frame. The flag is cleared first, so each shot() yields one frame.
        if(screenshot) {
            screenshot = false;

            Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, width, height);
            // The frame bytes are read as NV21, the Camera default preview format.
            YuvImage yuvimage = new YuvImage(data,ImageFormat.NV21, width, height, null);

            yuvimage.compressToJpeg(rect, 100, outstr);
            // RGB_565 uses 2 bytes per pixel instead of 4.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Rotated 90 degrees to match the portrait display orientation; landscape shows it unturned.
            float angle = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
            if(currentCameraId==Camera.CameraInfo.CAMERA_FACING_BACK){
                cam_bmp =  RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(),options),   angle,false);
            }
            else{
                // front camera image is mirrored
                cam_bmp =  RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(),options),  angle,true);
            }

            // Scaled to the view size, without filtering. This is skipped before layout, while the
            // size is still 0.
            if(getWidth()>0 && getHeight()>0){
                cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
            }

            if(callback!=null && cam_bmp!=null) callback.OnShot(cam_bmp);
        }
    }
    /**
     * preScale puts the mirror before the rotation. A new bitmap is returned.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle,boolean flip)
    {
        Matrix matrix = new Matrix();
        if(flip){
            matrix.preScale(-1.0f, 1.0f);
        }
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The callback is cleared before stopping, so no frame arrives for a released camera.
     */
    public void onPause(){
        if(mCam!=null){
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam=null;
        }

    }
    /**
     * Only opens the camera. The preview begins once open() runs the setup. A failed open leaves
     * mCam null.
     */
    public void onResume(){
        try{
            mCam = Camera.open(currentCameraId);
        }catch (Exception e){
        }
    }
    public void open() {
        surfaceCreated();
    }
    /**
     * Id 1 is chosen only when more than one camera exists. It takes effect on the next open.
     */
    public void setFrontCamera(){
        if (Camera.getNumberOfCameras() > 1) {
            currentCameraId=1;
        }
    }

    public static interface CameraViewCallback {
        public void OnShot(Bitmap cam_bmp);
    }
}
