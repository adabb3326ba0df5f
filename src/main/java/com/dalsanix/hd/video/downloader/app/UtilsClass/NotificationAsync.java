/*
 * Downloads a URL into a newly created .mp4 file on a background thread and reports the download
 * in a status bar notification keyed by id. onPreExecute creates the target file and the
 * notification builder, doInBackground streams bytes into pathVideo and posts progress, and
 * onPostExecute shows success or failure, then media-scans or deletes the file. If the task is
 * cancelled, onCancelled runs instead of onPostExecute, removing the partial file and the
 * notification. pathVideo, manager and the builders are shared state set in onPreExecute and read
 * by the later callbacks, so AsyncTask's call order is required.
 */
package com.dalsanix.hd.video.downloader.app.UtilsClass;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalsanix.hd.video.downloader.app.GalleryActivity;
import com.dalsanix.hd.video.downloader.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationAsync extends AsyncTask<Void, Void, String> {

    @SuppressLint("StaticFieldLeak")
    public Context mContext;
    public String strUrl;
    public int id;
    public String title;
    /**
     * Stays empty if file creation in onPreExecute throws, and later steps then use that empty
     * path.
     */
    public String pathVideo = "";

    /**
     * Set in onPreExecute; the pre-O branch of onPostExecute and onCancelled both rely on that
     * value.
     */
    public NotificationManager manager = null;

    public NotificationChannel mChannel;

    public NotificationCompat.Builder builder;

    public NotificationCompat.Builder notificationBuilder;

    public NotificationAsync(Context context, int id, String title, String strUrl) {
        this.mContext = context;
        this.id = id;
        this.title = title;
        this.strUrl = strUrl;
    }

    /**
     * AsyncTask calls this on the main thread in place of onPostExecute once cancel has been
     * requested, so this is the only cleanup a cancelled download gets.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        // A cancelled download keeps neither its partial file nor its progress notification.
        FilesData.deleteFile(pathVideo);
        manager.cancel(id);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onPreExecute() {
        super.onPreExecute();

        try {
            // The path of the file FilesData creates from title plus ".mp4" becomes the one target
            // written, scanned or deleted by every later step.
            File f = FilesData.getInstance(mContext).createVideoFileWithName(title, ".mp4");
            pathVideo = f.getPath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Using id as the request code gives each download its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the id and pathVideo extras if one with that code already
        // exists.
        Intent dummyIntent = new Intent();
        dummyIntent.putExtra("id", id);
        dummyIntent.putExtra("pathVideo", pathVideo);
        dummyIntent.setAction("CANCEL_ACTION");
        PendingIntent intent = PendingIntent.getActivity(mContext, id, dummyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 26 and later need a channel, so each download gets its own, named by title and
        // identified by String.valueOf(id).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = new NotificationChannel(String.valueOf(id), title, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);

            // The constructor's "id_download" channel is replaced by the later setChannelId call,
            // so the notification lands in the per-id channel created just above.
            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.drawable.app_icon)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setChannelId(String.valueOf(id))
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));
            // Only this branch posts a notification before the download starts; the pre-O builder
            // below is shown first at the first progress update.
            manager.notify(id, notificationBuilder.build());

        } else {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(intent)
                    .setAutoCancel(true);
        }

    }


    @Override
    public String doInBackground(Void... voids) {

        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // getContentLength returns -1 when the server sends no length or the length exceeds
            // Integer.MAX_VALUE, and the progress check below then skips every update.
            int lenghtOfFile = urlConnection.getContentLength();

            InputStream input = new BufferedInputStream(urlConnection.getInputStream());
            OutputStream output = new FileOutputStream(pathVideo);

            byte data[] = new byte[80192];
            int progress = 0;
            long total = 0;

            int timesLoop = 0;

            int count;
            // read returns -1 only at end of stream, so each pass handles between 1 and
            // data.length bytes.
            while ((count = input.read(data)) != -1) {
                total += count;
                timesLoop++;

                // The notification is rebuilt only on every sixth read, so the notification
                // manager is not called for every chunk, and only when the length is known.
                if (timesLoop > 5 && lenghtOfFile > 0) {
                    // total is a long, so multiplying by 100 cannot overflow int; for example
                    // 4,000,000 of 10,000,000 bytes gives 400,000,000 / 10,000,000 = 40 percent.
                    progress = (int) (total * 100 / lenghtOfFile);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setProgress(100, progress, false);
                        notificationBuilder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, notificationBuilder.build());
                    } else {
                        builder.setProgress(100, progress, false);
                        builder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, builder.build());
                    }

                    // Resetting the counter means the next update comes six reads later.
                    timesLoop = 0;
                }


                // The chunk is written before the cancel check, so a cancelled file keeps its last
                // chunk until onCancelled deletes it.
                output.write(data, 0, count);

                // Breaking falls through to flush, close and "OK", but AsyncTask then calls
                // onCancelled rather than onPostExecute, so that result is not shown as success.
                if (isCancelled()) {
                    break;
                }

            }

            output.flush();
            output.close();
            input.close();

            // Only null versus non-null matters to onPostExecute; the text itself is never read.
            return "OK";


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is set up again with the same id and settings, so the result
            // notification goes to the same per-id channel as the progress updates.
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = new NotificationChannel(String.valueOf(id), title, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.drawable.app_icon)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setChannelId(String.valueOf(id))
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSound(null)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));

            // This post is replaced at once by the success or failure text below under the same
            // id.
            manager.notify(id, notificationBuilder.build());

            if (s != null) {
                notificationBuilder.setContentText(mContext.getString(R.string.download_success));
                // setProgress(0, 0, false) removes the progress bar left by doInBackground.
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());

                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                // Asks the media scanner to index the new file so other apps that query media can
                // list it.
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);

            } else {
                notificationBuilder.setContentText(mContext.getString(R.string.download_failure));
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());

                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();

                // A failed download leaves no partial file behind.
                FilesData.deleteFile(pathVideo);
            }


        } else {
            // Rebuilt here because the progress text set in doInBackground is overwritten below;
            // manager is still the one from onPreExecute.
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.drawable.app_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);

            if (s != null) {
                builder.setContentText(mContext.getString(R.string.download_success));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());

                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);

            } else {
                builder.setContentText(mContext.getString(R.string.download_failure));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());

                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();

                // Same cleanup as the API 26+ failure branch: delete the partial file after
                // reporting the failure.
                FilesData.deleteFile(pathVideo);
            }
        }


    }
}
