/*
 * Tests the play screen on lesson1 with a throwaway expansion file. build sets the intent extra
 * and expansionFilePath on the unstarted activity, open runs setup() and waits with
 * Launch.waitForPlay, and zipWith writes a zip with one entry holding LESSON. Results are read
 * through the VideoView's shadow state and path, the pause button's icon resource, the latest
 * toast and whether the activity is finishing. The cases cover playing, copying off the main
 * thread, pause and reset, stop and end of video, and a missing file or entry.
 */
package com.pelmebex.decimal_division_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewDemoTest
{
    private static final byte[] LESSON = "lesson one's bytes".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Builds the play screen on lesson1, with the expansion file at expansionFilePath holding lesson1.mp4. */
    private ActivityController<VideoViewDemo> build(String expansionFilePath)
    {
        // video_name picks the entry: zipWith("lesson1.mp4") matches it, while lesson2.mp4 gives
        // the missing-entry case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class)
                .putExtra("video_name", "lesson1");
        ActivityController<VideoViewDemo> controller = Robolectric.buildActivity(VideoViewDemo.class, intent);
        // This is set before setup() or create(), so the lifecycle calls see the test file.
        controller.get().expansionFilePath = expansionFilePath;
        return controller;
    }

    private VideoViewDemo open(String expansionFilePath) throws Exception
    {
        VideoViewDemo activity = build(expansionFilePath).setup().get();
        Launch.waitForPlay(activity);
        return activity;
    }

    private String zipWith(String entryName) throws Exception
    {
        // newFile throws if main.obb already exists, so each test may call zipWith only once.
        File zip = folder.newFile("main.obb");
        // Closing the stream at the end of the try block writes the zip's central directory,
        // without which ZipFile cannot open the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry(entryName));
            out.write(LESSON);
        }
        return zip.getPath();
    }

    private static ShadowVideoView video(VideoViewDemo activity)
    {
        // The cast selects the shadowOf overload that returns a ShadowVideoView.
        return shadowOf((VideoView) activity.findViewById(R.id.surface_view));
    }

    private static int icon(VideoViewDemo activity)
    {
        ImageButton button = activity.findViewById(R.id.pause);
        // This returns the drawable's source resource, which the tests compare with
        // R.drawable.pause or R.drawable.play.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * These are the three effects that both the stop button and the end of the video must have.
     */
    private static void assertStopped(VideoViewDemo activity)
    {
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsTheLessonCopiedOutOfTheExpansionFile() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson1.mp4"));

        // The video plays from the copy at tempPath_video, whose bytes equal the archive entry.
        assertEquals(activity.tempPath_video, video(activity).getVideoPath());
        assertArrayEquals(LESSON, Files.readAllBytes(new File(activity.tempPath_video).toPath()));
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        assertEquals(R.drawable.pause, icon(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unpacksOffTheMainThread() throws Exception
    {
        // This calls create() alone, without idling the looper; the null path shows that playback
        // waits for work finished off the main thread.
        VideoViewDemo activity = build(zipWith("lesson1.mp4")).create().get();

        assertNull(video(activity).getVideoPath());
        Launch.waitForPlay(activity);
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void pauseButtonTogglesPlaybackAndIcon() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson1.mp4"));

        activity.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
        assertEquals(R.drawable.play, icon(activity));

        activity.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        assertEquals(R.drawable.pause, icon(activity));
    }

    @Test
    public void resetRewindsAndKeepsThePausedState() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson1.mp4"));
        VideoView view = activity.findViewById(R.id.surface_view);
        // The video is 5000 ms in and then paused, so reset must rewind without resuming.
        view.seekTo(5000);
        activity.findViewById(R.id.pause).performClick();

        activity.findViewById(R.id.reset).performClick();

        assertEquals(0, view.getCurrentPosition());
        assertTrue(activity.isPaused);
        assertEquals(R.drawable.play, icon(activity));
    }

    @Test
    public void stopButtonPausesAndCloses() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson1.mp4"));

        activity.findViewById(R.id.stop).performClick();

        assertStopped(activity);
    }

    @Test
    public void endOfVideoCloses() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson1.mp4"));

        // Calls the listener the activity registered, as the end of playback would; the player
        // argument is null.
        video(activity).getOnCompletionListener().onCompletion(null);

        assertStopped(activity);
    }

    @Test
    public void missingExpansionFileOpensTheDownloadScreen() throws Exception
    {
        // none.obb is never created, so the expansion file is missing.
        VideoViewDemo activity = open(new File(folder.getRoot(), "none.obb").getPath());

        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // This is the intent VideoViewDemo started, which must name the download screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(APKExpansionDownload.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lessonMissingFromTheArchiveLogsAndStaysOpen() throws Exception
    {
        VideoViewDemo activity = open(zipWith("lesson2.mp4"));

        assertNull(video(activity).getVideoPath());
        assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
        assertFalse(ShadowLog.getLogsForTag("VideoViewDemo").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
