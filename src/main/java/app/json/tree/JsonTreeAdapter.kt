/*
 * Renders a JSON string as a collapsible, colour-coded tree in a RecyclerView. The constructor
 * parses the text once into a root object or a root array. getItemCount and onBindViewHolder map
 * adapter positions to an opening row, one row per root member and a closing row. Each member row
 * is drawn by renderKeyValue or renderIndentedValue, which fill the left side with indent and key
 * and pass the value to renderValue for the right side. Nested objects and arrays appear as
 * summaries whose icon holds an ExpandClickListener; on the first click it builds the child rows
 * inside the same JsonItemView using the same render methods one level deeper, and later clicks
 * only toggle them.
 */
package app.json.tree

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.json.view.JsonItemView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Json信息树适配器
 */
class JsonTreeAdapter(json: String, private val hideRootIndent: Boolean): RecyclerView.Adapter<JsonTreeAdapter.JsonViewHolder>() {
    /**
     * Colours are parsed once. Numbers and booleans share numberColor, keys use keyColor, and
     * nested string values use stringColor.
     */
    private val numberColor = Color.parseColor("#0000CE")
    private val defaultColor = Color.parseColor("#1A1A1A")
    private val keyColor = Color.parseColor("#881391")
    private val stringColor = Color.parseColor("#C41A16")
    /** Colour of root-level strings and object summaries; JsonRecyclerView.setTextColor sets it. */
    var rootColor = defaultColor
    /**
     * Each init branch sets exactly one of these two fields, and the counting and binding methods
     * branch on whichever one is non-null.
     */
    private var jsonObject: JSONObject? = null
    private var jsonArray: JSONArray? = null

    init {
        val parsed: Any? = try {
            // Malformed input throws JSONException, which is turned into null here.
            JSONTokener(json).nextValue()
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }

        // A string, number, boolean or null root falls to else and becomes an object with the
        // single key "json error". For example, the input 42 gives {"json error": "42"}.
        when (parsed) {
            is JSONObject -> {
                this.jsonObject = parsed
            }
            is JSONArray -> {
                this.jsonArray = parsed
            }
            else -> {
                this.jsonObject = JSONObject().put("json error", "$parsed")
            }
        }
    }

    override fun getItemCount(): Int {
        jsonObject?.also {
            // The two extra rows hold the brackets, so an object with 3 keys gives 5 rows. names()
            // is null for an empty object, which then still gets 2 rows.
            return it.names()?.run { 2 + length() } ?: 2
        }

        jsonArray?.also {
            return 2 + it.length()
        }

        return 0
    }

    override fun onBindViewHolder(holder: JsonViewHolder, position: Int) {
        val jsonItemView = holder.itemView as JsonItemView

        jsonObject?.also {
            // Row p between the brackets shows key names()[p-1]; with 3 keys, rows 1 to 3 show
            // keys 0 to 2 and row 4 closes.
            when (position) {
                0 -> { // 起始行 显示一个花括号
                    jsonItemView.hideLeft()
                    jsonItemView.hideIcon()
                    // With hideRootIndent the bracket rows stay blank, and the method returns here
                    // without reaching the array branch.
                    if (hideRootIndent) return else jsonItemView.showRight("{")
                }
                itemCount - 1 -> { // 结束行 显示一个花括号
                    jsonItemView.hideLeft()
                    jsonItemView.hideIcon()
                    if (hideRootIndent) return else jsonItemView.showRight("}")
                }
                else -> {
                    val names = jsonObject?.names() ?: return
                    val key = jsonObject?.names()?.optString(position - 1) ?: ""
                    val value = jsonObject?.opt(key) ?: Any()

                    // The fourth argument is true for every member row except the last one
                    // (position itemCount-2), and renderValue appends a comma when it is true. The
                    // level starts at 1.
                    renderKeyValue(key, value, jsonItemView, position < (itemCount - 2), 1)
                }
            }
        }

        // For a root array, the bracket rows only hide their left text and icon, and row p shows
        // element p-1 at level 1 with no key.
        jsonArray?.also {
            when (position) {
                0 -> { // 起始行
                    jsonItemView.hideLeft()
                    jsonItemView.hideIcon()
                }
                itemCount - 1 -> { // 结束行
                    jsonItemView.hideLeft()
                    jsonItemView.hideIcon()
                }
                else -> {
                    val value = it.opt(position - 1) ?: ""

                    renderIndentedValue(value, jsonItemView, position < (itemCount - 2), 1)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JsonViewHolder {
        val jsonItemView = JsonItemView(parent.context)
        return JsonViewHolder(jsonItemView)
    }

    class JsonViewHolder(jsonItemView: JsonItemView): RecyclerView.ViewHolder(jsonItemView) {
        init {
            // Rows keep added child views and expansion state, so being non-recyclable keeps a
            // bound row from being reused for another position.
            setIsRecyclable(false)
        }
    }

    private fun renderKeyValue(key: String, value: Any, jsonItemView: JsonItemView,
                               isEnd: Boolean, indentBlocks: Int) {
        val indent = StringBuilder()

        // Each indent block is six spaces. With hideRootIndent the first block is skipped, so
        // level 1 gets no indent and level 3 gets twelve spaces.
        for (i in 0 until indentBlocks) {
            if (hideRootIndent && i == 0) continue
            indent.append("      ")
        }

        val chars = SpannableStringBuilder(indent.toString())
        chars.append("\"").append(key).append("\"").append(":")

        // 设置key的显示颜色
        chars.setSpan(ForegroundColorSpan(keyColor),0,
            chars.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置冒号的颜色
        chars.setSpan(ForegroundColorSpan(defaultColor),chars.length - 1,
            chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        jsonItemView.showLeft(chars)

        renderValue(value, jsonItemView, isEnd, indentBlocks)
    }

    /**
     * Works like renderKeyValue without a key: array elements get only the indent on the left.
     */
    private fun renderIndentedValue(value: Any, jsonItemView: JsonItemView, isEnd: Boolean, indentBlocks: Int) {
        val indent = StringBuilder()
        for (i in 0 until indentBlocks) {
            if (hideRootIndent && i == 0) continue
            indent.append("      ")
        }
        jsonItemView.showLeft(SpannableStringBuilder(indent.toString()))

        renderValue(value, jsonItemView, isEnd, indentBlocks)
    }

    private fun renderValue(value: Any, jsonItemView: JsonItemView, isEnd: Boolean, indentBlocks: Int) {
        val chars = SpannableStringBuilder()

        // Booleans use the same colour as numbers.
        when (value) {
            is Number -> {
                chars.append(value.toString())
                chars.setSpan(
                    ForegroundColorSpan(numberColor),
                    0, chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            is Boolean -> {
                chars.append(value.toString())
                chars.setSpan(
                    ForegroundColorSpan(numberColor),
                    0, chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            is JSONObject -> {
                jsonItemView.showIcon(true)

                chars.append("Object {...}")
                chars.setSpan(
                    ForegroundColorSpan(rootColor),
                    0, chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The listener receives the nested value, this row, the comma flag and the next
                // level, so the children render one indent block deeper than this row.
                jsonItemView.setIconClickListener(ExpandClickListener(
                    value, jsonItemView, isEnd, indentBlocks + 1))
            }
            is JSONArray -> {
                jsonItemView.showIcon(true)

                // The first 6 characters, "Array ", take the default colour, the span from index 6
                // up to the last character ("[" plus the digits) takes the number colour, and "]"
                // takes the default colour. For example, length 12 gives "Array [12]" with spans
                // 0..6, 6..9 and 9..10.
                chars.append("Array [").append(value.length().toString()).append("]")

                // 设置前面6个字符的颜色
                chars.setSpan(ForegroundColorSpan(defaultColor),0,
                    6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置中间数字的颜色
                chars.setSpan(ForegroundColorSpan(numberColor),6,
                    chars.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置未字符]颜色
                chars.setSpan(ForegroundColorSpan(defaultColor),chars.length - 1,
                    chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                jsonItemView.setIconClickListener(ExpandClickListener(
                    value, jsonItemView, isEnd, indentBlocks + 1))
            }
            is String -> {
                jsonItemView.hideIcon()

                chars.append("\"").append(value.toString()).append("\"")

                chars.setSpan(
                    ForegroundColorSpan(
                        if (indentBlocks == 1 && hideRootIndent) rootColor else stringColor
                    ),0, chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            else -> {
                // Any other value, such as JSONObject.NULL, is shown as the word null without an
                // icon.
                if (chars.isEmpty()) {
                    jsonItemView.hideIcon()

                    chars.append("null")
                    chars.setSpan(ForegroundColorSpan(defaultColor),
                        0, chars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        // The comma follows the whole value text, so a collapsed container reads like Object
        // {...},
        if (isEnd) chars.append(",")

        jsonItemView.showRight(chars)
    }

    /**
     * Toggle for a single row. The first click, when the row holds only its own line, builds one
     * child row per member plus a closing-bracket row and replaces the summary with an opening
     * bracket. Later clicks swap the shown and stored text through the view tag and flip the
     * visibility of the children.
     */
    private inner class ExpandClickListener(
        private val value: Any?,
        private val itemView: JsonItemView,
        private val withComma: Boolean,
        private val level: Int): View.OnClickListener {
        /**
         * After the build, false means the children are showing and true means they are hidden.
         * Each later click uses the current value to pick the new visibility and then flips it.
         */
        private var expanded = true

        private val isArray = value is JSONArray

        override fun onClick(view: View) {
            val childCount = itemView.childCount
            if (childCount == 1) { // 只有第一行，创建并展开子项
                expanded = false

                itemView.showIcon(false) // 图标状态改变

                // The summary text is kept in the tag so that later clicks can swap it back in.
                itemView.setTag(itemView.getRightText()) // 存储原始右侧文本

                itemView.showRight(if (isArray) "[" else "{")

                // Arrays iterate their elements, and objects iterate names(). names() is null for
                // an empty object, so no child rows are added before the closing row.
                val subKeys = if (isArray) (value as JSONArray)
                else (value as JSONObject?)?.names()

                subKeys?.apply {
                    for (i in 0 until length()) {
                        val subItemView = JsonItemView(itemView.context)
                        subItemView.setRightColor(defaultColor)

                        val key = opt(i)
                        if (isArray) {
                            renderIndentedValue(key, subItemView, i < length() - 1, level)
                        } else {
                            key as String
                            val value: Any = (value as JSONObject?)?.opt(key) ?: Any()

                            renderKeyValue(key, value, subItemView, i < length() - 1, level)
                        }
                        itemView.addItemView(subItemView)
                    }
                }

                // The closing row is indented by level-1 blocks, which is the parent's indent,
                // with the same first-block skip. It gets a comma when the summary row had one;
                // for example, level 2 without hideRootIndent gives six spaces, then }, then a
                // comma if one is due.
                val subItemView = JsonItemView(itemView.context)
                subItemView.setRightColor(defaultColor)


                val indent = StringBuilder()
                for (i in 0 until (level - 1)) {
                    if (hideRootIndent && i == 0) continue
                    indent.append("      ")
                }

                subItemView.showRight(StringBuilder(indent.toString())
                    .append(if (isArray) "]" else "}").append(if (withComma) "," else ""))

                itemView.addItemView(subItemView)

                // The row now contains the added children, so layout and drawing are requested
                // again.
                itemView.requestLayout()
                itemView.invalidate()
            } else {
                // The text currently shown goes into the tag and the stored text is displayed, so
                // the row alternates between the bracket and the summary.
                val shownText = itemView.getRightText()
                val text = itemView.getTag() as CharSequence
                itemView.showRight(text)
                itemView.setTag(shownText)

                itemView.showIcon(!expanded) // 图标状态改变
                // Index 0 is the row's own line, so only the rows added by the first click are
                // shown or hidden.
                for (i in 1 until itemView.childCount) {
                    itemView.getChildAt(i).visibility = if (expanded) View.VISIBLE else View.GONE
                }
                expanded = !expanded
            }
        }
    }
}
