/*
 * Plays a raw audio resource through one MediaPlayer owned by a singleton. playWithCallback moves
 * to the main thread, where playRawResource first stops any current sound and then prepares and
 * starts a new player. The player is released when playback completes or on any error, and the
 * optional callback reports true after completion or false on failure.
 */
package app.bridge;

import acc.kbs.app.TycApplication;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class SoundPlayer {
	private static SoundPlayer instance;
	static{
		instance = new SoundPlayer();
	}
	private MediaPlayer mediaPlayer;
	
	private void clearPlayer(boolean isPrepared){
		mediaPlayer = null;
	}
	
	public static SoundPlayer getInstance(){
		return instance;
	}
	
	private void playRawResource(final int rid, final PlayCallback callback){
		stop();
		try{
			// A non-positive id returns with no callback, after the previous sound has already
			// been stopped.
			if(rid <= 0)return;
			AssetFileDescriptor afd = TycApplication.getAppContext().getResources().openRawResourceFd(rid);
			if(afd == null)return;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// Closing the descriptor once setDataSource has returned is allowed; the player keeps
			// its own reference.
			afd.close();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					releasePlayer();
					if(callback != null)callback.onFinished(true);
				}
			});
			// prepare is synchronous, so the calling main thread waits until the resource is
			// loaded.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch(Exception e){
			releasePlayer();
			if(callback != null)callback.onFinished(false);
		}
	}
	
	private void releasePlayer(){
		if(mediaPlayer == null)return;
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	/**
	 * 停止播放
	 */
	public void stop(){
		// A sound stopped here or by a new play call never reaches its completion callback.
		releasePlayer();
		clearPlayer(false);
	}
	
	public void play(int rid){
		playWithCallback(rid, null);
	}
	
	/**
	 * 播放音频资源
	 * @param rid
	 * @param callback 播放完毕后的回调
	 */
	public void playWithCallback(final int rid, final PlayCallback callback){
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				playRawResource(rid, callback);
			}
		});
	}
	
	public interface PlayCallback{
		 // result=加载成功与否
		 public void onFinished(Boolean result);
	}
}
