/*
 * RecyclerView adapter that shows one row per chapter from a fixed list. onCreateViewHolder
 * inflates the row layout through data binding and wraps it in a ChapterViewHolder.
 * onBindViewHolder hands that holder the chapter at its position together with the single shared
 * listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.audiobook.ui.AudioBookChapterListListener

class AudioChapterAdapter(private val chapters: List<AudioChapter>, private val listener: AudioBookChapterListListener) : RecyclerView.Adapter<ChapterViewHolder>() {

    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        holder.bind(
            chapters[position], listener
        )

    }

    override fun getItemCount(): Int = chapters.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches each row view itself; attaching here
        // would add it to the parent twice.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.audio_book_chapter_list_item, parent,
            false
        )
        return ChapterViewHolder(binding)
    }
}
