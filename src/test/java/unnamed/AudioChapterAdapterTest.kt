/*
 * Builds a RecyclerView with AudioChapterAdapter over two chapters and measures and lays it out at
 * 480 by 800 so both rows are bound. It then checks the second row's title and duration text, and
 * checks that clicking that row passes its chapter to the listener.
 */
package unnamed

import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.audiobook.ui.AudioBookChapterListListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioChapterAdapterTest {

    @Test
    fun showsOneRowPerChapterAndATapReachesTheListener() {
        val chapters = listOf(AudioChapter(51, 600, 1), AudioChapter(52, 75, 2))
        val tapped = mutableListOf<AudioChapter>()
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AudioChapterAdapter(chapters, object : AudioBookChapterListListener {
                override fun onChapterSelected(chapter: AudioChapter) {
                    tapped += chapter
                }
            })
            // Without a window nothing lays the list out, so it is measured and laid out by hand;
            // otherwise childCount stays 0.
            measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
        assertEquals(2, list.childCount)
        val row = list.getChildAt(1)
        // AudioChapter(52, 75, 2) shows as "Chapter 2" with a duration of 75 seconds, which is
        // 01:15.
        assertEquals("Chapter 2 01:15", listOf(R.id.chapter_title, R.id.chapter_duration).joinToString(" ") {
            row.findViewById<TextView>(it).text.toString()
        })
        row.performClick()
        assertEquals(listOf(chapters[1]), tapped)
    }
}
