/*
 * Shows an editable share preview and hands the final text, link and media to an activity-scoped
 * view model for sending. The caller sets params with setParams before show. After recreation,
 * onCreateDialog restores params and the edited text, and this runs before onCreateView, so the
 * init steps read the restored state. Every outcome reaches vm.setResult: a cancel, a
 * missing-params failure, a duplicate show, or the send result. Observers are bound to the view
 * lifecycle, and each one closes the dialog once a send result arrives.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.core.databinding.LayoutShareDialogBinding
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.utils.ImageLoader
import com.ixtefen.sdk.android.widget.BaseDialog
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlin.math.roundToInt

@JacocoExcludeGenerated
internal class ShareDialog : DialogFragment() {

    companion object {
        private const val EXTRA_PARAMS_KEY = "ShareLink"
        private const val EXTRA_TEXT_KEY = "ShareText"
    }

    /**
     * Non-null view access that is valid only between onCreateView and onDestroyView, and it
     * throws outside that window.
     */
    private val binding: LayoutShareDialogBinding get() = _binding!!
    private var _binding: LayoutShareDialogBinding? = null

    /**
     * Scoped to the hosting activity, so the view model outlives this fragment and its view.
     */
    private val vm: ShareDialogViewModel by activityViewModels()

    private var params: ShareDialogParams? = null
    private var loadingDialog: BaseDialog? = null
    /**
     * Set when saved text is restored, so that initTextContent does not append the link and
     * hashtags a second time, since the saved text already contains them.
     */
    private var textRestored = false

    /**
     * Returns this for chaining, and must be called before showing because onCreateView reads
     * params.
     */
    fun setParams(params: ShareDialogParams) = apply {
        this.params = params
    }

    fun show(activity: FragmentActivity) {
        // A second show on an added instance reports SHARE_FAILED instead of adding the fragment
        // again.
        if (isAdded) {
            vm.setResult(Result.Failure(ShareError.SHARE_FAILED))
            return
        }
        show(activity.supportFragmentManager, null)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState)
        }
        // Untitled dialog with a transparent window, so the inflated layout draws its own
        // background, and touching outside does not close it.
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        _binding = LayoutShareDialogBinding.inflate(inflater).apply {
            // The close button reports a cancel itself, because a programmatic dismiss does not
            // trigger onCancel.
            closeButton.setOnClickListener {
                onCancel()
                dismissAllowingStateLoss()
            }
            params?.let {
                logo.setImageResource(it.logoRes)
            }
        }
        // initMaxCharCount must run before initTextContent: the length filter and watcher are then
        // in place when setText runs, so the initial text is truncated and its count is pushed to
        // the view model.
        initSendButton(context)
        initMaxCharCount()
        initUserInfo()
        initTextContent(context)
        initMediaContent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The loading dialog is tied to this view, so it is closed along with the view.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the user's current edits alongside params, and onRestoreInstanceState reads both
        // keys back.
        outState.putString(EXTRA_TEXT_KEY, binding.shareContent.text.toString())
        outState.putParcelable(EXTRA_PARAMS_KEY, params)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fixed width of 358dp, converted to pixels with the application's display metrics, while
        // the height wraps the content.
        dialog?.window?.setLayout(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                358f,
                MSDK.application.resources.displayMetrics
            ).roundToInt(),
            WindowManager.LayoutParams.WRAP_CONTENT,
        )

        // The observers end with this dialog's view, which they use.
        vm.observeRemainingCharCount(viewLifecycleOwner) {
            binding.remainingCharCount.text = "$it"
        }
        vm.observeSendResult(viewLifecycleOwner) {
            // A send result hides the loader, forwards the result and closes the dialog.
            loadingDialog?.dismiss()
            vm.setResult(it)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Restores the params, taking the saved text as the content
     */
    private fun onRestoreInstanceState(savedInstanceState: Bundle) {
        params = when {
            // Android 13 and above use the typed lookup, while older versions cast, which yields
            // null for a missing or foreign value.
            BuildEnv.Version.isAndroid13orAbove() -> {
                savedInstanceState.getParcelable(
                    EXTRA_PARAMS_KEY,
                    ShareDialogParams::class.java
                )
            }
            else -> {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable<Parcelable>(EXTRA_PARAMS_KEY) as? ShareDialogParams
            }
        }?.let {
            // Keeps the original link and hashtags for sending, but replaces the content with the
            // full edited text; for example, a saved "Hi #a" becomes the content.
            val savedText = savedInstanceState.getString(EXTRA_TEXT_KEY).orEmpty()
            textRestored = true
            val text = ShareTextContent.Builder()
                .content(savedText)
                .link(it.text?.link.orEmpty())
                .hashtags(*(it.text?.hashtags ?: emptyArray()))
                .build()
            it.copy(text = text)
        }
    }

    private fun onCancel() {
        // Shared by system cancel (back or dialog cancel) and the close button.
        vm.setResult(Result.Failure(CommonError.USER_CANCELLED))
    }

    private fun send() {
        // Without params nothing is sent and no loader is shown.
        val params = params ?: run {
            vm.setResult(Result.Failure(ShareError.SHARE_FAILED))
            return
        }

        // Closes any previous loader first, so repeated send taps do not stack loading dialogs.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog(requireContext()).disableDimBackground().showSafely()

        // Sends the edited text, while the link and media come from params rather than from the
        // editor.
        vm.send(
            ShareDialogContent(
                text = binding.shareContent.text.toString(),
                link = params.text?.link,
                imageUri = params.imageUri,
                videoUri = params.videoUri,
            )
        )
    }

    /**
     * Limit the input length and show the remaining character count if a maximum is set
     */
    private fun initMaxCharCount() {
        // A null or non-positive maxCharCount disables the limit and hides the counter.
        val count = params?.maxCharCount ?: 0
        val enabled = count > 0

        binding.run {
            remainingCharCount.visibility = if (enabled) View.VISIBLE else View.GONE
            // The keyboard action sends directly, whether or not a limit is set.
            shareContent.setOnEditorActionListener { _, _, _ ->
                send()
                true
            }
            if (enabled) {
                shareContent.filters = arrayOf(InputFilter.LengthFilter(count))
                // The named copy keeps the limit apart from the watcher's own count parameters.
                val maxCharCount = count
                shareContent.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        // Runs on every edit, including the programmatic setText, and passes the
                        // limit under the name remainingCharCount.
                        vm.afterTextChanged(
                            text = s?.toString().orEmpty(),
                            remainingCharCount = maxCharCount
                        )
                    }
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUserInfo() {
        val userInfo = params?.userInfo
        // With user info, shows a circular avatar, the display name and "@name"; otherwise all
        // three views are hidden.
        if (userInfo != null) {
            ImageLoader.load(userInfo.avatarUrl)
                .isCircular(true)
                .into(binding.avatar)
            binding.displayName.text = userInfo.displayName
            binding.userName.text = "@${userInfo.name}"
        } else {
            binding.avatar.visibility = View.GONE
            binding.displayName.visibility = View.GONE
            binding.userName.visibility = View.GONE
        }
    }

    private fun initTextContent(context: Context) {
        val text = params?.text
        // Without text content the editor is hidden, and the dialog can share only media.
        if (text == null) {
            binding.shareContent.visibility = View.GONE
            return
        }

        // enableEditText set to false leaves the composed text read-only but still sendable.
        binding.shareContent.isEnabled = params?.enableEditText ?: true

        // After formatting, only "#" followed by one or more ASCII letters, digits or underscores
        // is kept, so a tag like "#a-b" is dropped.
        val hashtagRegex = Regex("^#[A-Za-z0-9_]+$")

        val hashtags = text.hashtags
            .asSequence()
            .map { hashtag ->
                ShareUtils.formatHashtag(hashtag)
            }
            .filter { hashtag ->
                hashtag.matches(hashtagRegex)
            }
            .map { hashtag ->
                hashtag.highlight(context)
            }

        val link = text.link.highlight(context)

        // Joins non-empty parts with spaces and trims the trailing space; for example, content
        // "Hi", an empty link and tag "#a" give "Hi #a". Spans keep their highlight colour.
        val shareText = SpannableStringBuilder().apply {
            val contentText = SpannableString(text.content)
            (
                if (textRestored) listOf(contentText) else listOf(
                    contentText,
                    link,
                ) + hashtags
            ).asSequence()
                .filter { span ->
                    span.isNotEmpty()
                }
                .forEach { span ->
                    append(span).append(" ")
                }
        }.trim()
        binding.shareContent.setText(shareText)
    }

    private fun initMediaContent() {
        val imageUri = params?.imageUri
        val videoUri = params?.videoUri
        // An image takes priority, so at most one media view is shown.
        when {
            imageUri != null -> {
                binding.shareImage.run {
                    visibility = View.VISIBLE
                    // The image is drawn with 6dp rounded corners.
                    ImageLoader.load(imageUri)
                        .cornerRadius(
                            cornerRadius = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                6f,
                                MSDK.application.resources.displayMetrics
                            )
                        )
                        .into(this)
                }
            }
            videoUri != null -> {
                binding.shareVideoLayout.run {
                    visibility = View.VISIBLE
                    // The video view gets the fragment's lifecycle before its URI is set and
                    // playback starts.
                    videoView.setLifecycle(lifecycle)
                    videoView.setVideoURI(videoUri)
                    videoView.start()
                }
            }
            else -> return
        }
    }

    private fun initSendButton(context: Context) {
        binding.sendButton.apply {
            // Tint and label come from params; without params the button keeps its layout
            // defaults.
            params?.let {
                ViewCompat.setBackgroundTintList(
                    this,
                    ColorStateList.valueOf(ContextCompat.getColor(context, it.sendButtonColorRes))
                )
            }
            setOnClickListener {
                send()
            }
            params?.let {
                setText(it.sendButtonStringRes)
            }
        }
    }

    /**
     * Colours the whole string in the send button colour; with INCLUSIVE_EXCLUSIVE, text typed at
     * its start takes the colour and text at its end does not.
     */
    private fun String.highlight(context: Context): SpannableString =
        SpannableString(this).also { spanText ->
            params?.let {
                // Without params the string stays uncoloured.
                spanText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, it.sendButtonColorRes)),
                    0,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
        }
}
