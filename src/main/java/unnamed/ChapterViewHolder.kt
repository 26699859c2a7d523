package unnamed

import android.text.format.DateUtils
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.audiobook.ui.AudioBookChapterListListener

/**
 * A row of an audio book's chapter list: the chapter's number and length; a tap on it goes to the
 * listener.
 */
class ChapterViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(chapter: AudioChapter, listener: AudioBookChapterListListener) {
        val root = binding.root
        root.findViewById<TextView>(R.id.chapter_title).text = root.context.getString(R.string.audio_chapter_title, chapter.sequenceNo)
        root.findViewById<TextView>(R.id.chapter_duration).text = DateUtils.formatElapsedTime(chapter.duration.toLong())
        root.setOnClickListener { listener.onChapterSelected(chapter) }
    }
}
