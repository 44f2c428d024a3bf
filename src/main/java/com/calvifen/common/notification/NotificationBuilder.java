package com.calvifen.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Class helper for Notification
 */
public class NotificationBuilder {

    private String title;
    private String description;
    private String imageUrl;
    private int smallIcon = 0;
    private Intent intent = null;
    private int color;

    private String notificationTag; // tag or this notification created
    private int notificationId = 0;
    private ArrayList<Notification> notificationsStack;

    private WeakReference<Context> weakContext;

    /**
     * Constructor of the Notification builder
     *
     * @param context Context
     */
    public NotificationBuilder(Context context) {
        this.weakContext = (context != null) ? new WeakReference<>(context) : null;
    }

    /**
     * Method to set the title of the notification
     *
     * @param title of the notification
     * @return this for the call constructor
     */
    public NotificationBuilder setTitle(String title) {
        this.title = title;

        return this;
    }

    /**
     * Method to set the description of the notification
     *
     * @param description of the notification
     * @return this for the call constructor
     */
    public NotificationBuilder setDescription(String description) {
        this.description = description;

        return this;
    }

    /**
     * Method to set the picture url to notification builder
     * @param imageUrl to add in the notification builder
     * @return return NotificationBuilder
     */
    public NotificationBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        return this;
    }

    /**
     * Method to set the icon of the notification
     *
     * @param smallIcon id of the drawable
     * @return this for the call constructor
     */
    public NotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;

        return this;
    }

    /**
     * Method in order to set the id of the notification to avoid duplicate
     * @param notificationId id of the notification
     * @return return NotificationBuilder
     */
    public NotificationBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;

        return this;
    }

    /**
     * Method to set the restore intent of the application for the notification
     *
     * @param intent for the application
     * @return this for the call constructor
     */
    public NotificationBuilder setIntent(Intent intent) {
        this.intent = intent;

        return this;
    }

    /**
     * Method in order to set the tag of the notification
     * @param notificationTag to add to notification
     * @return this for the call constructor
     */
    public NotificationBuilder setNotificationTag(String notificationTag) {
        this.notificationTag = notificationTag;

        return this;
    }

    /**
     * Method in order to set the color to notification
     * @param color to set in notification
     * @return this for the call constructor
     */
    public NotificationBuilder setColor(int color) {
        this.color = color;

        return this;
    }

    /**
     * Method to send the information to the notification status bar
     */
    public void sendNotification() {
        new NotificationAsyncTask().execute();
    }

    /**
     * Method create notification information to add to the status bar
     *
     * @param ctx                 of the application
     * @param title               of the notification
     * @param description         of the notification
     * @param contentIntent       to restore the application
     * @param bitmapNotification  the thumbnail of the notification
     * @return the notification ready to send to the notification bar
     */
    protected Notification createNotification(Context ctx, String title, String description, PendingIntent contentIntent,
                                              Bitmap bitmapNotification) {
        if (this.smallIcon == 0) {
            this.smallIcon = ctx.getApplicationInfo().icon;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(description))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setGroup("group_key_push")
                        .setGroupSummary(true)
                        .setSmallIcon(this.smallIcon);

        if (this.color != 0) {
            mBuilder.setColor(this.color);
        }

        if (bitmapNotification != null) {
            mBuilder.setLargeIcon(bitmapNotification);
        }

        return mBuilder.build();
    }

    class NotificationAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Context strong type to handle parameters
            Context ctx = null;

            // Getting Context
            if (weakContext != null) {
                ctx = weakContext.get();
            }

            // Notification stack handle each change of notification
            if (notificationsStack == null) {
                notificationsStack = new ArrayList<Notification>();
            }

            // Sending notification
            if (ctx != null) {
                NotificationManager mNotificationManager =
                        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                final PendingIntent contentIntent = PendingIntent.getActivity(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Make the push notification icon
                Bitmap myBitmapToNotification = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && imageUrl != null && !imageUrl.equals("")) {

                    HttpURLConnection connection = null;
                    InputStream input = null;

                    try {
                        URL myURL = new URL(imageUrl);
                        connection = (HttpURLConnection) myURL.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        input = connection.getInputStream();
                        if (input != null) {
                            Bitmap myBitmapFromStreaming = BitmapFactory.decodeStream(input);
                            Resources res = ctx.getResources();

                            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

                            myBitmapToNotification = scaleCenterCrop(myBitmapFromStreaming, height, width);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (Exception exClose) {
                            exClose.printStackTrace();
                        }
                    }
                }

                if (TextUtils.isEmpty(notificationTag)) {
                    notificationTag = String.valueOf(notificationId);
                }

                //Create Notification Object
                Notification notification = createNotification(ctx, title, description, contentIntent, myBitmapToNotification);
                //Sending notification Object
                notificationsStack.add(notification);

                for (int i = 0; i < notificationsStack.size(); i++) {
                    try {
                        mNotificationManager.notify(notificationTag, notificationId, notification);
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    }
                }
            }

            return null;
        }
    }
    private Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        if (source == null) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
}
