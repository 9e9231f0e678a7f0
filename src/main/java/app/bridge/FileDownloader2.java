/*
 * Downloads a URL with one HTTP GET into a temporary file in the external apk cache directory,
 * then renames it onto the task's file path. DownloadTask carries the request and receives
 * progress, and the DownloadListener gets a tyloading call for each whole-percent change, then
 * tyloaded or tyfailed when download returns normally. Failures in connecting or reading are
 * caught and turned into a false result rather than thrown. Success is judged by having read at
 * least one byte and by the rename succeeding, not by matching the announced length.
 */
package app.bridge;

import android.app.Notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloader2 {
	
	/**
	 * Mutable holder shared by the caller, the downloader and the listener; download writes
	 * progress into it before each tyloading call.
	 */
	public static class DownloadTask{
		private int id;
		private String title;
		private String url;
		private Notification notification;
		private boolean visible;
		private int progress;
		
		private String name;
		private String filePath;
		private String mimeType;
		private int total;
		
		public DownloadTask(int id, String title, String url, boolean visible){
			this.id = id;
			this.title = title;
			this.url = url;
			this.visible = visible;
		}

		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}

		public Notification getNotification() {
			return notification;
		}
		public boolean isVisible() {
			return visible;
		}
		public int getProgress() {
			return progress;
		}
		
		public void setDescription(String description) {
			
			
		}
		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
		public void setNotification(Notification notification) {
			this.notification = notification;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public void setProgress(int progress) {
			this.progress = progress;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setFilePath(String value) {
			filePath = value;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setPriority(int priority) {
			
			
		}
		public void setRetry(int retry) {
			
			
		}
		public String getMimeType() {
			return mimeType;
		}
		public int getTotal() {
			return total;
		}
	}
	
	/**
	 * Callbacks run synchronously on the thread that calls download.
	 */
	public interface DownloadListener {
		void tyloaded(DownloadTask task);
		void tyloading(DownloadTask task);
		void tyfailed(DownloadTask task);
	}

	private boolean cancelled;
	private DownloadListener listener;

	public FileDownloader2(DownloadListener listener) {
		cancelled = false;
		this.listener = listener;
	}

	/**
	 * Deletes any existing target, then renames the temp file onto it; returns the target on
	 * success, or null when the rename returns false or throws.
	 */
	private File moveFile(File tempFile, File saveFile) {
		if (saveFile.exists()) {
			saveFile.delete();
		}
		File toFile = saveFile;
		if (saveFile != null) {
			try {
				boolean result = tempFile.renameTo(saveFile);
				if (!result) {
					toFile = null;
				}
			} catch (Exception e) {
				toFile = null;
				e.printStackTrace();
			}
		}
		return toFile;
	}
	
	/**
	 * The cancelled flag is reset here, so a cancel that lands before this call has no effect on
	 * the new download.
	 */
	public boolean download(boolean resume, DownloadTask task) throws Exception {
		cancelled = false;
		long totalLen = 0;
		boolean success = false;
		// 获取下载存储路径
		File saveDir = new File(StorageUtils.getExternalCachePath(AppConstants.apkDir));
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		
		File tempFile = null;
		File saveFile = null;
		// The temp name is the time of day to the millisecond, e.g. 14:03:07.250 gives
		// "140307250.tmp".
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");
		String tempName = sdf.format(new Date()) + ".tmp";
		tempFile = new File(saveDir, tempName);
		
		if (!resume) {
			if (tempFile.exists() && tempFile.isFile()) {
				tempFile.delete();
			}
		}
		String filePath = task.getFilePath();
		saveFile = new File(filePath);
		// Without resume an old target is deleted up front, so a failed download leaves nothing at
		// filePath.
		if (!resume) {
			if (saveFile.exists() && saveFile.isFile()) {
				saveFile.delete();
			}
		}
		// In resume mode an existing target is only opened and closed, with an IOException
		// propagating to the caller; the transfer below still starts from the first byte.
		if (resume && saveFile.exists() && saveFile.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(saveFile);
				fis.available();
			}catch (IOException e) {
				throw e;
			}finally {
				if (fis != null) { 
					fis.close();
					fis = null;
				}
			}
		}
		
		String urlname = task.getUrl();
		HttpURLConnection conn = null;
		InputStream bis = null;
		URL url = null;

		long bytessofar = 0;
		FileOutputStream fileOutputStream = null;
		try {
			url = new URL(urlname);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

			// Any status other than 200, including 206 partial content, is treated as failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				bis = conn.getInputStream();

				// getContentLength returns -1 when the length is unknown; progress callbacks are
				// then skipped but the download still proceeds.
				totalLen = conn.getContentLength();
				
				bytessofar = 0;
				int progress = 0;
				byte[] buffer = new byte[10240];
				int len = 0;
				fileOutputStream = new FileOutputStream(tempFile);
				try {
					while ((len = bis.read(buffer)) > 0) {
						// Cancelling zeroes the byte count so the partial temp file is deleted
						// below and reported as a failure.
						if (cancelled) {
							bytessofar = 0;
							break;
						}
						fileOutputStream.write(buffer, 0, len);
						fileOutputStream.flush();
						bytessofar += len;
						if(listener != null && totalLen > 0){
							// The percentage uses long arithmetic: 524288 of 1048576 bytes gives
							// 50, and the listener fires only when this whole number changes.
							int p = (int)(bytessofar * 100 / totalLen);
							if(p != progress){
								progress = p;
								task.setProgress(progress);
								listener.tyloading(task);
							}
						}
					}
				} catch (Exception e) {
					// 读取中断时文件不完整，按下载失败处理
					bytessofar = 0;
				}
			} else {
				bytessofar = 0;
				bis = null;
			}
		} catch (Exception e) {
			// Malformed URLs and connection errors end up the same way as a failed read.
			bytessofar = 0;
			
		}finally{
			if (fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null){
				conn.disconnect();
			}
		}
		// A zero count marks every failure path and also an empty 200 body; in each case the temp
		// file is removed.
		if (bytessofar == 0) {
			tempFile.delete();
		} else {
			success = true;
		}
		if (success) {
			// moveFile returns null on a failed rename, turning an otherwise complete download
			// into a failure.
			File resultFile = moveFile(tempFile, saveFile);
			// 文件未能保存到目标路径时按下载失败处理
			success = resultFile != null;
		}
		if (listener != null) {
			if (success) {
				// 文件成功保存
				listener.tyloaded(task);
			} else {
				listener.tyfailed(task);
			}
		}
		return success;
	}
}
