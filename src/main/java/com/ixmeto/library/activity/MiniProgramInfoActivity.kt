/*
 * Shows a details screen for one offline module, built from a ModuleInfo JSON string passed in the
 * launching intent. initView parses that JSON and builds one flat list of InfoItem rows in five
 * sections: basic info, resource mapping, online addresses, the zip's relative file paths and the
 * lines of the local manifest file. Each section starts with a TitleItem. InfoAdapter turns each
 * item's ItemType into a view type and binds the matching holder. Tapping a value copies it to the
 * clipboard. The first section's header opens a mini program for switching versions and can close
 * this screen along with it.
 */
package com.ixmeto.library.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.google.gson.reflect.TypeToken
import com.ixmeto.library.R
import app.activity.BaseActivity
import app.binding.ListBinding
import app.connect.ConnectMode
import app.common.DebugToast
import app.common.JsonUtils
import app.common.AppLogger
import app.common.PrefsHolder
import com.ixmeto.offlinemodule.ModuleInfo
import com.ixmeto.offlinemodule.internal.utilities.listFiles
import com.ixmeto.offlinemodule.internal.utilities.manifestFile
import com.ixmeto.offlinemodule.internal.utilities.offlineLibraryVersion
import app.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.AppUtils as UtilAppUtils
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

/**
 * All content is built in initView. initData and initListener are left empty, and
 * createContentView hands the base class the root of the lazily inflated binding.
 */
open class MiniProgramInfoActivity : BaseActivity() {

   /**
    * Marks where a row sits inside a card. It picks the rounded top, plain middle or rounded
    * bottom drawable, and it picks whether the top or bottom padding is tripled at bind time.
    */
   enum class BackgroundPosition {
      TOP, CENTER, BOTTOM
   }

   /**
    * value is the RecyclerView view type. getItemViewType returns it and onCreateViewHolder maps
    * it back to a layout and holder, so each value must stay distinct.
    */
   enum class ItemType(val value: Int) {
      TITLE(0),
      LABEL(1),
      RES(2),
      CONTENT(3),
      ICON_CONTENT(4),
   }

   /**
    * Lazy, so createContentView, onCreate and initView all touch the same inflated instance
    * whichever runs first.
    */
   val binding by lazy {
      ListBinding.inflate(layoutInflater)
   }

   override fun createContentView(): View = binding.rootLayout

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      binding.toolbar.setToolbarColor("#FFFFFF")
      binding.toolbar.setRefreshButtonVisibility(View.GONE)
      binding.toolbar.setTitle("模块详情")
      binding.toolbar.setOnClickBackListener {
         finish()
      }
   }

   override fun initData() {}

   override fun initListener() {}

   override fun isFullScreen(): Boolean = false

   override fun initView() {
      //获取mppManifest
      val moduleInfoJson =
         intent.getStringExtra("key_mini_app_module_info") ?: ""
      // A missing extra is passed on as an empty string. Every later read goes through mppManifest
      // with a null-safe call, so a manifest-less ModuleInfo still yields rows, with empty text.
      val moduleInfo: ModuleInfo =
         JsonUtils.fromJson(moduleInfoJson, object : TypeToken<ModuleInfo>() {}.type)
      val data = arrayListOf<InfoItem>()
      //基础信息
      val items = mutableListOf<InfoItem>()
      // This inflated view is the status view of the basic-info header. It is the only header that
      // reacts to a tap.
      val titleView = LayoutInflater.from(this).inflate(R.layout.layout_info_title_click, null)
      titleView.findViewById<AppCompatTextView>(R.id.tv_mini_program_info_click).text = "切换版本"
      titleView.setOnClickListener {
         // Looks the key up in the full preference map and falls back to a fixed address when it
         // is absent. The value is spliced in by string templating, so whatever type is stored is
         // turned into text.
         val url = PrefsHolder.sharedPreferences.all["grape_setting.qt_web_url"]
            ?: "https://medusa-instance.shop.example/grape-setting#/"
         // The query carries the host package name, its version name and the module id, which is
         // empty when there is no manifest. The result is observed so this screen can react when
         // the opened page returns.
         MiniProgramActivity.startForResult(
            this, "${url}home?appId=${Utils.getApp().packageName}&appVersion=${UtilAppUtils.getAppVersionName()}&moduleId=${moduleInfo.mppManifest?.moduleId ?: ""}",
            null, null, null, ConnectMode.ONLINE, null, false,
            true,
            true,
            null, true, true,
         )?.subscribe {
            AppLogger.error("hhh---,switch version")
            // the mini program asked to close this page as well
            if (it.resultCode == MiniProgramActivity.RESULT_CLOSE) {
               setResult(MiniProgramActivity.RESULT_CLOSE)
               finish()
            }
         }
      }
      items.add(TitleItem(R.drawable.ic_info_base, "基础信息",titleView))
      // Only the first row is TOP and only the final plugin row is BOTTOM, so these rows draw as
      // one card.
      items.add(LabelItem("ID", moduleInfo.mppManifest?.moduleId ?: "", BackgroundPosition.TOP))
      items.add(LabelItem("MD5", moduleInfo.mppManifest?.md5 ?: "", BackgroundPosition.CENTER))
      items.add(LabelItem("环境名称", moduleInfo.mppManifest?.env ?: "", BackgroundPosition.CENTER))
      items.add(LabelItem("当前版本", moduleInfo.mppManifest?.version ?: "", BackgroundPosition.CENTER))
      items.add(LabelItem("入口地址", moduleInfo.mppManifest?.entryUrl ?: "", BackgroundPosition.CENTER))
      items.add(
         LabelItem(
            "下载地址",
            moduleInfo.mppManifest?.downloadPath ?: "",
            BackgroundPosition.CENTER
         )
      )
      // The elvis binds tighter than ==, so a null manifest or strategy counts as 0. A strategy of
      // 0 shows the first label, and 1 or any other value shows the second.
      items.add(
         LabelItem(
            "更新策略",
            if (moduleInfo.mppManifest?.upgradeStrategy ?: 0 == 0) "强更" else "静默",
            BackgroundPosition.CENTER
         )
      )
      // A null manifest or null builtIn falls to the second label, the same as false.
      items.add(
         LabelItem(
            "是否内置",
            if (moduleInfo.mppManifest?.builtIn == true) "是" else "否",
            BackgroundPosition.CENTER
         )
      )
      items.add(
         LabelItem(
            "更新日志",
            moduleInfo.mppManifest?.changelog ?: "",
            BackgroundPosition.CENTER
         )
      )
      // A fixed string, not read from the module.
      items.add(LabelItem("容器版本", "1.1.0 + 3.3.2", BackgroundPosition.CENTER))
      // Read through the offline library helper and placed as the BOTTOM row that closes the
      // basic-info card.
      val offlineVersion = offlineLibraryVersion(this)
      items.add(LabelItem("离线包插件", offlineVersion, BackgroundPosition.BOTTOM))
      data.addAll(items)
      //资源映射
      val itemsRes = mutableListOf<InfoItem>()
      // One status view instance is shared by this header. Its row can be rebound into different
      // holders, which is why binding detaches it first.
      val okView = TextView(this)
      okView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
      okView.setTextColor(Color.parseColor("#05B983"))
      okView.text = "● 使用中"
      itemsRes.add(TitleItem(R.drawable.ic_info_map, "资源映射",okView))
      // Each map entry becomes one row, with the key shown as the network side and the value as
      // the local side. A null map leaves only the header.
      moduleInfo.activeResourceMap?.let {
         it.forEach { (key, value) ->
            itemsRes.add(ResourceItem(key, value))
         }
      }
      data.addAll(itemsRes)
      //在线地址
      val itemsAddress = mutableListOf<InfoItem>()
      val failView = TextView(this)
      failView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
      failView.setTextColor(Color.parseColor("#A29EB6"))
      failView.text = "● 未匹配"
      itemsAddress.add(TitleItem(R.drawable.ic_info_online, "在线地址",failView))
      // Each inactive URL becomes its own row. These rows take no BackgroundPosition and alternate
      // backgrounds instead.
      moduleInfo.inactiveResourceUrl?.let {
         it.forEach { url ->
            itemsAddress.add(IconContentItem(url))
         }
      }
      data.addAll(itemsAddress)
      //离线包相对路径
      val itemsFilePath = mutableListOf<InfoItem>()
      // A null status view means the header shows only its icon and title.
      itemsFilePath.add(TitleItem(R.drawable.ic_info_mpp, "本地 Zip 资源相对路径",null))
      // Null when there is no manifest, which leaves this section as a lone header.
      val files = moduleInfo.mppManifest?.let { manifest ->
         manifest.listFiles()
      }
      files?.let {
         // Index 0 is checked first, so a single path is drawn TOP. With three paths the positions
         // run TOP, CENTER, BOTTOM.
         it.forEachIndexed { index, path ->
            itemsFilePath.add(
               ContentItem(
                  path, if (index == 0) BackgroundPosition.TOP else {
                     if (index == it.size - 1) BackgroundPosition.BOTTOM else BackgroundPosition.CENTER
                  }
               )
            )
         }
      }
      data.addAll(itemsFilePath)
      //分拆内容
      val itemsContent = mutableListOf<InfoItem>()
      itemsContent.add(TitleItem(R.drawable.ic_info_mpp, "本地 mpp.manifest",null))
      val file =
         moduleInfo.mppManifest?.let { manifest -> manifest.manifestFile() }
      // Any IOException while opening or reading gives an empty list. The finally block closes the
      // stream either way, since readStreamAsString leaves it open.
      val list = if (file != null) {
         var stream: FileInputStream? = null
         try {
            stream = FileInputStream(file)
            // readStreamAsString ends every line with a newline, so splitting leaves a trailing
            // empty string. For example, a file "a\nb" splits into "a", "b" and "", and the empty
            // last line gets the BOTTOM row. An empty file yields one empty TOP row.
            val lines = readStreamAsString(stream).split("\n")
            lines
         } catch (e: IOException) {
            e.printStackTrace()
            mutableListOf<String>()
         } finally {
            stream?.close()
         }
      } else {
         mutableListOf<String>()
      }
      list.forEachIndexed { index, line ->
         itemsContent.add(
            ContentItem(
               line, if (index == 0) BackgroundPosition.TOP else {
                  if (index == list.size - 1) BackgroundPosition.BOTTOM else BackgroundPosition.CENTER
               }
            )
         )
      }
      data.addAll(itemsContent)
      // The adapter gets the sections in the order they were appended. It keeps that list as its
      // only data.
      binding.list.layoutManager = LinearLayoutManager(this@MiniProgramInfoActivity)
      binding.list.adapter = InfoAdapter(data)
   }

   /**
    * Looks the clipboard service up twice and shows a failure toast when it is null. Otherwise it
    * sets a plain-text clip under a fixed label and toasts success.
    */
   fun copyToClipboard(content: String) {
      val clipboard: ClipboardManager? =
         if (getSystemService(Context.CLIPBOARD_SERVICE) != null) (getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager
         else null
      if (clipboard != null) {
         clipboard.setPrimaryClip(ClipData.newPlainText("示例商城", content))
         AppUtils.run(DebugToast(this, "复制成功"))
      } else {
         AppUtils.run(DebugToast(this, "获取剪切板管理器失败"))
      }
   }

   /**
    * Decodes the stream as UTF-8 and rebuilds it line by line, adding a newline after each line.
    * This turns CRLF endings into LF and always leaves a trailing newline on non-empty input. An
    * IOException mid-read returns what was gathered so far. The stream is not closed here.
    */
   open fun readStreamAsString(
      stream: InputStream
   ): String {
      var reader: InputStreamReader? = null
      try {
         reader = InputStreamReader(stream, "UTF-8")
      } catch (e: UnsupportedEncodingException) {
         e.printStackTrace()
      }
      val bufferedReader = BufferedReader(reader)
      val sb = StringBuffer("")
      var line: String? = null
      try {
         // readLine returns null at end of stream. The also block stores each line before the null
         // test, so the loop stops exactly at that point.
         while (bufferedReader.readLine().also { line = it } != null) {
            sb.append(line)
            sb.append("\n")
         }
      } catch (e: IOException) {
         e.printStackTrace()
      }
      return sb.toString()
   }

   /**
    * An inner class, so it can reach the activity for inflating views and copying to the
    * clipboard. Each item's getItemType must match the holder it is bound to, because binding
    * casts without checks.
    */
   inner class InfoAdapter(private val items: ArrayList<InfoItem>) :
      Adapter<ViewHolder>() {

      override fun getItemCount() = items.size

      /**
       * A view type outside the five known values falls back to a title layout and holder.
       */
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
         if (viewType == ItemType.TITLE.value) {
            val v = LayoutInflater.from(this@MiniProgramInfoActivity)
               .inflate(R.layout.layout_info_title_item, parent, false)
            return TitleViewHolder(v)
         }
         if (viewType == ItemType.LABEL.value) {
            val v = LayoutInflater.from(this@MiniProgramInfoActivity)
               .inflate(R.layout.layout_info_label_item, parent, false)
            return LabelViewHolder(v)
         }

         if (viewType == ItemType.RES.value) {
            val v = LayoutInflater.from(this@MiniProgramInfoActivity)
               .inflate(R.layout.layout_info_res_item, parent, false)
            return ResourceViewHolder(v)
         }

         if (viewType == ItemType.CONTENT.value) {
            val v = LayoutInflater.from(this@MiniProgramInfoActivity)
               .inflate(R.layout.layout_info_content_item, parent, false)
            return ContentViewHolder(v)
         }
         if (viewType == ItemType.ICON_CONTENT.value) {
            val v = LayoutInflater.from(this@MiniProgramInfoActivity)
               .inflate(R.layout.layout_info_icon_content_item, parent, false)
            return IconContentViewHolder(v)
         }
         val v = LayoutInflater.from(this@MiniProgramInfoActivity)
            .inflate(R.layout.layout_info_title_item, parent, false)
         return TitleViewHolder(v)
      }

      /**
       * The case is chosen by the holder's class, which came from this position's view type. So
       * the cast to the item class only holds while getItemViewType and onCreateViewHolder stay in
       * step.
       */
      override fun onBindViewHolder(holder: ViewHolder, position: Int) {
         when (holder) {
            is LabelViewHolder -> {
               val bean = items[position] as LabelItem
               holder.labelView.text = bean.label
               holder.contentView.text = bean.content
               holder.contentView.setOnClickListener {
                  copyToClipboard(bean.content)
               }
               // Padding is recomputed from the holder's original values on every bind, so a
               // recycled row does not compound. With a layout top padding of 8, a TOP row gets 24
               // and a CENTER row goes back to 8.
               when (bean.bgType) {
                  BackgroundPosition.TOP -> {
                     holder.container.setBackgroundResource(R.drawable.bg_info_top)
                     holder.container.setPadding(
                        holder.container.paddingLeft,
                        holder.paddingTop * 3,
                        holder.container.paddingRight,
                        holder.paddingBottom
                     )
                  }
                  BackgroundPosition.CENTER -> {
                     holder.container.setBackgroundResource(R.drawable.bg_info_center)
                     holder.container.setPadding(holder.container.paddingLeft, holder.paddingTop, holder.container.paddingRight, holder.paddingBottom)
                  }
                  BackgroundPosition.BOTTOM -> {
                     holder.container.setBackgroundResource(R.drawable.bg_info_bottom)
                     holder.container.setPadding(
                        holder.container.paddingLeft,
                        holder.paddingTop,
                        holder.container.paddingRight,
                        holder.paddingBottom * 3,
                     )
                  }
               }
            }
            is ResourceViewHolder -> {
               val bean = items[position] as ResourceItem
               holder.netView.text = bean.resNet
               holder.localView.text = bean.resLocal
               // Each side copies its own value, so the network and local texts can be copied
               // separately.
               holder.netView.setOnClickListener {
                  copyToClipboard(bean.resNet)
               }
               holder.localView.setOnClickListener {
                  copyToClipboard(bean.resLocal)
               }
            }
            is ContentViewHolder -> {
               val bean = items[position] as ContentItem
               holder.contentView.text = bean.content
               holder.contentView.setOnClickListener {
                  copyToClipboard(bean.content)
               }
               // Same scheme as label rows, but applied to the whole item view rather than an
               // inner container.
               when (bean.bgType) {
                  BackgroundPosition.TOP -> {
                     holder.itemView.setBackgroundResource(R.drawable.bg_info_top)
                     holder.itemView.setPadding(
                        holder.itemView.paddingLeft,
                        holder.paddingTop * 3,
                        holder.itemView.paddingRight,
                        holder.paddingBottom
                     )
                  }
                  BackgroundPosition.CENTER -> {
                     holder.itemView.setBackgroundResource(R.drawable.bg_info_center)
                     holder.itemView.setPadding(holder.itemView.paddingLeft, holder.paddingTop, holder.itemView.paddingRight, holder.paddingBottom)
                  }
                  BackgroundPosition.BOTTOM -> {
                     holder.itemView.setBackgroundResource(R.drawable.bg_info_bottom)
                     holder.itemView.setPadding(
                        holder.itemView.paddingLeft,
                        holder.paddingTop,
                        holder.itemView.paddingRight,
                        holder.paddingBottom * 3,
                     )
                  }
               }
            }
            is TitleViewHolder -> {
               val bean = items[position] as TitleItem
               holder.iconView.setImageResource(bean.icon)
               holder.titleView.text = bean.title
               // Clearing first drops any status view left over from a recycled title row before
               // the current one is added.
               holder.container.removeAllViews()
               holder.container.addView(holder.iconView)
               holder.container.addView(holder.titleView)
               bean.statusView?.let {
                  // the same view instance is reused across binds, so detach it from its old row first
                  if (it.parent != null) {
                     val viewParent = it.parent as LinearLayout
                     viewParent.removeView(it)
                  }
                  holder.container.addView(it)
               }
            }
            is IconContentViewHolder -> {
               val bean = items[position] as IconContentItem
               holder.contentView.text = bean.content
               holder.contentView.setOnClickListener {
                  copyToClipboard(bean.content)
               }
               // Parity uses the adapter position in the whole list, not the index within the
               // section. For example, if the section header is at position 20, the first URL row
               // at 21 gets bg_info and the next one the green background.
               holder.itemView.setBackgroundResource(
                  if (position % 2 == 0) R.drawable.bg_info_green
                  else R.drawable.bg_info
               )
            }
         }
      }

      /**
       * Delegates to the item so the view type always follows the data class at that position.
       */
      override fun getItemViewType(position: Int): Int {
         return items[position].getItemType().value
      }

      /**
       * Binds a label and a copyable value inside a container whose padding depends on the row's
       * place in its card.
       */
      inner class LabelViewHolder(itemView: View) : ViewHolder(itemView) {
         val labelView: AppCompatTextView = itemView.findViewById(R.id.tv_mini_program_info_label)
         val contentView: AppCompatTextView =
            itemView.findViewById(R.id.tv_mini_program_info_content)
         val container: LinearLayoutCompat =
            itemView.findViewById(R.id.tv_mini_program_info_label_container)
         // the layout's padding, which each bind scales afresh for the row's place in its card
         val paddingTop = container.paddingTop
         val paddingBottom = container.paddingBottom
      }

      inner class ResourceViewHolder(itemView: View) : ViewHolder(itemView) {
         val netView: AppCompatTextView = itemView.findViewById(R.id.tv_mini_program_info_net)
         val localView: AppCompatTextView = itemView.findViewById(R.id.tv_mini_program_info_local)
      }

      inner class ContentViewHolder(itemView: View) : ViewHolder(itemView) {
         val contentView: AppCompatTextView =
            itemView.findViewById(R.id.tv_mini_program_info_content_click)
         /**
          * Captured once from the freshly inflated layout, so they stay the base values that later
          * binds scale.
          */
         val paddingTop = itemView.paddingTop
         val paddingBottom = itemView.paddingBottom
      }

      /**
       * container holds the icon, the title and an optional status view, and is rebuilt on every
       * bind.
       */
      inner class TitleViewHolder(itemView: View) : ViewHolder(itemView) {
         val iconView: AppCompatImageView = itemView.findViewById(R.id.tv_mini_program_info_icon)
         val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_mini_program_info_title)
         val container: LinearLayout =
            itemView.findViewById(R.id.ll_mini_program_info_container)
      }

      inner class IconContentViewHolder(itemView: View) : ViewHolder(itemView) {
         val contentView: AppCompatTextView =
            itemView.findViewById(R.id.tv_mini_program_info_icon_content)
      }
   }

   /**
    * Every row type reports its ItemType, which is the only thing the adapter uses to choose a
    * layout.
    */
   interface InfoItem {
      fun getItemType(): ItemType
   }

   /**
    * A label and value row. bgType decides the card drawable and the padding scaling.
    */
   inner class LabelItem(
      val label: String,
      val content: String,
      val bgType: BackgroundPosition
   ) :
      InfoItem {
      override fun getItemType(): ItemType = ItemType.LABEL
   }

   /**
    * A pair of mapped resources, with the network form shown alongside the local form.
    */
   inner class ResourceItem(val resNet: String, val resLocal: String) : InfoItem {
      override fun getItemType(): ItemType = ItemType.RES

   }

   /**
    * A single copyable line that is part of a card, used for both file paths and manifest lines.
    */
   inner class ContentItem(val content: String, val bgType: BackgroundPosition) : InfoItem {
      override fun getItemType(): ItemType = ItemType.CONTENT

   }

   /**
    * A single copyable line whose background alternates by adapter position.
    */
   inner class IconContentItem(val content: String) : InfoItem {
      override fun getItemType(): ItemType = ItemType.ICON_CONTENT

   }

   /**
    * statusView, when given, is attached to the header's container at bind time and moved there
    * from any earlier parent.
    */
   inner class TitleItem(val icon: Int, val title: String,val statusView: View?) : InfoItem {
      override fun getItemType(): ItemType = ItemType.TITLE

   }


}
