/*
 * Full-screen player screen that plays one video from a list passed in the launching intent,
 * through an ObtarioPlayer drawing on a SurfaceView. The player's async callbacks drive the
 * on-screen state: the loading spinner, the enabled play toggle and seek bar, and the time text.
 * Those callbacks also move the shared Portal.videoPos index through vecVideo at end of content
 * or, for non-members, after a count of onTime calls. A thumbnail gallery and the control bar take
 * turns on screen, and one Handler's delayed unshowUI runnable hides whichever is showing five
 * seconds after the last interaction. Music-stream volume goes through AudioManager with a cached
 * level, and onDestroy releases the player, listeners and lists.
 */
package com.obtario.semusicgo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtario.wgcodeplayer.WGCodePlayer;
import com.obtario.wgcodeplayer.WGCodePlayerListener;
import com.obtario.wgcodeplayer.ObtarioPlayer;

import java.util.ArrayList;

public class VideoActivity extends Activity{
	
	private ObtarioPlayer player; //ObtaRio Player
	private Handler mHandler= new Handler();
	private String strUserAgent=System.getProperty("http.agent");
	/**
	 * The four lists are read by the same index (gallery position or Portal.videoPos), so they
	 * must have equal length and order; onCreate replaces these empty lists with the intent
	 * extras.
	 */
	private ArrayList<String> vecImage=new ArrayList<String>();
	private ArrayList<String> vecVideo=new ArrayList<String>();
	private ArrayList<String> vecTitle=new ArrayList<String>();
	private ArrayList<String> vecSinger=new ArrayList<String>();
	/**
	 * Seek target saved while a member drags the seek bar, applied only when the drag ends.
	 */
	private int nowProgress;
	/**
	 * Cached STREAM_MUSIC level; muting through the sound toggle does not change it, so turning
	 * sound back on restores the earlier level.
	 */
	private int nowVolumn=0;
	private int maxVolumn=0;
	private boolean isMember=false;
	/**
	 * Counts onTime calls since the last open and is reset to 0 before each new open; non-members
	 * are moved on when it reaches 30.
	 */
	private int mSec=0;

	private SurfaceView surfaceView;
	private FrameLayout frameLayout;
	private ToggleButton playPause;
	private SeekBar mSeekBar;
	private ExtendedGallery gallery;
	private Button goBack;
	private Button listButton;
	private Button rightArrow;
	private Button leftArrow;
	private ToggleButton sound;
	private TextView time;
	private TextView centerProductName;
	private TextView centerSingerName;
	private RelativeLayout relativeLayoutPlayBar;
	private ProgressBar progressBar;
	private AudioManager audioManager;
	
	/**
	 * Values accepted by changeUiState; any other value leaves the widgets unchanged.
	 */
	private static final int STATE_LOADING = 101;
	private static final int STATE_PLAY   = 102;
	private static final int STATE_PAUSE = 103;
	private static final int PLAYBTN_SHOWPLAY = 201;
	private static final int PLAYBTN_SHOWPAUSE = 202;
	
	ImageAdapter myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		
		surfaceView=(SurfaceView) findViewById(R.id.surfaceView1);
        frameLayout=(FrameLayout) findViewById(R.id.framelayout);
        
        playPause=(ToggleButton) findViewById(R.id.playPause);
        mSeekBar=(SeekBar) findViewById(R.id.seekBar1);
        goBack=(Button)findViewById(R.id.goBack);
        listButton=(Button) this.findViewById(R.id.list);
        rightArrow=(Button) this.findViewById(R.id.rightArrow);
        leftArrow=(Button) this.findViewById(R.id.leftArrow);
        sound=(ToggleButton) this.findViewById(R.id.soundButton);
        time=(TextView) this.findViewById(R.id.time);
        progressBar=(ProgressBar) this.findViewById(R.id.progressBar1);
        relativeLayoutPlayBar=(RelativeLayout) this.findViewById(R.id.relativeLayoutPlayBar);
        
        audioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		centerProductName=(TextView) this.findViewById(R.id.CenterTextView);
		centerSingerName=(TextView) this.findViewById(R.id.CenterTextViewProducer);
		vecImage=this.getIntent().getStringArrayListExtra("PIC");
		vecVideo=this.getIntent().getStringArrayListExtra("videoURL");
		vecTitle=this.getIntent().getStringArrayListExtra("title");
		vecSinger=this.getIntent().getStringArrayListExtra("singer");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A tap on the video shows the controls when the gallery is hidden, or closes the gallery,
		// which itself brings the controls back.
		surfaceView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(View.GONE==gallery.getVisibility()){
					mHandler.removeCallbacks(unshowUI);
					showUI(true);
					mHandler.postDelayed(unshowUI , 5000);
				}
				else{
					UISwitcher(false);
				}	
			}	
		});
		
		rightArrow.setClickable(false);
		leftArrow.setClickable(false);
		
		gallery=(ExtendedGallery) this.findViewById(R.id.gallery1);
		// Gallery and adapter widths are measured from the display width minus both arrow buttons.
		gallery.setRangeWidth(leftArrow.getWidth(), this.getWindowManager().getDefaultDisplay().getWidth()-rightArrow.getWidth());
		
		myAdapter= new ImageAdapter(this, vecImage.size(), this.getWindowManager().getDefaultDisplay().getWidth()-rightArrow.getWidth()-leftArrow.getWidth() , vecImage);
		gallery.setAdapter(myAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Portal.videoPos is the shared current index that onEndOfContent, onTime and
				// UISwitcher all read and advance.
				Portal.videoPos = position;
				// run on ui thread
		        mHandler.post(new Runnable() {
		         public void run() {
		        	 myAdapter.notifyDataSetChanged();
		          }
		        });

				changeUiState(STATE_LOADING);
				
				// The preview counter restarts for the newly chosen video.
				mSec=0;
				player.open(vecVideo.get(position));
				UISwitcher(false);
			}
		});
		
	
		gallery.setOnItemSelectedListener(new OnItemSelectedListener(){
		
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes vecTitle and vecSinger by gallery position, so an item beyond their size
				// would throw.
				centerProductName.setText(vecTitle.get(position));
				centerSingerName.setText(vecSinger.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		gallery.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the gallery pushes the auto-hide back by another 5000 ms;
					// returning false lets the gallery still scroll and click.
					mHandler.removeCallbacks(unshowUI);
					mHandler.postDelayed(unshowUI , 5000);
					return false;
			}
		});
		
		// indexOf returns -1 when the starting URL is not in vecVideo, so the first automatic
		// advance would then play index 0.
		Portal.videoPos = vecVideo.indexOf(getIntent().getStringExtra("URL"));
		gallery.setSpacing(5);
		
		nowVolumn=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolumn=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// The toggle starts unchecked only when the stream is already silent.
		if(nowVolumn==0){
			sound.setChecked(false);
		}
		else{
			sound.setChecked(true);
		}
		
		goBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				player.stop();
				finish();
			}
		});
		
	
		playPause.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// A checked toggle means paused, an unchecked one means playing; CMD_START
				// unchecks it to match.
				if(isChecked){
					player.pause();
				}
				else{
					player.resume();
				}
				
			}
		});
		
		sound.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					if(nowVolumn==0)
						nowVolumn++; // sound on from silence: one step, as the volume-up key
					// Only the pre-set level is applied here; the volume keys re-read the real
					// level afterwards.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nowVolumn,AudioManager.FLAG_SHOW_UI);
				}
				else{
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_SHOW_UI);
				}
			}
		});
				
			
		isMember=getIntent().getBooleanExtra("MEMBER", false);
		
		// The player must exist and its listener be set before anything calls UISwitcher or
		// changeUiState, since those paths reach the player's callbacks and widgets.
		initPlayer(frameLayout,surfaceView);
		setPlayerUIListener();
		UISwitcher(false);
		changeUiState(STATE_LOADING);
		
		// With no list the list button is hidden for good, because showUI only touches it when
		// vecVideo is non-empty.
		if(vecVideo.size()==0){
			listButton.setClickable(false);
			listButton.setEnabled(false);
			listButton.setVisibility(View.INVISIBLE);
		}
		else{
			listButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					UISwitcher(true);	
				}
			});
		}
		
		// Opening the first URL is posted to the main-thread queue, so it runs after onCreate has
		// returned.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				player.open(getIntent().getStringExtra("URL"));
				player.doWGPlayerResume();
			}
		});
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Player and views are released before the native video list is cleared.
		releaseAllView();
		JNIObject.clearVideoList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			
			// Only the two player types checked here react to pausing; any other type keeps its
			// current state.
			if(player.getNowPlayerType() == ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_WGPLAYER){
				player.doWGPlayerPause();
			}
			else if(player.getNowPlayerType() == ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_NEXPLAYER){
				player.pause();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (player != null) {
			
			if(player.getNowPlayerType() == ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_WGPLAYER){
				player.doWGPlayerResume();
			}
			else if(player.getNowPlayerType() == ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_NEXPLAYER){
				player.resume();
			}
		}
	}
	
	/**
	 * Both volume keys are handled here and return true, so the system does not step the volume a
	 * second time.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bHandled = false;

		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			// At zero a further press only unchecks the sound toggle, whose listener sets the
			// stream to 0.
			if(nowVolumn==0){
				sound.setChecked(false);
			}
			else{
				nowVolumn--;		
			}	
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nowVolumn,AudioManager.FLAG_SHOW_UI);
			// Re-reads the level so the cache matches what the system accepted, for example after
			// it clamps a value.
			nowVolumn=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			bHandled = true; // set here, so the system does not step the volume again
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Clamped at the maximum: with maxVolumn 15 and nowVolumn 15 the level stays 15.
			if(nowVolumn<maxVolumn){
				nowVolumn++;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nowVolumn,AudioManager.FLAG_SHOW_UI);
			nowVolumn=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			sound.setChecked(true);
			bHandled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open gallery; only a second press with the gallery hidden stops
			// the player and leaves the screen.
			if(gallery.getVisibility()==View.VISIBLE){
				UISwitcher(false);
				bHandled = true;
			}
			else{
				player.stop();	
				finish();
				bHandled = true;
			}
		}
		if(!bHandled){
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
	
	/**
	 * Runs 5000 ms after the last interaction: it hides the controls when the gallery is closed,
	 * or closes the gallery. Closing the gallery shows the controls and schedules this runnable
	 * again, so the screen goes gallery, then controls, then nothing.
	 */
	Runnable unshowUI=new Runnable(){
		public void run(){
			if(View.GONE==gallery.getVisibility()){
				showUI(false);
			}
			else{
				UISwitcher(false);
			}
		}
	};
	
	/**
	 * Builds the player with a properties file under the app's data directory and binds it to the
	 * surface before choosing the initWG mode.
	 */
	private void initPlayer(final FrameLayout previewFrame, final SurfaceView previewSurfaceView) {
		player = new ObtarioPlayer(this,
				                         mHandler,
				                          ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_WGPLAYER_FILEPLAN_PLAYER,
										getApplicationInfo().dataDir + "/files/"  + "/MusicGo_player.properties" );
	        
		player.setDisplay(previewSurfaceView.getHolder());

		
		//Set WGPlayer Type
		if (player.getNowPlayerType() == ObtarioPlayer.PLAYER_TYPE.PLAYER_TYPE_WGPLAYER) {				
			// The initWG argument follows the decode mode: 1 for hard, 2 for soft, and 3 for any
			// other mode or player type.
			if (player.getNowWGPlayerType() == ObtarioPlayer.WGPLAYER_TYPE.WGPLAYER_TYPE_HARD_DECODE_MODE) {
				player.initWG(1,null);
			} else if (player.getNowWGPlayerType() == ObtarioPlayer.WGPLAYER_TYPE.WGPLAYER_TYPE_SOFT_DECODE_MODE) {
				player.initWG(2,null);
				
	        } else {
	        	player.initWG(3,null);
	        }
		} else {
			player.initWG(3,null);
		}
        Log.i("Marlo",player.getNowPlayerType()+"@"+player.getNowWGPlayerType()+"@"+Build.MODEL);
        
			player.setUserAgent(player.getVersion());
        
		player.setListener( new WGCodePlayerListener(){
			
			@Override
			public void onAsyncCmdComplete(WGCodePlayerListener.WGCODEPLAYER_ASYNC_CMD eAsyncCMD ) {
				switch(eAsyncCMD) {
					// Playback starts only after the asynchronous open completes; members get
					// start(0) and others start(60).
					case CMD_OPEN:				
						// non-members only get a limited preview
						if (isMember){
							player.start(0);
						}
						else{
							player.start(60);
						}
						if(View.GONE==gallery.getVisibility()){
							showUI(true);
						}
						Log.d("Tobin", "Async_Open");
						break;
					case CMD_START:
						changeUiState(STATE_PLAY);
						Log.d("Tobin", "Async_Start");
						// Unchecking fires the toggle listener, and through it resume, only when
						// the toggle was still checked.
						playPause.setChecked(false);	
						
						// The controls' hide timer is restarted only while the gallery is closed,
						// as UISwitcher keeps its own timer.
						if(View.GONE==gallery.getVisibility()){
							mHandler.removeCallbacks(unshowUI);
							mHandler.postDelayed(unshowUI,5000);
						}
						break;
					case CMD_STOP:
						changeUiState(STATE_PAUSE);
						Log.d("Tobin", "Async_Stop");
						break;
					case CMD_PAUSE:
						changeUiState(STATE_PAUSE);
						Log.d("Tobin", "Async_Pause");
						break;
					case CMD_RESUME:
						changeUiState(STATE_PLAY);
						Log.d("Tobin", "Async_Resume");
						break;
					case CMD_SEEK:
						// After a seek the UI returns to whichever of play or pause the player
						// reports, leaving the loading state set by onStopTrackingTouch.
						if(player.getState() == WGCodePlayer.WGCODEPLAYER_STATE.STATE_PAUSE){
							changeUiState(STATE_PAUSE);
						}
						else if(player.getState() == WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY){
							changeUiState(STATE_PLAY);
						}
						Log.d("Tobin", "Async_Seek");
						break;
						
					default:
						break;						
				}
			}

			@Override
			public void onBuffering(int iPercent ) {
				changeUiState(STATE_LOADING);
				showBufferText(iPercent);
				Log.i("Tobin", "Buffering:" + iPercent);				
			}

			@Override
			public void onBufferingBegin() {
				changeUiState(STATE_LOADING);
				
				Log.i("Tobin","BufferBegin");	
			}

			@Override
			public void onBufferingEnd() {
				changeUiState(STATE_PLAY);
			
				Log.i("Tobin","BufferEnd");
			}

			@Override
			public void onEndOfContent() {
				Log.i("Tobin","EndofContent");
				// After the last video in the list the screen closes; with 3 videos that happens
				// when videoPos is 2.
				if(Portal.videoPos==vecVideo.size()-1){
					finish();
				}
				else{
					mSec=0;
					Portal.videoPos++;
					// The gallery selection follows the new index only while the gallery is
					// showing; UISwitcher reselects it when it is opened.
					if(gallery.getVisibility()==View.VISIBLE){
						// run on ui thread
				        mHandler.post(new Runnable() {
				         public void run() {
				        	 myAdapter.notifyDataSetChanged();
				          }
				        });

						gallery.setSelection(Portal.videoPos);
					}
					// The finished stream is stopped before the next one is opened, and the UI
					// shows loading until CMD_OPEN and CMD_START arrive.
					player.stop();
					changeUiState(STATE_LOADING);
					player.open(vecVideo.get(Portal.videoPos));
				}
			}

			@Override
			public void onError(String strErrorCode, String strErrorMsg) {
				Log.e("Tobin","ErrorCode:" + strErrorCode + " Msg:" + strErrorMsg);				
			}

			@Override
			public void onTime(int iSec) {
				
				if (null != player) {
					// Each call sets the time text, clears any loading state and refreshes the
					// seek bar from the player's duration and pre-buffered time.
					setTimeText(iSec,player.getDuration());
					changeUiState(STATE_PLAY);
					
					mSeekBar.setMax(player.getDuration());
					mSeekBar.setProgress(iSec);
					mSeekBar.setSecondaryProgress(player.getPreBufferTime());
					mSec++;
					// non-members are moved on to the next video after a short preview
					if(!isMember&&mSec>=30){
						if(Portal.videoPos==vecVideo.size()-1){
							finish();
						}
						else{
							mSec=0;
							Portal.videoPos++;

							if(gallery.getVisibility()==View.VISIBLE){
								// run on ui thread
						        mHandler.post(new Runnable() {
						         public void run() {
						        	 myAdapter.notifyDataSetChanged();
						          }
						        });

								gallery.setSelection(Portal.videoPos);
							}
							changeUiState(STATE_LOADING);
							Log.i("Jude","ontime player open");
							player.open(vecVideo.get(Portal.videoPos));
						}
					}
				}			
			}

			@Override
			public void onStatusReport(String strStateCode, String strStateMsg) {
				Log.w("Tobin","ReportCode:" + strStateCode + " Msg:" + strStateMsg);				
			}

			@Override
			public void onVideoSizeChange(int iWidth, int iHeight) {
			}			
		});	
	}
	
	/**
	 * Releases the player, cancels the pending hide, drops widget listeners and clears the shared
	 * lists; unshowUI is set to null, so nothing may post it afterwards.
	 */
	private void releaseAllView(){
		if(player!=null){
			player.release();
			player=null;
		}
		if(unshowUI!=null){
			mHandler.removeCallbacks(unshowUI);
			unshowUI=null;
		}
		if(mSeekBar!=null){
			mSeekBar.setOnSeekBarChangeListener(null);
			mSeekBar=null;
		}
		
		vecImage.clear();
		vecVideo.clear();
		vecTitle.clear();
		vecSinger.clear();
	
		if(playPause!=null){
			playPause.setOnCheckedChangeListener(null);
			playPause=null;
		}
		if(sound!=null){
			sound.setOnCheckedChangeListener(null);
			sound=null;
		}
		if(goBack!=null){
			goBack.setOnClickListener(null);
			goBack=null;
		}
		if(listButton!=null){
			listButton.setOnClickListener(null);
			listButton=null;
		}
		
		rightArrow=null;
		leftArrow=null;
		
		relativeLayoutPlayBar=null;
		progressBar=null;
		if (myAdapter!=null){
			// The adapter frees its own memory before its reference is dropped.
			myAdapter.freeMemory();
			myAdapter=null;
		}
	}
	
	/**
	 * Seeking is for members only: a drag records the position and releasing it seeks, but only
	 * while the player reports play or pause.
	 */
	private void setPlayerUIListener(){
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
 			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(isMember && fromUser){
					nowProgress=progress;
				}		
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(isMember&&(player.getState() == WGCodePlayer.WGCODEPLAYER_STATE.STATE_PLAY||player.getState() == WGCodePlayer.WGCODEPLAYER_STATE.STATE_PAUSE)){
					player.seek(nowProgress);
					// Shows loading until the CMD_SEEK callback restores play or pause.
					changeUiState(STATE_LOADING);
				}		
			}		
		});
    	
		
    }
    
    /**
     * Loading disables the play toggle and the seek bar and shows the spinner; play and pause
     * enable both and hide it.
     */
    private void changeUiState(final int state){
    	switch(state) {
    	case STATE_LOADING:
    		playPause.setEnabled(false);
        	progressBar.setVisibility(View.VISIBLE);
        	mSeekBar.setEnabled(false);
    		break;
    	case STATE_PLAY:
    		playPause.setEnabled(true);
        	progressBar.setVisibility(View.GONE);
        	mSeekBar.setEnabled(true);
        	setPlayBtnText(PLAYBTN_SHOWPAUSE);
    		break;
    	case STATE_PAUSE:
    		playPause.setEnabled(true);
    		progressBar.setVisibility(View.GONE);
    		mSeekBar.setEnabled(true);
    		setPlayBtnText(PLAYBTN_SHOWPLAY);
    		break;
    	default:
    		break;
    	}
    }
    
    private void showBufferText(final int iPercent) {
    }
    
    private void setTimeText(final int iSec, final int iTotal) {
    	// For 65 elapsed and 3725 total seconds this shows 0:01:05/1:02:05.
    	time.setText(getTimeString(iSec)+'/'+getTimeString(iTotal));
    }
    
    private void setPlayBtnText(final int iState) {
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives 1 hour (3725/3600), 2
     * minutes (125/60) and 5 seconds, formatted as 1:02:05. Hours are never padded, and zero is
     * returned directly as 0:00:00.
     */
    private String getTimeString(int iSec) {
    	String strTime;
    	
    	if (iSec == 0) {
    		strTime = "0:00:00";
    	} else {
        	StringBuffer strBuf = new StringBuffer();
        	int iHour = iSec / 3600;
        	int iMin  = (iSec % 3600) / 60;
        	int iSecond = (iSec % 3600) % 60;
        	strBuf.append(String.format("%01d", iHour)).append(":").append(String.format("%02d", iMin)).append(":").append(String.format("%02d", iSecond));
        	strTime = strBuf.toString();
    	}
    	
    	return strTime;
    }
    
	/**
	 * Opens (true) or closes (false) the thumbnail gallery, with its titles and arrows, as the
	 * opposite of the control bar; each call drops any pending hide before scheduling its own.
	 */
	private void UISwitcher(boolean show){
		mHandler.removeCallbacks(unshowUI);
		if(show){
			// run on ui thread
	        mHandler.post(new Runnable() {
	         public void run() {
	        	 myAdapter.notifyDataSetChanged();
	          }
	        });

			// Scrolls the gallery to the playing video before it becomes visible.
			gallery.setSelection(Portal.videoPos,true);
			gallery.setVisibility(View.VISIBLE);
			gallery.setEnabled(true);
			centerProductName.setVisibility(View.VISIBLE);
			centerSingerName.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
			leftArrow.setEnabled(true);
			rightArrow.setVisibility(View.VISIBLE);
			rightArrow.setEnabled(true);
			mHandler.postDelayed(unshowUI,5000);	
			// The control bar is hidden while the gallery is open, so the two never show together.
			showUI(false);
		}
		else{
				gallery.setVisibility(View.GONE);
				gallery.setEnabled(false);
				centerProductName.setVisibility(View.GONE);
				centerSingerName.setVisibility(View.GONE);
				leftArrow.setVisibility(View.GONE);
				leftArrow.setEnabled(false);
				rightArrow.setVisibility(View.GONE);
				rightArrow.setEnabled(false);
				// Closing the gallery always brings the controls back and starts their 5000 ms
				// hide timer.
				showUI(true);
				mHandler.postDelayed(unshowUI, 5000);				
			}
	}
	
	/**
	 * Shows or hides the control bar's widgets as a group; the list button is left alone when
	 * there are no videos, so it stays hidden.
	 */
	private void showUI(boolean show){
		if(show){
			mSeekBar.setVisibility(View.VISIBLE);
			mSeekBar.setEnabled(true);
			playPause.setVisibility(View.VISIBLE);
			playPause.setEnabled(true);
			sound.setVisibility(View.VISIBLE);
			sound.setEnabled(true);
			goBack.setVisibility(View.VISIBLE);
			goBack.setEnabled(true);
			time.setVisibility(View.VISIBLE);
			time.setEnabled(true);
			relativeLayoutPlayBar.setVisibility(View.VISIBLE);
			relativeLayoutPlayBar.setVisibility(View.VISIBLE);
			if(vecVideo.size()>0){
				listButton.setVisibility(View.VISIBLE);
				listButton.setEnabled(true);
			}
		}
		else{
			mSeekBar.setVisibility(View.GONE);
			mSeekBar.setEnabled(false);
			playPause.setVisibility(View.GONE);
			playPause.setEnabled(false);
			sound.setVisibility(View.GONE);
			sound.setEnabled(false);
			goBack.setVisibility(View.GONE);
			goBack.setEnabled(false);
			time.setVisibility(View.GONE);
			time.setEnabled(false);
			relativeLayoutPlayBar.setVisibility(View.GONE);
			relativeLayoutPlayBar.setEnabled(false);
			if(vecVideo.size()>0){
				listButton.setVisibility(View.GONE);
				listButton.setEnabled(false);
			}
		}
	}
}
