/*
 * Drives the widget timer DAO of the app's Room database through inserts, lookups by position and
 * page, a field update and a full replace. getAll's LiveData is watched to confirm each change.
 * Writes and lookups run on a worker thread through offMain. awaitSeen idles the main looper so
 * LiveData can deliver, then polls the last list the observer stored in seen. The observer is
 * attached before the first write so the changes arrive through it.
 */
package com.qualaro.robin.kotlin.data

import android.os.Looper
import androidx.lifecycle.Observer
import com.qualaro.robin.kotlin.data.database.AppDatabase
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WidgetTimerDaoTest {

    /**
     * Holds the last list the observer received. It stays null until getAll first delivers.
     */
    private var seen: List<WidgetTimer>? = null

    // Room refuses DAO calls on the main thread, as in the app; getAll's LiveData posts back to it.
    private fun <R> offMain(block: () -> R): R {
        var result: R? = null
        // join waits for the worker, so result is set before it is read.
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as R
    }

    private fun awaitSeen(check: (List<WidgetTimer>) -> Boolean): List<WidgetTimer> {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first delivered list that passes check. Lists that fail are skipped
            // until the 10 s limit, after which the test fails with the last list seen.
            seen?.let { if (check(it)) return it }
            Thread.sleep(10)
        }
        throw AssertionError("getAll never showed the change; last: $seen")
    }

    @Test
    fun widgetTimersAreInsertedFoundUpdatedAndReplaced() {
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        val dao = db.widgetTimerDao()
        val all = dao.getAll()
        val observer = Observer<List<WidgetTimer>> { seen = it }
        all.observeForever(observer)
        // The table must start empty for the counts below to hold.
        awaitSeen { it.isEmpty() }

        offMain {
            dao.insert(WidgetTimer(0, 0, "sale", "countdown", "10:00", "11:00", "home", true))
            dao.insert(WidgetTimer(0, 1, "drop", "countdown", "12:00", "13:00", "home", true))
        }
        assertEquals(listOf(0, 1), awaitSeen { it.size == 2 }.map { it.position })

        // A lookup needs both position and page. Position 1 on home finds one row, and the same
        // position on cart finds none.
        val found = offMain { dao.findByPositionAndPage(1, "home") }
        assertEquals(listOf("drop"), found.map { it.widgetName })
        assertTrue(offMain { dao.findByPositionAndPage(1, "cart") }.isEmpty())

        // Only the home row at position 1 changes. Position 0 keeps its visibility true, as
        // checked below.
        offMain { dao.updateWidgetTimer(false, "14:00", "15:00", 1, "home") }
        val updated = awaitSeen { list -> list.any { it.isWidgetVisible == false } }.single { it.position == 1 }
        assertEquals(listOf("14:00", "15:00"), listOf(updated.startTime, updated.endTime))
        assertEquals(true, offMain { dao.findByPositionAndPage(0, "home") }.single().isWidgetVisible)

        // replaceAll leaves only the given row, so both earlier rows are gone. Its null time and
        // visibility fields read back as null.
        offMain { dao.replaceAll(listOf(WidgetTimer(0, 2, "new", "countdown", null, null, "home", null))) }
        val replaced = awaitSeen { it.size == 1 }.single()
        assertEquals("new", replaced.widgetName)
        assertEquals(null, replaced.isWidgetVisible)

        // Detaches the forever observer so it does not outlive the test.
        all.removeObserver(observer)
    }
}
