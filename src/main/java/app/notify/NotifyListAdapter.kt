/*
 * Binds NotifyData items to recycled rows, each with an editable message, a show switch and a
 * remove button. Edits change the item in memory. The switch, focus loss and remove button report
 * back through performItemClick on the parent ListView and pass the child view, so
 * ItemClickListener can tell them apart. Each row keeps its views and one MessageWatcher in a
 * ViewHolder stored in the view tag.
 */
package app.notify

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.fenverex.notifyreminder.R

class NotifyListAdapter(context: Context, array: ArrayList<NotifyData>) : ArrayAdapter<NotifyData>(context, 0, array) {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Writes typed text into the item at position and unchecks the row's switch, but only while
     * listening is true, so text set during binding is ignored.
     */
    inner class MessageWatcher(private val parent: View, val textView: TextView,
                               val showSwitch: Switch, var position: Int) : TextWatcher {
        var listening = false

        override fun afterTextChanged(s: Editable) {
            if (listening && showSwitch.isChecked) {
                showSwitch.isChecked = false
            }
            if (listening) {
                val item = getItem(position)!!
                item.message = s.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    data class ViewHolder(val removeBtn: ImageButton, val msgTextView: TextView,
                          val showSwitch: Switch, val watcher: MessageWatcher)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val listItem : View
        val holder: ViewHolder
        if(convertView == null) {
            listItem = inflater.inflate(R.layout.view_list, null)
            // The watcher is created and attached once per inflated row, and recycled rows reuse
            // it.
            holder = ViewHolder(
                    listItem.findViewById(R.id.removeButton),
                    listItem.findViewById(R.id.msgText),
                    listItem.findViewById(R.id.showSwitch),
                    MessageWatcher(
                            parent,
                            listItem.findViewById(R.id.msgText),
                            listItem.findViewById(R.id.showSwitch),
                            position
                    )
            )
            listItem.tag = holder
            holder.msgTextView.addTextChangedListener(holder.watcher)
        } else {
            listItem = convertView
            holder = listItem.tag as ViewHolder
            // a recycled row now shows another item
            holder.watcher.position = position
        }
        /**
         * Listeners are set again on each bind so that their closures capture the current
         * position. The show check stops a re-bind from firing a click when the value is
         * unchanged.
         */
        holder.showSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            val item = getItem(position)!!
            if (item.show != isChecked) {
                item.show = isChecked
                (parent as ListView).performItemClick(buttonView, position, 0L)
            }
        }
        holder.msgTextView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Log.d("debug", "ListTextFocus:${holder.msgTextView.text}:$hasFocus")
            if (!hasFocus) {
                (parent as ListView).performItemClick(v, position, 0L)
                val item = getItem(position)!!
                val newMessage = holder.msgTextView.text.toString()
                item.message = newMessage
            }
        }
        holder.removeBtn.setOnClickListener {
            // If the item was shown, unchecking first makes the switch listener mark it hidden and
            // send its own click before the remove click.
            holder.showSwitch.isChecked = false
            (parent as ListView).performItemClick(holder.removeBtn, position, 0L)
        }
        val item = getItem(position)!!
        /**
         * listening is off while the text is set, so binding neither edits the item nor unchecks
         * the switch.
         */
        holder.watcher.listening = false
        holder.msgTextView.text = item.message
        holder.watcher.listening = true
        holder.showSwitch.isChecked = item.show
        return listItem
    }

}
