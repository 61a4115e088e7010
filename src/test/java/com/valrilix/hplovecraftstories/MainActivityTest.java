/*
 * Exercises the activity's start-up under Robolectric, checking how it fills ObjectModel and
 * restores scroll positions through ScrollPositionSaver. Each test starts one or more activities,
 * puts positions into the current saver's map, and then either saves and loads directly or waits
 * for a background saver to write the file. Restarts are checked by reading the map of the saver
 * loaded in the newest onCreate.
 */
package com.valrilix.hplovecraftstories;

import static org.junit.Assert.*;

import android.content.Context;
import com.valrilix.hplovecraftstories.ScrollPositionSaver.DataSetXY;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() drives the activity through onCreate, so each call repoints ObjectModel at the new
     * activity and a freshly loaded saver.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the current saver's map, so after a new start() it returns a different map.
     */
    private static Map<String, DataSetXY> positions() {
        return ObjectModel.scrollPositionSaver.ultimePosizioni;
    }

    @Test
    public void firstRunStartsWithEmptySaver() {
        MainActivity activity = start();
        assertSame(activity, ObjectModel.mainActivity);
        assertTrue(positions().isEmpty());
    }

    @Test
    public void savedPositionsComeBackFromLoad() throws Exception {
        MainActivity activity = start();
        positions().put("a", new DataSetXY(1, 2));
        positions().put("b", new DataSetXY(3, 4));
        ScrollPositionSaver.save(activity, ObjectModel.scrollPositionSaver);
        Map<String, DataSetXY> loaded = ScrollPositionSaver.load(activity).ultimePosizioni;
        assertEquals(2, loaded.size());
        assertEquals(3, loaded.get("b").getX());
        assertEquals(4, loaded.get("b").getY());
        // Gives saver threads time to block; only threads of type SaverThread are checked.
        Thread.sleep(100);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ScrollPositionSaver.SaverThread) {
                assertEquals(Thread.State.WAITING, thread.getState());
            }
        }
    }

    @Test
    public void notifiedPositionsAreSavedAndRestoredAcrossRestarts() throws Exception {
        notifyUntilSaved(start(), "text A", new DataSetXY(5, 6));
        notifyUntilSaved(start(), "text B", new DataSetXY(7, 8));
        start();
        assertEquals(6, positions().get("text A").getY());
        assertEquals(7, positions().get("text B").getX());
    }

    /**
     * Polls for up to 100 rounds of 50 ms, about five seconds, each round waking waiters on the
     * map and then searching the file for the key.
     */
    private static void notifyUntilSaved(MainActivity activity, String key, DataSetXY xy) throws Exception {
        positions().put(key, xy);
        File file = activity.getFileStreamPath(ScrollPositionSaver.fileName);
        for (int i = 0; i < 100; i++) {
            // notifyAll needs the map's monitor held, or it throws IllegalMonitorStateException.
            synchronized (positions()) {
                positions().notifyAll();
            }
            Thread.sleep(50);
            // ISO_8859_1 maps every byte to a character, so any file contents can be searched as
            // text.
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(key)) {
                return;
            }
        }
        fail("not saved: " + key);
    }

    @Test
    public void damagedFileIsDeletedAndSaverStartsEmpty() throws Exception {
        MainActivity activity = start();
        try (FileOutputStream out = activity.openFileOutput(ScrollPositionSaver.fileName, Context.MODE_PRIVATE)) {
            out.write("not a saver".getBytes());
        }
        // This start loads the file written with non-saver bytes.
        start();
        assertFalse(activity.getFileStreamPath(ScrollPositionSaver.fileName).exists());
        assertTrue(positions().isEmpty());
    }
}
