/*
 * Drives a three-step stereogram maker: the user types a word, supplies a texture picture from the
 * gallery or the camera, and a background task renders a textured stereogram that is shown on the
 * share screen. The yesClick flag is an input lock. Most handlers test it, clear it before
 * starting an animation or task, and it is set again in that animation's end listener, in a
 * GameState callback, or when the task completes. imageBitmap holds the texture from
 * onActivityResult or OnShot until onRepeatGameEnd clears it. bitmap_share holds the rotated
 * result used by the share buttons.
 */
package com.melvivex.stereoimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvivex.stereoimage.stereogram.ImageManipulator;
import com.melvivex.stereoimage.stereogram.StereogramGenerator;
import com.nineoldandroids.animation.Animator;
import com.wazzapps.sendstat.SendStat;

public class MainActivity extends ActionBarActivity implements GameState.GameStateCallback, CameraView.CameraViewCallback {


    public SFun sFun;
    public Share shareAll;
    public SendStat WAStat;
    /**
     * Receives GameState.GameStateCallback events (onStartGameEnd, onRepeatGameEnd,
     * onFinishGameEnd), which reopen the input lock after state transitions.
     */
    public GameState gameState;
    public GAdv adV;

    private static final String TAG = "MainActivity";

    private MediaPlayer camera_click;
    /**
     * Input lock. It is false while an animation, the stereogram task or a game-state transition
     * is running, so taps are ignored until the matching end callback sets it back to true.
     */
    private boolean yesClick = true;
    /**
     * Screen size in pixels, read once in onCreate. It drives text sizes, button sizes and the
     * stereogram dimensions.
     */
    private int displayH, displayW;

    private boolean startGame = true;
    private boolean endGame = false;
    /**
     * Incremented by each startGame call; it decides when startGame and mainRepeat show an ad.
     */
    private int countGames = 0;
    /**
     * Height of adLayout, subtracted from the display height so the stereogram fits above the ad.
     * It stays 0 until startGame measures it.
     */
    private int adHeight;
    private String share_link = "";

    final Handler timeHdl = new Handler();
    /**
     * Posting timeRun to timeHdl runs mainFinish on the main thread.
     */
    final Runnable timeRun = new Runnable() {@Override public void run() {mainFinish();}};

    private CameraView camera;
    private EditText step1_input;
    public Bitmap bitmap_share;
    /**
     * chooseHeight is the choose area's height before a picture is picked and chooseHeight2 its
     * height after. buttonHeight plus two margins is the height that reveals step2_next.
     */
    private int chooseHeight, chooseHeight2, buttonHeight, marginHeight;
    private AlphaAnimation flashAnim;
    /**
     * Texture for the stereogram; while null, onStep2NextStep does nothing.
     */
    private Bitmap imageBitmap;
    /**
     * Built by mainFinish; it stays null until the first stereogram is finished.
     */
    private String sharerText;
    /**
     * Request code matched in onActivityResult for the gallery picker.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * A new dialog is created for each stereogram run and dismissed in onPostExecute.
     */
    public ProgressDialog progressD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request and the fullscreen flag are set before setContentView, since
        // feature requests must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        shareAll = new Share(this);

        adV = new GAdv(this);

        WAStat = new SendStat(MainActivity.this);
        // Stats data is requested at startup, so the WAStat.showAD call in mainRepeat can follow
        // later.
        WAStat.requestData();

        camera = (CameraView) findViewById(R.id.camera);
        // The camera is opened at startup and given this activity as its callback, which is how
        // captured bitmaps reach OnShot.
        camera.open();
        camera.setCallback(this);

        camera_click = MediaPlayer.create(this, R.raw.camera_click);

        // With one camera or none, the switch-camera button is hidden but still takes up space in
        // the layout.
        if(Camera.getNumberOfCameras()<=1){
            findViewById(R.id.useOtherCamera).setVisibility(View.INVISIBLE);
        }

        // A flash overlay fades from opaque to transparent over 200 ms. fillAfter keeps it at
        // alpha 0, and the listener then hides it so it no longer covers the screen.
        flashAnim = new AlphaAnimation(1, 0);
        flashAnim.setDuration(200);
        flashAnim.setFillAfter(true);
        flashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {findViewById(R.id.flash).setVisibility(View.INVISIBLE);}
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        share_link= getResources().getString(R.string.share_link);

        sFun = new SFun(this);

        gameState = new GameState(this);
        gameState.setCallback(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel size of the default display, used as the base for every proportional size below.
        displayH = displaymetrics.heightPixels;
        displayW = displaymetrics.widthPixels;

        Log.d("display", String.valueOf(displayW) + " " + String.valueOf(displayH));

        // Text sizes are fractions of display height in raw pixels. For example, on a 1920 px tall
        // screen 0.045 gives 86.4 px and 0.065 gives 124.8 px.
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/font.otf");
        ((TextView)findViewById(R.id.step1_writeword)).setTypeface(tf);
        ((TextView)findViewById(R.id.step1_nexttext)).setTypeface(tf);
        ((TextView)findViewById(R.id.step2_nexttext)).setTypeface(tf);
        ((TextView)findViewById(R.id.step2_chooseimage)).setTypeface(tf);
        ((TextView)findViewById(R.id.share_text)).setTypeface(tf);

        ((TextView)findViewById(R.id.step1_writeword)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.045));
        ((TextView)findViewById(R.id.step1_nexttext)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.065));
        ((TextView)findViewById(R.id.step2_nexttext)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.065));
        ((TextView)findViewById(R.id.step2_chooseimage)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.045));
        ((TextView)findViewById(R.id.share_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.055));

        chooseHeight = (int)getResources().getDimension(R.dimen.choose_size);
        chooseHeight2 = (int)getResources().getDimension(R.dimen.choose_size2);
        buttonHeight = (int)getResources().getDimension(R.dimen.button_size);
        marginHeight = (int)getResources().getDimension(R.dimen.layout_margin);

        BitmapDrawable startImage = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.button1);
        // Height-to-width ratio of the button artwork, used below to keep each scaled button in
        // proportion.
        float startRatio = (float)startImage.getBitmap().getHeight()/startImage.getBitmap().getWidth();

        BitmapDrawable instructionImage = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.button2);
        float instructionRatio = (float)instructionImage.getBitmap().getHeight()/instructionImage.getBitmap().getWidth();

        BitmapDrawable moreImage = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.button2);
        // This ratio is taken from the button2 image, the same artwork used for instructionRatio.
        float moreRatio = (float)moreImage.getBitmap().getHeight()/moreImage.getBitmap().getWidth();

        // Each menu button is 40% of display height wide, and its height is that width times the
        // image ratio. For example, with a 1920 px screen and 400×200 artwork (ratio 0.5), the
        // button is 768 px wide and 384 px tall.
        findViewById(R.id.button1_start).getLayoutParams().width = (int)(displayH*0.40);
        findViewById(R.id.button1_start).getLayoutParams().height = (int)(displayH*0.40*startRatio);

        findViewById(R.id.button2_instruction).getLayoutParams().width = (int)(displayH*0.40);
        findViewById(R.id.button2_instruction).getLayoutParams().height = (int)(displayH*0.40*instructionRatio);

        findViewById(R.id.button3_more).getLayoutParams().width = (int)(displayH*0.40);
        findViewById(R.id.button3_more).getLayoutParams().height = (int)(displayH*0.40*moreRatio);

        // Swallow clicks so they don't fall through to views underneath
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        findViewById(R.id.step1_layout).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});
        findViewById(R.id.step2_layout).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {}});

        step1_input = (EditText)findViewById(R.id.step1_input);

        step1_input.setTypeface(tf);
        step1_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(displayH*0.045));
        // The input field takes 60% of the screen width.
        step1_input.getLayoutParams().width = (int)(displayW * 0.6);

        step1_input.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {}
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dims the next button below two characters, the same minimum that onStep1NextStep
                // enforces.
                if (s.length() >= 2) {
                    findViewById(R.id.step1_nextstep).setAlpha(1.0f);
                }else{
                    findViewById(R.id.step1_nextstep).setAlpha(0.5f);
                }
            }
        });

        step1_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the same path as tapping next. Returning
                // false leaves the action unconsumed so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onStep1NextStep(findViewById(R.id.step1_nextstep));
                }
                return false;
            }
        });

    }

    public void onStartClick(View v){
        if(yesClick){
            startGame();
        }
    }

    /**
     * Opens the store app through the market scheme first. If no activity handles it, the same
     * search opens as a web URL.
     */
    public void onMoreClick(View v){
        if(yesClick){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio")));
            }
        }
    }

    /**
     * Goes through mainRepeat, which applies its own yesClick check.
     */
    public void onBackClick(View v){
        mainRepeat();
    }

    /**
     * The share handlers pass bitmap_share and sharerText, both null until a stereogram has been
     * built, along with a target key for Share.
     */
    public void onVkClick(View v){
        if(yesClick){
            shareAll.shareButtons(bitmap_share,"vk",sharerText);
        }
    }

    public void onShareClick(View v){
        if(yesClick){
            shareAll.shareButtons(bitmap_share,"share",sharerText);
        }
    }

    public void onInstaClick(View v){
        if(yesClick){
            shareAll.shareButtons(bitmap_share,"in",sharerText);
        }
    }

    public void onSaveClick(View v){
        if(yesClick){
            shareAll.shareButtons(bitmap_share,"save",sharerText);
        }
    }

    public void onRepeatClick(View v){
        mainRepeat();
    }

    /**
     * Needs at least two typed characters. It hides the keyboard, switches the step indicator to
     * step 2 and slides step 1 away; the lock reopens when the slide ends.
     */
    public void onStep1NextStep(View v){
        if(yesClick && step1_input.getText().length()>=2){

            InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            ((ImageView)findViewById(R.id.step_text)).setImageResource(R.mipmap.step_2);
            yesClick = false;

            YoYo.with(Techniques.SlideOutLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.step1_layout));
        }
    }
    /**
     * Needs a texture. The dialog cannot be cancelled, so the user waits for the task. The execute
     * arguments (Bitmap first, then String) must match the casts in doInBackground, and the lock
     * reopens in onPostExecute.
     */
    public void onStep2NextStep(View v){
        if(yesClick && imageBitmap!=null){
            progressD = new ProgressDialog(this);
            progressD.setMessage(getString(R.string.create_stereo));
            progressD.show();
            progressD.setCancelable(false);
            yesClick = false;
            new CreateStereogram().execute(imageBitmap, step1_input.getText().toString());
        }
    }

    /**
     * The picked image comes back through onActivityResult with SELECT_PICTURE.
     */
    public void onStep2ChoosePhoto(View v){
        if(yesClick){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
        }
    }

    /**
     * Resumes the camera preview, then slides the step 2 and share layouts out to uncover it.
     */
    public void onStep2TakePhoto(View v){
        if(yesClick){
            camera.resumeCamera();
            yesClick = false;
            YoYo.with(Techniques.SlideOutLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.step2_layout));

            YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(findViewById(R.id.share_layout));
        }
    }

    public void onPhotoCamera(View v){
        if(yesClick){
            // The click sound is rewound to the start, so rapid shots restart it instead of
            // waiting for it to finish.
            if(camera_click.isPlaying()) {
                camera_click.pause();
            }
            camera_click.seekTo(0);
            camera_click.start();
            // Triggers capture; the resulting bitmap is handled in OnShot.
            camera.shot();

            final ImageView imgViewFlash = (ImageView)findViewById(R.id.flash);
            imgViewFlash.setVisibility(View.VISIBLE);
            imgViewFlash.clearAnimation();
            // clearAnimation drops any flash still running, so each shot replays the full fade.
            imgViewFlash.startAnimation(flashAnim);

            yesClick = false;
            // Slides step 2 and the share layout back in over the camera; the lock reopens when
            // step 2's slide ends.
            YoYo.with(Techniques.SlideInLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.step2_layout));

            YoYo.with(Techniques.SlideInLeft).duration(300).playOn(findViewById(R.id.share_layout));

        }
    }

    /**
     * Not gated by yesClick, so the camera can be switched while an animation runs.
     */
    public void onChangeCamera(View v){
        camera.toggleCamera();
    }

    /**
     * Flies the enlarged tutorial overlay away, hides it once gone and reopens input.
     */
    public void onTutorImageClick(View v){
        if(yesClick) {
            yesClick = false;
            YoYo.with(Techniques.TakingOff).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                    findViewById(R.id.tutor_images).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.tutor_images));
        }
    }

    /**
     * Shows the large image that matches the tapped thumbnail and hides the other two. The 10 ms
     * fade just restarts that image's alpha before the overlay's Landing animation plays.
     */
    public void onTutorClick(View v){
        if(yesClick) {
            yesClick = false;
            findViewById(R.id.tutor_images).setVisibility(View.VISIBLE);

            if (v.getId() == R.id.tutor_img1) {
                findViewById(R.id.tutor_img1large).setVisibility(View.VISIBLE);
                findViewById(R.id.tutor_img2large).setVisibility(View.INVISIBLE);
                findViewById(R.id.tutor_img3large).setVisibility(View.INVISIBLE);
                YoYo.with(Techniques.FadeIn).duration(10).playOn(findViewById(R.id.tutor_img1large));
            } else if (v.getId() == R.id.tutor_img2) {
                findViewById(R.id.tutor_img1large).setVisibility(View.INVISIBLE);
                findViewById(R.id.tutor_img2large).setVisibility(View.VISIBLE);
                findViewById(R.id.tutor_img3large).setVisibility(View.INVISIBLE);
                YoYo.with(Techniques.FadeIn).duration(10).playOn(findViewById(R.id.tutor_img2large));
            } else if (v.getId() == R.id.tutor_img3) {
                findViewById(R.id.tutor_img1large).setVisibility(View.INVISIBLE);
                findViewById(R.id.tutor_img2large).setVisibility(View.INVISIBLE);
                findViewById(R.id.tutor_img3large).setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(10).playOn(findViewById(R.id.tutor_img3large));
            }

            YoYo.with(Techniques.Landing).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.tutor_images));
        }
    }

    /**
     * Pages through the three tutorial images in a fixed cycle: 1 to 2, 2 to 3, 3 to 1. The button
     * only picks the slide direction, up for next and down for back. If none is visible, the
     * defaults page from 1 to 2.
     */
    public void onTutorNext(View v){
        if(yesClick) {
            yesClick = false;
            Techniques firstAnimEffect = Techniques.SlideOutUp, secondAnimEffect = Techniques.SlideInUp;
            int firstId = R.id.tutor_img1large, secondId = R.id.tutor_img2large;

            if (v.getId() == R.id.tutor_img_next) {
                firstAnimEffect = Techniques.SlideOutUp;
                secondAnimEffect = Techniques.SlideInUp;
            } else if (v.getId() == R.id.tutor_img_back) {
                firstAnimEffect = Techniques.SlideOutDown;
                secondAnimEffect = Techniques.SlideInDown;
            }

            if(findViewById(R.id.tutor_img1large).getVisibility()==View.VISIBLE) {
                firstId = R.id.tutor_img1large;
                secondId = R.id.tutor_img2large;
            }else if(findViewById(R.id.tutor_img2large).getVisibility()==View.VISIBLE) {
                firstId = R.id.tutor_img2large;
                secondId = R.id.tutor_img3large;
            }else if(findViewById(R.id.tutor_img3large).getVisibility()==View.VISIBLE) {
                firstId = R.id.tutor_img3large;
                secondId = R.id.tutor_img1large;
            }
            // A final copy is needed so the anonymous listener can hide the outgoing image after
            // its slide.
            final int finalFirstId = firstId;
            YoYo.with(firstAnimEffect).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                    findViewById(finalFirstId).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(firstId));
            // The incoming image is made visible before its slide-in so it animates on screen.
            findViewById(secondId).setVisibility(View.VISIBLE);
            YoYo.with(secondAnimEffect).duration(300).playOn(findViewById(secondId));
        }
    }

    /**
     * Shows the tutorial panel in place of the step indicator, then starts a game like the start
     * button does, but without the yesClick check.
     */
    public void onInstructionClick(View v){
        findViewById(R.id.tutor_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.tutor_text).setVisibility(View.VISIBLE);
        findViewById(R.id.steps_text).setVisibility(View.INVISIBLE);
        startGame();
    }

    /**
     * Formats seconds as mm:ss and drops whole hours. For example, 3725 gives 3725 % 3600 = 125,
     * then 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds, so "02:05".
     */
    public String secToTime(int sec) {
        int minutes = sec % 3600 / 60;
        int seconds = sec % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Marks the game as ended and builds the share text from four string resources and the share
     * link, joined by single spaces.
     */
    public void mainFinish(){
        endGame = true;
        sharerText = getString(R.string.iplay) + " "
                + getString(R.string.inapp) + " "
                + getString(R.string.app_name) + " "
                + getString(R.string.hash) + " "
                + share_link;
    }

    /**
     * The lock is released by onStartGameEnd. The ad layout is measured here, after layout,
     * because its height reads 0 during onCreate. After the increment an ad shows when countGames
     * is 1, 2, 4, 6 and so on, but not 3 or 5.
     */
    public void startGame(){
        yesClick = false;
        endGame = false;
        gameState.startGame();
        if(startGame){adHeight=findViewById(R.id.adLayout).getHeight();}
        countGames++;
        if(countGames==1 || countGames%2==0) {
            adV.showAD(1000);
        }
    }

    /**
     * Hides the keyboard and picks an ad: WAStat after the first game, adV after an even-numbered
     * one, and none after odd games past the first. Then repeatGame runs, and onRepeatGameEnd
     * reopens input.
     */
    public void mainRepeat(){
        if(yesClick) {
            yesClick = false;

            InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if(countGames==1) {
                WAStat.showAD(1000);
            }else if(countGames%2==0) {
                adV.showAD(1000);
            }

            gameState.repeatGame();
        }

    }

    @Override
    public void onBackPressed(){
        // While the menu is hidden, Back returns to step 1 through mainRepeat instead of leaving
        // the activity.
        if (findViewById(R.id.menu).getVisibility()==View.INVISIBLE){
            mainRepeat();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Share and camera follow the activity lifecycle. The camera checks guard against a null
        // view.
        shareAll.resumeVK();
        if(camera!=null) {
            camera.onResume();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        shareAll.destroyVK();
        if(camera_click!=null) {
            // Frees the click sound's native player when the activity is destroyed.
            camera_click.release();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        shareAll.pauseVK();
        if(camera!=null) {
            camera.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to Share, so its own request codes are handled whatever
        // happens with the gallery branch below.
        shareAll.activityResultVK(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // Uses the returned URI to query the DATA column for a file path. If the cursor is
                // null or decoding fails, the previous texture and layout stay as they were.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel instead of four, halving the memory of the
                    // decoded photo.
                    options.inPreferredConfig=Bitmap.Config.RGB_565;
                    Bitmap b = BitmapFactory.decodeFile(picturePath, options);
                    if (b != null) {
                        // A mutable copy is kept and the decoded original is recycled, so only one
                        // full bitmap stays in memory.
                        imageBitmap = b.copy(b.getConfig(), true);
                        b.recycle();
                        ((ImageView)findViewById(R.id.step2_image)).setImageBitmap(imageBitmap);

                        // Reveals the next button and switches the choose area to its smaller
                        // "picked" height.
                        findViewById(R.id.step2_next).getLayoutParams().height = buttonHeight + marginHeight*2;
                        findViewById(R.id.step2_choose).getLayoutParams().height = chooseHeight2;
                    }
                }
            }
        }
    }

    /**
     * Resets everything for a new stereogram: clears the texture, input and result image, restores
     * the empty frame and step 1 sizes, hides the tutorial, and slides every panel back in.
     */
    @Override
    public void onRepeatGameEnd() {
        yesClick = true;
        imageBitmap = null;
        step1_input.setText("");
        findViewById(R.id.step1_nextstep).setAlpha(0.5f);
        ((ImageView)findViewById(R.id.share_img)).setImageBitmap(null);
        ((ImageView)findViewById(R.id.step2_image)).setImageResource(R.mipmap.frame);
        findViewById(R.id.step2_next).getLayoutParams().height = 0;
        findViewById(R.id.step2_choose).getLayoutParams().height = chooseHeight;
        findViewById(R.id.steps_text).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.step_text)).setImageResource(R.mipmap.step_1);
        findViewById(R.id.tutor_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.tutor_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.tutor_images).setVisibility(View.INVISIBLE);

        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.step1_layout));
        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.step2_layout));
        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.share_layout));
        YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.topbar));
    }

    @Override
    public void onFinishGameEnd() {
        yesClick = true;
    }

    @Override
    public void onStartGameEnd() {
        yesClick = true;
    }

    /**
     * atan2 takes the x difference first, so the angle is measured from the y axis and then
     * negated. For example, target (0,0) and center (1,1) give atan2(1,1) = 45°, returned as -45.
     */
    public float getAngle(float targetX, float targetY, float centerX, float centerY) {
        float angleInDegrees = (float) Math.toDegrees(Math.atan2(centerX-targetX, centerY-targetY));
        Log.d("angle", String.valueOf(angleInDegrees));
        return -angleInDegrees;
    }

    @Override
    public void OnShot(Bitmap b) {
        // Keeps a mutable copy and recycles the incoming bitmap, so that bitmap must not be used
        // by the caller after this returns.
        imageBitmap = b.copy(b.getConfig(), true);
        b.recycle();

        ((ImageView)findViewById(R.id.step2_image)).setImageBitmap(imageBitmap);

        // The same layout change as after a gallery pick, making step 2's next button available.
        findViewById(R.id.step2_next).getLayoutParams().height = buttonHeight + marginHeight*2;
        findViewById(R.id.step2_choose).getLayoutParams().height = chooseHeight2;
    }

    /**
     * A background task to create a stereogram from an input bitmap and a text,
     * and show the resulting stereogram on the share screen
     */
    private class CreateStereogram extends AsyncTask<Object,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... params) {

            // get input parameters
            Bitmap b = (Bitmap) params[0];
            // The parameter order is fixed by the execute call in onStep2NextStep.
            String s = (String)params[1];

            // Longer words get smaller text so they fit. Up to 5 characters use 20% of display
            // height, 6 to 10 use 15%, and more use 12%. For example, "HELLOWORLD" on a 1920 px
            // screen gives 288 px.
            int textSize = (int)(displayH*0.2);

            if(s.length()>10){
                textSize = (int)(displayH*0.12);
            }else if(s.length()>5){
                textSize = (int)(displayH*0.15);
            }

            // The depth map is built with display height minus ad height as its first dimension
            // and display width as its second. onPostExecute rotates the finished stereogram by
            // 90°.
            Bitmap bm_text = ImageManipulator.generateTextDepthMap(s, textSize, displayH - adHeight, displayW);

            // inputs: the text depth map and the texture bitmap; returns the stereogram bitmap
            return StereogramGenerator.generateTexturedSIRD(
                    bm_text,
                    b,
                    displayH-adHeight, displayW,    // dimensions of the depth map
                    14,
                    2.5f,
                    12,
                    0,
                    81,
                    81);
        }

        /**
         * After the background task completes, display the generated stereogram
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. RotateBitmap is called twice, giving one result for sharing
            // and one for display.
            progressD.dismiss();
            bitmap_share = CameraView.RotateBitmap(result, 90, false);
            ((ImageView)findViewById(R.id.share_img)).setImageBitmap(CameraView.RotateBitmap(result, 90, false));
            YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(findViewById(R.id.topbar));
            YoYo.with(Techniques.SlideOutLeft).duration(300).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    yesClick = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).playOn(findViewById(R.id.step2_layout));
            // Makes share_text square by copying its layout height into its width.
            findViewById(R.id.share_text).getLayoutParams().width = findViewById(R.id.share_text).getLayoutParams().height;

            // Builds the share text so the share buttons have a caption.
            mainFinish();
        }
    }


}
