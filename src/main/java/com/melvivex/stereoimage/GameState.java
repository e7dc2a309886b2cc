package com.melvivex.stereoimage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Slides the menu (R.id.menu) away when a game starts and back when it is repeated, and tells the
 * callback once each slide has ended.
 */
public class GameState {
    private static String TAG = "GameState";

    private Context myActivity;
    public Activity activity ;
    private GameStateCallback callback = null;

    public GameState(Context context){
        myActivity = context;
        activity = ((Activity)myActivity);
    }

    public void setCallback(GameStateCallback callback){
        this.callback = callback;
    }

    /**
     * The menu is INVISIBLE once it has slid away, which is what MainActivity's back key tests.
     */
    public void startGame(){
        final View menu = activity.findViewById(R.id.menu);
        YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menu.setVisibility(View.INVISIBLE);
                if(callback!=null) callback.onStartGameEnd();
            }
        }).playOn(menu);
    }

    public void repeatGame(){
        View menu = activity.findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(500).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(callback!=null) callback.onRepeatGameEnd();
            }
        }).playOn(menu);
    }

    public static interface GameStateCallback {
        public void onStartGameEnd();
        public void onRepeatGameEnd();
        public void onFinishGameEnd();
    }
}
