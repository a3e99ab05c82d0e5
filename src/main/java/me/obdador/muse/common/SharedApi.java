/*
 * Runs queued download requests: it streams a media file into the public Downloads directory,
 * shows progress in a notification, then writes tag metadata and asks the media scanner to index
 * the file. onHandleIntent reads the URL and item extras, and downloadTrack starts a DownloadTask.
 * The task's downloadFile resolves the URL, copies the stream to disk, updates the notification
 * about once a second, and probes the cover URL. onPostExecute then either loads the cover through
 * Glide into a CoverArtTarget, which receives the service, item and path, or calls writeMetadata
 * without an image. useCoverArt carries the probe result from downloadFile to onPostExecute.
 */
package me.obdador.muse.common;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.media.core.download.BackgroundTask;
import app.media.core.download.CoverArtTarget;
import app.media.core.download.DownloadItem;
import app.media.model.MediaUrls;

import common.debug.log.util.AppLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import me.obdador.muse.R;

public class SharedApi extends IntentService
{
	/**
	 * Overwritten by every intent handled.
	 */
	public DownloadItem downloadItem = null;
	/**
	 * Holds the total size in whole MiB, not a percentage: 5,242,880 bytes gives 5.
	 */
	public int progress = 0;
	class DownloadTask extends BackgroundTask
	{
		public boolean useCoverArt = false;
		public NotificationManager notificationManager;
		/**
		 * Taken from the clock when the task is built, so every task posts under its own
		 * notification id.
		 */
		public int notificationId = (int)System.currentTimeMillis();
		public NotificationCompat.Builder notificationBuilder;
		private final String requestUrl;
		private final DownloadItem item;

		DownloadTask(String requestUrl, DownloadItem item)
		{
			this.requestUrl = requestUrl;
			this.item = item;
		}

		/**
		 * On API 26 and above it first creates a low-importance channel without a badge. Both
		 * branches use the package name as the channel id. It must run before updateProgress,
		 * which otherwise hits a null builder and only logs the exception.
		 */
		public final void initNotification(String message)
		{
			AppLog.log("initNotification () @", DownloadTask.class);

			try
			{
				String channelId = getApplicationContext().getPackageName();
				String channelName = getApplicationContext().getPackageName();
				NotificationCompat.Builder builder;
				PendingIntent pendingIntent;
				if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
				{
					NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
					channel.setShowBadge(false);
					notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(channel);
					builder = new NotificationCompat.Builder(getBaseContext(), channelId);
					builder.setSmallIcon(R.drawable.ic_launcher_round);
					builder.setContentTitle(message);
					Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				else
				{
					notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					builder = new NotificationCompat.Builder(getBaseContext(), channelId);
					builder.setSmallIcon(R.drawable.ic_launcher_round);
					builder.setContentTitle(message);
					Intent intent = new Intent();
					pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				builder.setContentIntent(pendingIntent);
				notificationBuilder = builder;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public Object downloadFile()
		{
			try
			{
				// The request URL is passed through MediaUrls.resolveUrl before the connection
				// opens.
				URL downloadUrl = new URL(MediaUrls.resolveUrl(requestUrl, getApplicationContext()).toString());
				HttpURLConnection connection = (HttpURLConnection)downloadUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Authorization", "OAuth");
				connection.setRequestProperty("oauth_version", "1.0");
				connection.setRequestProperty("Content-Type", "audio/mpeg");
				connection.setRequestProperty("Accept-Ranges", "bytes");
				connection.setRequestProperty("Content-Range", "bytes 100-64656926/64656927");
				connection.setRequestProperty("mime-type", "audio/mpeg");
				// A timeout here reaches the SocketTimeoutException handler, which broadcasts the
				// time_out result.
				connection.setConnectTimeout(10000);

				int responseCode = connection.getResponseCode();
				
				// Only exactly 200 is accepted; any other code, 206 included, returns null before
				// a file is created.
				if (200 != responseCode)
				{
					connection.disconnect();
					return null;
				}
				// contains matches anywhere in the name, so "song" becomes "song.mp3" while
				// "live.mp4 cut" is kept as it is.
				String fileName = item.name;
				File downlaodDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (!downlaodDir.exists() || downlaodDir.isDirectory())
				{
					downlaodDir.mkdirs();
				}
				// keep the name if it already has a known extension, else add ".mp3"
				if (!fileName.contains(".mp3") && !fileName.contains(".mp4") && !fileName.contains(".avi") && !fileName.contains(".flac"))
					fileName += ".mp3";
				// create output file
				File output = new File(downlaodDir, fileName);
				// A name such as "../x.mp3" resolves outside Downloads, so the download stops here
				// before anything is written.
				if (!output.getCanonicalPath().startsWith(downlaodDir.getCanonicalPath() + File.separator))
				{
					connection.disconnect();
					return null;
				}
				FileOutputStream fileOutputStream = new FileOutputStream(output);
				InputStream inputStream = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int count = 0;
				int index = 1;
				// getContentLength gives -1 when the length is unknown or larger than an int can
				// hold.
				long size = connection.getContentLength();
				long downloaded = 0L;
				long currentTime = System.currentTimeMillis();
				initNotification(item.name);
				while ((count = inputStream.read(buffer)) > 0)
				{
					downloaded += count;
					progress = (int)(size / Math.pow(1024, 2));
					double currentSize = downloaded;
					currentSize /= Math.pow(1024, 2);
					// The downloaded amount is rounded to whole MiB: 1,572,864 bytes is 1.5 and
					// rounds to 2.
					currentSize = Math.round(currentSize);
					// The product is computed in long, so downloaded * 100 cannot overflow an int.
					// Example: 1,572,864 * 100 / 5,242,880 = 30.
					// A reply without a length (size -1) shows 0% until the final update.
					int percentage = 0 < size ? (int)((downloaded * 100) / size) : 0;
					long spent = System.currentTimeMillis() - currentTime;
					item.totalSize = progress;
					// index goes up by one per update, so a stall can cause catch-up updates. At
					// 2.5 s with index 1 it updates and index becomes 2; a read at 2.6 s passes
					// 2000 ms and updates again.
					if (spent > 1000 * index)
					{
						index++;
						item.setProgress(percentage);
						item.downloadedSize = (int)currentSize;
						updateProgress(item);
					}
					fileOutputStream.write(buffer, 0, count);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();
				connection.disconnect();
				// Always ends at 100%, even when an unknown length kept the percentage at 0 during
				// the loop.
				item.setProgress(100);
				updateProgress(item);
				downloadUrl = new URL(item.getCoverUrl().toString());
				connection = (HttpURLConnection) downloadUrl.openConnection();
				useCoverArt = false;
				responseCode = connection.getResponseCode();
				// Any 2xx reply from the cover URL switches on cover art for onPostExecute.
				if (200 <= responseCode && 300 > responseCode)
					useCoverArt = true;
				connection.disconnect();
				return output.getAbsolutePath();
			}
			catch (SocketTimeoutException e)
			{
				e.printStackTrace();
				// Tells listeners of action "query_result" about the timeout; the method then
				// returns null.
				Intent intent = new Intent();
				intent.setAction("query_result");
				intent.putExtra("query_result", "time_out");
				sendBroadcast(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		public final void updateProgress(DownloadItem item)
		{
			AppLog.log("sendNotification () @", DownloadTask.class);

			try
			{
				notificationBuilder.setProgress(100, item.progress, false);
				notificationBuilder.setContentText(getString(R.string.message_downloading));
				notificationManager.notify(notificationId, notificationBuilder.build());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public void onPostExecute(Object params)
		{
			// Holds the absolute path from downloadFile, or null when the download did not finish.
			String fileName = (String)params;
			try
			{
				if (null != fileName)
				{
					if (useCoverArt)
					{
						// Loads this task's cover as a Bitmap; CoverArtTarget receives its item and the
						// file path for tagging.
						RequestBuilder<Bitmap> request = Glide.with(getBaseContext()).asBitmap();
						request.load(item.getCoverUrl());
						request.into(new CoverArtTarget(SharedApi.this, item, fileName));
					}
					else
					{
						writeMetadata(item, fileName, null);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If loading the cover throws, tags are still written, only without artwork.
				writeMetadata(item, fileName, null);
			}
		}
	}
	public final void writeMetadata(DownloadItem item, String filePath, Bitmap image)
	{
		try
		{
			// Sets the jaudiotagger option for running on Android before any file is read.
			TagOptionSingleton.getInstance().setAndroid(true);
			File file = new File(filePath);
			if (!file.canWrite())
				file.setWritable(true);
			// The result is cast to MP3File; for files the library reads as another type the cast
			// throws, and only the catch runs.
			AudioFile audioFile = (MP3File)AudioFileIO.read(file);
			Tag tag = audioFile.getTag();
			if (null == tag)
			{
				// A file without a tag gets a fresh ID3v2.4 tag, so the setField calls below
				// always have a target.
				tag = new ID3v24Tag();
				audioFile.setTag(tag);
			}
			if (null != image)
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// The bitmap is compressed to JPEG at quality 100. The old artwork field is
				// removed so only the new image remains, and the Artwork object made from the file
				// receives these bytes.
				image.compress(Bitmap.CompressFormat.JPEG, 100, os);
				byte[] albumArtworkImageBytes = os.toByteArray();
				tag.deleteArtworkField();
				Artwork albumArtwork = ArtworkFactory.createArtworkFromFile(file);
				albumArtwork.setBinaryData(albumArtworkImageBytes);
				tag.setField(albumArtwork);
			}
			// Empty album, genre and artist values are stored as "none".
			String album = "none";
			if (0 < item.album.length())
				album = item.album;
			String genre = "none";
			if (0 < item.genre.length())
				genre = item.genre;
			String artist = "none";
			if (0 < item.artist.length())
				artist = item.artist;
			String year = String.valueOf(item.year);
			if (0 < year.length())
			{
			}
			else
				year = "none";
			String track = String.valueOf(item.track);
			if (0 < track.length())
			{
			}
			else
				track = "none";
			tag.setField(FieldKey.YEAR, year);
			tag.setField(FieldKey.ALBUM, album);
			tag.setField(FieldKey.GENRE, genre);
			tag.setField(FieldKey.TRACK, track);
			tag.setField(FieldKey.ARTIST, artist);
			AudioFileIO.write(audioFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Sent outside the try, so the scanner is asked to index the file even when tagging
		// failed.
		getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
	}
    public SharedApi()
    {
        super("SharedApi");
    }
    public void onHandleIntent(Intent intent)
    {
    	String requestUrl = intent.getStringExtra("REQUEST_URL");
    	downloadItem = intent.getParcelableExtra("downloadItem");
    	try
    	{
	    	// An intent without REQUEST_URL does nothing; a missing downloadItem still goes on to
	    	// downloadTrack.
	    	if (null != requestUrl)
	    	{
	    		downloadTrack(requestUrl, downloadItem);
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    public void downloadTrack(String url, final DownloadItem item)
    {
		OutputStreamWriter writer = new OutputStreamWriter(System.out);
		try
		{
			// Starts the background task; its result reaches onPostExecute as the file path.
			new DownloadTask(url, item).execute();
			writer.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
