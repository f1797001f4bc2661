/*
 * start opens the play screen, passing -Dvideo_name through only when it is set, then sends the
 * one activity that screen started, if any, through show again. show sets up a screen, waits on it
 * according to its type and prints its state. waitForPlay and waitForDownload are shared with the
 * two screen tests. Both poll in 100 ms steps for at most 600 rounds, idling the main looper each
 * time so that tasks posted from worker threads reach the views.
 */
package com.pelmebex.decimal_division_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on Robolectric, its host here: opens VideoViewDemo with the lesson named by
 * -Dvideo_name, follows it to the screen it opens, if any, and prints what each shows.
 * Run only by name: mvn -q test -Dtest=Launch -Dvideo_name=lesson1
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        // Sends Log output, such as the download's error line, to standard output.
        ShadowLog.stream = System.out;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class);
        if (System.getProperty("video_name") != null)
            intent.putExtra("video_name", System.getProperty("video_name"));
        Activity activity = show(VideoViewDemo.class, intent);
        // This is the intent of the activity the play screen started, e.g. the download screen
        // when the expansion file is missing; it is null when none was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
            show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static Activity show(Class<? extends Activity> type, Intent intent) throws Exception
    {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getSimpleName());
        // Any other screen is read as the download screen, through its statusText and progressBar
        // ids.
        if (activity instanceof VideoViewDemo)
        {
            waitForPlay(activity);
            VideoView video = activity.findViewById(R.id.surface_view);
            System.out.println("video path: " + shadowOf(video).getVideoPath() + ", playing: " + video.isPlaying());
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
        else
        {
            System.out.println("status: " + waitForDownload(activity));
            ProgressBar progress = activity.findViewById(R.id.progressBar);
            System.out.println("progress: " + progress.getProgress() + " of " + progress.getMax() + " bytes");
        }
        System.out.println("closing: " + activity.isFinishing());
        return activity;
    }

    /** Runs the main looper until the play screen plays, stops or closes, for a minute at most. */
    static void waitForPlay(Activity activity) throws InterruptedException
    {
        VideoView video = activity.findViewById(R.id.surface_view);
        // The loop ends once the shadow's state is no longer -1, once the activity is finishing,
        // or after 600 rounds.
        for (int i = 0; i < 600 && shadowOf(video).getCurrentVideoState() == -1 && !activity.isFinishing(); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the download screen's status text changes, for a minute at most. */
    static String waitForDownload(Activity activity) throws InterruptedException
    {
        TextView status = activity.findViewById(R.id.statusText);
        String downloading = activity.getString(R.string.state_downloading);
        // getText gives a CharSequence, hence contentEquals; if the minute runs out, the returned
        // text is still the downloading one.
        for (int i = 0; i < 600 && downloading.contentEquals(status.getText()); i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }
}
