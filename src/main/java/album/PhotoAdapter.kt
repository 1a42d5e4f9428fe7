/*
 * Lists collage photo paths in order. setItems swaps in a copy of the given paths and redraws
 * everything. Each bound cell loads its image with Glide, shows its one-based position and sends
 * its path to onDelete.
 */
package album

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CollagePhotoItemBinding
import com.bumptech.glide.Glide

/**
 * The collage's photo strip: each cell shows its photo and its place in the order; the delete
 * target hands the photo's path to onDelete.
 */
class PhotoAdapter(private val onDelete: (String) -> Unit) :
    RecyclerView.Adapter<PhotoAdapter.Holder>() {

    class Holder(val binding: CollagePhotoItemBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<String> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(paths: List<String>) {
        items = paths.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(CollagePhotoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val path = items[position]
        Glide.with(holder.binding.photoImage).load(path).into(holder.binding.photoImage)
        // Position 0 shows "1". The numbers follow list order, so they change whenever setItems
        // reorders or shortens the list.
        holder.binding.orderText.text = (position + 1).toString()
        // onDelete receives the path, not the index, so two cells with the same path give the
        // caller the same value.
        holder.binding.deleteTouchTarget.setOnClickListener { onDelete(path) }
    }
}
