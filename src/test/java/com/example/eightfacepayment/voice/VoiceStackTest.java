/*
 * Robolectric tests of the application's voice queue: clips are played one at a time in the order
 * pushed, and a clip whose load throws is skipped. The tests drive time through the main looper,
 * where idle runs only what is due now and idleFor advances the fake clock. Each played clip is
 * recorded in the list from TestSupport.sounds.
 */
package com.example.eightfacepayment.voice;

import android.os.Looper;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.TestSupport;
import com.example.eightfacepayment.entity.YuYinBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceStackTest {

    @Test
    public void clipsPlayOneAfterAnotherInTheOrderPushed() {
        List<DataSource> sounds = TestSupport.sounds();
        for (String clip : new String[]{"a.wav", "b.wav", "c.wav"}) {
            YuYinBean bean = new YuYinBean();
            bean.setAudio("http://localhost/" + clip);
            MyApplication.getVoiceStack().push(bean);
        }
        // Running only the tasks that are already due starts the first clip, while b and c stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(clip("a.wav")), sounds);

        // Each 600 ms step lets exactly one more clip start, so b arrives at the first step and c
        // at the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(clip("a.wav"), clip("b.wav")), sounds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(clip("a.wav"), clip("b.wav"), clip("c.wav")), sounds);
        // The queue is empty once its last clip has started.
        assertTrue(MyApplication.getVoiceStack().isEmpty());
    }

    @Test
    public void aClipThatFailsToLoadIsSkippedAndTheNextOnePlays() {
        List<DataSource> sounds = TestSupport.sounds();
        // With this registered, loading the b.wav source through the media player throws
        // IOException.
        ShadowMediaPlayer.addException(clip("b.wav"), new IOException("no such clip"));
        for (String clip : new String[]{"a.wav", "b.wav", "c.wav"}) {
            YuYinBean bean = new YuYinBean();
            bean.setAudio("http://localhost/" + clip);
            MyApplication.getVoiceStack().push(bean);
        }
        // A single 600 ms step already reaches c here, whereas the first test needed two steps.
        // The failing clip is skipped without taking a step of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(clip("a.wav"), clip("c.wav")), sounds);
    }

    /**
     * Builds the same DataSource as the pushed URL, so the list comparisons match by equality.
     */
    private static DataSource clip(String name) {
        return DataSource.toDataSource("http://localhost/" + name);
    }
}
