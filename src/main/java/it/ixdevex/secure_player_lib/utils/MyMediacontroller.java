/*
 * Builds a video control overlay in code: a transparent full-size layer with a centered play/pause
 * glyph and a bottom bar holding elapsed time, a seek bar and total time. A tap on the layer first
 * reveals the bar, and later taps toggle the attached player between play and pause. Showing the
 * bar reads the player's duration, sets the seek bar range in whole seconds, and starts a
 * once-per-second timer that copies the player position into the seek bar on the UI thread. It
 * also posts a 4-second fade whose end hides the bar only while playing. A player must be attached
 * before setStartedState or any tap, and close stops the timer.
 */
package it.ixdevex.secure_player_lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.ixdevex.secure_player_lib.player.TLPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MyMediacontroller extends RelativeLayout {

	/**
	 * Created on the first show and reused by later shows; close cancels it and clears it so a
	 * later show builds a new one.
	 */
	private Timer updateTimer;
	private RelativeLayout rootView;
	private TextView playPauseImage;
	private LinearLayout seekbarContainer;
	private TextView textViewPlayed;
	private TextView textViewLength;
	private SeekBar seekBarProgress;

	private TLPlayer player; 
	/**
	 * True while the user drags the thumb, so timer ticks do not move it under the finger.
	 */
	private boolean fakePauseTimer;
	private Animation hideMediaControllerAnnimation;
	/**
	 * Carries the delayed fade posted on each show, and lets setPauseState remove it.
	 */
	private Handler mediacontrollerHidingHandler = new Handler();
	
	public MyMediacontroller(Context context) {
		super(context);
		setupView();
	}

	public MyMediacontroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public MyMediacontroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	/**
	 * Only the tap handler checks this for null; the show, hide, seek and timer steps expect it
	 * set.
	 */
	public void attachToPlayer(TLPlayer player){
		this.player = player;
	}

	private void setupView(){
		rootView = new RelativeLayout( getContext() );
		this.addView(rootView);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		ViewsUtils.setViewSize(rootView, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
		// The whole overlay stays hidden until setStartedState makes it visible.
		rootView.setVisibility(GONE);

		seekbarContainer = new LinearLayout( getContext() );
		seekbarContainer.setOrientation( LinearLayout.HORIZONTAL);
		seekbarContainer.setBackgroundColor( Color.parseColor("#5f5f5f") );
		LayoutParams seekbarContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekbarContainerParams.addRule( ALIGN_PARENT_BOTTOM);
		seekbarContainer.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 5 dp to pixels, e.g. 5 at density 3.0 gives (int)15.5 = 15.
		int controlPaddings = ViewsUtils.getScaled(getContext(), 5);
		seekbarContainer.setPadding(0, controlPaddings, 0, controlPaddings);

		// Fades from fully opaque to transparent over 400 ms.
		hideMediaControllerAnnimation = new AlphaAnimation(1.0f, 0.0f);
		hideMediaControllerAnnimation.setDuration(400);
		hideMediaControllerAnnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The hide step runs when the fade ends, so the fade is seen.
				hideSeekbarContainer();
			}
		});
		
		playPauseImage = new TextView( getContext() );
		playPauseImage.setTypeface(playPauseImage.getTypeface(), Typeface.BOLD);
		playPauseImage.setText("\u25B6");
		playPauseImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
		playPauseImage.setTextColor(Color.WHITE);
		playPauseImage.setVisibility(GONE);

		if( player!=null && !player.isPlaying() ){
			playPauseImage.setVisibility(VISIBLE);
		}

		RelativeLayout.LayoutParams playPauseImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playPauseImageParams.addRule(CENTER_IN_PARENT);

		// The glyph is added after the bar, so it is drawn on top where they overlap.
		rootView.addView(seekbarContainer, seekbarContainerParams); 
		rootView.addView(playPauseImage, playPauseImageParams); 

		// add elapsed time TextView
		int textMargin = ViewsUtils.getScaled(getContext(), 5);

		textViewPlayed = new TextView(getContext());
		textViewPlayed.setGravity(Gravity.CENTER);
		textViewPlayed.setTextColor(Color.parseColor("#FFFFFF"));
		textViewPlayed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textViewPlayed.setTypeface(textViewPlayed.getTypeface(), Typeface.BOLD);
		LinearLayout.LayoutParams textViewPlayedParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewPlayedParams.leftMargin = textMargin;
		textViewPlayedParams.rightMargin = textMargin;
		// add Total Time textView
		textViewLength = new TextView(getContext());
		textViewLength.setGravity(Gravity.CENTER);
		textViewLength.setTextColor(Color.parseColor("#FFFFFF"));
		textViewLength.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textViewLength.setTypeface(textViewPlayed.getTypeface(), Typeface.BOLD);
		LinearLayout.LayoutParams textViewLengthparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewLengthparams.leftMargin = textMargin;
		textViewLengthparams.rightMargin = textMargin;

		// A tap on a hidden bar only reveals it and shows the pause glyph; a tap on a visible bar
		// toggles playback and does nothing if no player is attached.
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekbarContainer.getVisibility() == View.GONE) {
					showSeekBarContainer();
					playPauseImage.setText("| |");
					playPauseImage.setVisibility(View.VISIBLE);
				} else {
					if( player!=null ){
						if( player.isPlaying() ){
							player.pause();
							setPauseState();
						}else{
							player.play();
							setPlayState();
						}
					}
				}
			}
		});

		seekBarProgress = new SeekBar( getContext() );

		// The progress lines are 10 dp thick; the thumb is 20 dp and also sets the seek bar
		// height, while weight 1 with width 0 lets the bar fill the space between the two labels.
		int progressHeight = ViewsUtils.getScaled(getContext(), 10);
		int thumbDrawableSize = ViewsUtils.getScaled(getContext(), 20);
		LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(0, thumbDrawableSize, 1);

		seekBarProgress.setIndeterminate(false);
		seekBarProgress.setIndeterminateDrawable( getResources().getDrawable( android.R.drawable.progress_indeterminate_horizontal ));
		seekBarProgress.setThumbOffset(0);

		ShapeDrawable thumbSeekBar = new ShapeDrawable(new OvalShape());
		thumbSeekBar.setIntrinsicHeight(thumbDrawableSize);
		thumbSeekBar.setIntrinsicWidth(thumbDrawableSize);
		thumbSeekBar.getPaint().setColor(Color.parseColor("#F3F3F3"));
		seekBarProgress.setThumb(thumbSeekBar);

		// The background is a 2-pixel stroke, while the two scaled lines above it use the 10 dp
		// thickness.
		BitmapDrawable progressBg = drawLine(Color.parseColor("#141414"), 2);
		// The scaled layer grows from the left edge as its level rises.
		ScaleDrawable progressCurrent = new ScaleDrawable( drawLine(Color.parseColor("#875e5e"), progressHeight), Gravity.LEFT, 1, 0);
		ScaleDrawable progressSecondary = new ScaleDrawable( drawLine(Color.parseColor("#a53130"), progressHeight), Gravity.LEFT, 1, 0);
		Drawable[] progresses = {progressBg, progressCurrent, progressSecondary};
		LayerDrawable ldPrg = new LayerDrawable(progresses);

		seekBarProgress.setProgressDrawable(ldPrg);

		seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in seconds and the player takes milliseconds, e.g. 95 becomes 95000;
				// clearing the flag lets timer ticks move the thumb again.
				player.setCurrentTimeOffset(seekBar.getProgress()*1000);
				fakePauseTimer = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				fakePauseTimer = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {
				// Runs for drags and timer updates alike, so the elapsed label always follows the
				// thumb.
				textViewPlayed.setText( durationInSecondsToString(progress) );
				if( fromUser ){
					player.setUserAction();
				}
			}
		});
		seekBarProgress.setProgress(0);

		seekbarContainer.addView(textViewPlayed, textViewPlayedParams);
		seekbarContainer.addView(seekBarProgress,seekBarLayoutParams);
		seekbarContainer.addView(textViewLength, textViewLengthparams);
	} 


	/**
	 * Makes the overlay visible and shows the bar, which reads the player duration and starts the
	 * timer.
	 */
	public void setStartedState() {
		rootView.setVisibility(View.VISIBLE);
		showSeekBarContainer();
	}

	/**
	 * The bar is hidden only if the player already reports playing.
	 */
	public void setPlayState() {
		playPauseImage.setVisibility(View.GONE);
		hideSeekbarContainer();
	}

	/**
	 * Removing the pending fade keeps the bar on screen while paused.
	 */
	public void setPauseState() {
		playPauseImage.setText("\u25B6");
		playPauseImage.setVisibility(View.VISIBLE);
		showSeekBarContainer();
		mediacontrollerHidingHandler.removeCallbacks(mediacontrollerHider);  // stoppa il timer di autoscomparsa
	}
	
	/**
	 * Only the progress timer stops; the views and any posted fade are left as they are.
	 */
	public void close(){
		if ( updateTimer!=null ) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	/**
	 * Returns a bitmap drawable with a horizontal line, used for the progress bar.
	 * 
	 * @param color line color
	 * @param height stroke width of the line
	 */
	private BitmapDrawable drawLine(int color, float height) {
		// Draws the line across the full 100-pixel width at the vertical middle (y = 5) of a
		// 10-pixel-high bitmap; the drawable is stretched to the seek bar bounds.
		Bitmap b = Bitmap.createBitmap( 100, 10, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas(b);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(height);
		canvas.drawLine(0, 5, 100, 5, paint);
		return new BitmapDrawable( getResources(), b );
	}

	/**
	 * Visualizza il container dei controlli. In pratica la seekbar e il tempo ecc
	 */
	private void showSeekBarContainer(){
		seekbarContainer.setVisibility(View.VISIBLE);
		// Integer division drops the millisecond remainder, e.g. 125900 ms gives 125 seconds and
		// the label 0:02:05.
		int maxValue = player.getDuration()/1000;
		seekBarProgress.setMax( maxValue );
		textViewLength.setText( durationInSecondsToString(maxValue) );
		// Only the first show starts a timer; its first tick runs at once, then every 1000 ms.
		if( updateTimer==null ){
			updateTimer = new Timer("progress Updater");
			updateTimer.scheduleAtFixedRate(myTymerTask(), 0, 1000);
		}
		// Each show posts a fade 4000 ms later; setPauseState is the only place that removes it.
		mediacontrollerHidingHandler.postDelayed(mediacontrollerHider, 4000);
	}

	/**
	 * Nasconde il container dei controlli. Lo nasconde solo se il player é in play.
	 */
	private void hideSeekbarContainer(){
		// While paused, the bar and glyph stay even after the fade animation ends.
		if( player.isPlaying() ){
			seekbarContainer.setVisibility(View.GONE);
			playPauseImage.setVisibility(View.GONE);
		}
	}

	private Runnable mediacontrollerHider = new Runnable() {
		@Override
		public void run() {
			// The animation's end listener calls hideSeekbarContainer.
			seekbarContainer.startAnimation(hideMediaControllerAnnimation);
		}
	};

	// A TimerTask runs on one Timer only, so each new timer gets a new task.
	private TimerTask myTymerTask() { return new TimerTask(){
		@Override
		public void run() {
			((Activity) getContext()).runOnUiThread( new Runnable() {
					@Override
					public void run() {
						// Player position in milliseconds becomes whole seconds to match the seek
						// bar range.
						if( !fakePauseTimer){
							seekBarProgress.setProgress( player.getCurrentTimeOffset()/1000 );
						}
					}
				});
		}
	}; }
	
	/**
	 * e.g. 3725 gives hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, so "1:02:05"; hours
	 * are not zero-padded.
	 */
	private String durationInSecondsToString( int duration ){
		int hours = duration / 3600;
		int minutes = (duration / 60) - (hours * 60);
		int seconds = duration - (hours * 3600 + minutes*60);
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}
}
