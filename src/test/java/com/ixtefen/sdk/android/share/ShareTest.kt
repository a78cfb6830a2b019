/*
 * Tests ShareManager and ShareDialogManager on a Robolectric host. They check which intents reach
 * other apps and which Result each share reports. Each test boots AndroidHost and builds a bare
 * activity to act as the game. It also writes small image and video files into the cache dir, and
 * the share contents point at those paths. The private share helpers send one request, then pump
 * the host with AndroidHost.drive, answering every started intent with a canned result until the
 * callback fires. They return both the Result and every intent that left the game. Installing
 * PackageInfo entries in the shadow package manager decides whether a platform finds its target
 * app. The dialog helper waits for the DialogFragment's view, lets a lambda play the player on it,
 * then waits for the reported result.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.share.core.R
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialogContent
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialogManager
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialogParams
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent
import com.ixtefen.sdk.android.share.model.GameRequestParams
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageFileContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoFileContent
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareImageContent
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareVideoContent
import host.AndroidHost
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Robolectric runner supplies shadowed framework classes, so the package manager, activities
 * and intents work inside a JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    /**
     * Built fresh in boot before every test; shares, installs and result answers all go through
     * this activity.
     */
    private lateinit var game: Activity
    private lateinit var image: ShareImageFileContent
    private lateinit var video: ShareVideoFileContent

    @Before
    fun boot() {
        // Starts the host first; its application's cacheDir holds the files that the shares point
        // at.
        val app = AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The file gets a few bytes so that it exists on disk; the share content holds only its
        // path.
        image = ShareImageFileContent(File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path)
        video = ShareVideoFileContent(File(app.cacheDir, "clip.mp4").apply { writeBytes(byteArrayOf(4, 5, 6)) }.path)
    }

    /**
     * Registers a bare PackageInfo for each name, which is enough for the shadow package manager
     * to list the app as installed.
     */
    private fun install(vararg packages: String) = packages.forEach {
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    private val text = ShareTextContent.Builder().content("Come play").link("https://game.example/invite").hashtags("df").build()

    /**
     * Shares through [send]; the other app takes each request it gets and answers it with
     * [answer]. Gives the result and the intents the other apps got.
     */
    private fun share(send: (ShareManager, Callback<String>) -> Unit, answer: (Intent) -> Pair<Int, Intent?>): Pair<Result<String>, List<Intent>> {
        // Stays null until the share reports; the drive loop below ends only once it is set.
        var result: Result<String>? = null
        val sent = mutableListOf<Intent>()
        // Uses a new ShareManager on the game activity for each share, so no state carries over
        // from the previous request.
        send(ShareManager(game)) { result = it }
        // On each turn of the host, answerOtherApp takes whatever intent the game started and
        // answers it with answer. It returns that intent, or null when nothing was started, and
        // the intent is collected. The loop stops once the callback has delivered a result.
        AndroidHost.drive(game) {
            AndroidHost.answerOtherApp(game, answer)?.let { sent += it }
            result != null
        }
        // The result is non-null here because drive returned only after the predicate held.
        return result!! to sent
    }

    /** Shares [content] on [platform]; the other app answers each request with [resultCode]. */
    private fun share(platform: Int, content: ShareContent, resultCode: Int = Activity.RESULT_OK) =
        share({ manager, callback -> manager.share(platform, content, callback) }) { resultCode to null }

    /**
     * Casting to Failure also asserts that the share failed, because a Success throws
     * ClassCastException here and fails the test.
     */
    private fun error(result: Result<*>) = (result as Result.Failure).error.code

    @Test
    fun whatsAppGetsTextImagesAndVideosWhenInstalled() {
        val imageContent = WhatsAppShareImageContent.Builder().image(image).text(text).build()
        // Before any package is installed, platform -3 refuses with APP_NOT_INSTALLED.
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(-3, imageContent).first))

        install("com.whatsapp")
        // After com.whatsapp is installed, the same content succeeds. The single() call below also
        // proves that exactly one intent was sent.
        val (result, sent) = share(-3, imageContent)
        assertEquals(Result.SUCCESS, result)
        val intent = sent.single()
        assertEquals(Intent.ACTION_SEND to "com.whatsapp", intent.action to intent.`package`)
        // Content, link and hashtag are joined with single spaces, and the hashtag carries no '#'.
        assertEquals("Come play https://game.example/invite df", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.ixtefen.game.df.msdk.fileprovider/"))

        // The player backing out of WhatsApp cancels
        assertEquals(CommonError.USER_CANCELLED.code, error(share(-3, text, Activity.RESULT_CANCELED).first))
        // The video share sends one intent whose MIME type is a video type.
        val videoSent = share(-3, WhatsAppShareVideoContent.Builder().video(video).build()).second.single()
        assertTrue(videoSent.type!!.startsWith("video/"))
    }

    @Test
    fun instagramTwitterAndLineGetTheirShares() {
        // Platforms 11 and 6 both fail until their apps are installed.
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(11, TwitterShareTextContent.Builder().text(text).build()).first))
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(6, text).first))
        // One call installs all three packages.
        install("com.instagram.android", "com.twitter.android", "jp.naver.line.android")

        val story = InstagramShareStoryContent.Builder().backgroundImage(image).sticker(image).topBackgroundColor("#000000").build()
        // Background, sticker and top colour travel together in one intent.
        val storyIntent = share(-5, story).second.single()
        assertEquals("com.instagram.share.ADD_TO_STORY" to "com.instagram.android", storyIntent.action to storyIntent.`package`)
        // Plain image content on the same platform also targets com.instagram.android.
        assertEquals("com.instagram.android", share(-5, image).second.single().`package`)

        // Twitter's composer isn't there, so the tweet goes to its web page
        val tweet = share(11, TwitterShareTextContent.Builder().text(text).build()).second.single()
        // The URL is form-encoded: "Come play" becomes Come+play, and the link's ':' and '/'
        // become %3A and %2F. The hashtag is left out of this URL.
        assertEquals("https://twitter.com/intent/tweet?text=Come+play&url=https%3A%2F%2Fgame.example%2Finvite", tweet.dataString)

        // Text, image and video each produce exactly one intent, and each goes to the LINE
        // package.
        for (content in listOf(text, image, video)) {
            val (result, sent) = share(6, content)
            assertEquals(Result.SUCCESS, result)
            assertEquals("jp.naver.line.android", sent.single().`package`)
        }
        // Content built from this path is refused with INVALID_PARAMETERS, even though the target
        // app is installed.
        assertEquals(CommonError.INVALID_PARAMETERS.code, error(share(6, ShareImageFileContent("")).first))
    }

    @Test
    fun facebookStoriesAndReelsGoToTheFacebookApp() {
        // Reels content pairs a video with an image sticker.
        val reels = FacebookShareReelsContent.Builder().video(video).sticker(image).build()
        // Both the reels share and the plain video share fail before com.facebook.katana is
        // installed.
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(3, reels).first))
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(3, FacebookShareVideoContent.Builder().video(video).build()).first))
        // Messenger takes links only from its own app
        assertEquals(CommonError.APP_NOT_INSTALLED.code, error(share(3, MessengerShareTextContent("https://game.example/invite")).first))
        install("com.facebook.katana")

        val reel = share(3, reels).second.single()
        // Reels go out under the Facebook reels action.
        assertEquals("com.facebook.reels.SHARE_TO_REEL", reel.action)
        assertEquals("1234567890", reel.getStringExtra("com.facebook.platform.extra.APPLICATION_ID"))
        val story = FacebookShareStoryContent.Builder().backgroundVideo(video).bottomBackgroundColor("#00FF00").build()
        val storyIntent = share(3, story).second.single()
        // A valid hex colour is passed through unchanged as the bottom_background_color extra.
        assertEquals("com.facebook.stories.ADD_TO_STORY" to "#00FF00", storyIntent.action to storyIntent.getStringExtra("bottom_background_color"))
        // A colour that isn't one is refused
        val badColour = FacebookShareStoryContent.Builder().backgroundImage(image).topBackgroundColor("green").build()
        // "green" is refused with INVALID_PARAMETERS, while "#00FF00" above was accepted.
        assertEquals(CommonError.INVALID_PARAMETERS.code, error(share(3, badColour).first))
    }

    @Test
    fun systemShareSheetOffersTheTextWithItsPreview() {
        val content = SystemShareTextContent.Builder().setContent("Come play").previewTitle("Invite").build()
        // The chooser is answered with RESULT_CANCELED on purpose, to show that the answer code
        // does not decide the result.
        val (result, sent) = share(-1, content, Activity.RESULT_CANCELED)
        // Whatever the sheet answers counts as shared
        assertEquals(Result.SUCCESS, result)
        val chooser = sent.single()
        // The intent that was sent is the chooser itself, and the real send intent is wrapped
        // inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val inner = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Come play" to "Invite", inner.getStringExtra(Intent.EXTRA_TEXT) to inner.getStringExtra(Intent.EXTRA_TITLE))
        // Content built with no text is refused with INVALID_PARAMETERS.
        assertEquals(CommonError.INVALID_PARAMETERS.code, error(share(-1, SystemShareTextContent.Builder().build()).first))
        // A platform without a component
        assertEquals(CommonError.UNSUPPORTED_OPERATION.code, error(share(15, text).first))
    }

    /**
     * Sends a game request; Facebook's request screen answers as the player does, sending it to
     * the friends or, with [cancel], backing out.
     */
    private fun request(cancel: Boolean, send: (ShareManager, Callback<String>) -> Unit): Pair<Result<String>, Intent> {
        // AndroidHost.facebookAnswer plays Facebook's request screen, and single() requires that
        // exactly one intent reached it.
        val (result, sent) = share(send) { AndroidHost.facebookAnswer(it, cancel) }
        return result to sent.single()
    }

    @Test
    fun facebookFriendsAreInvitedAndSentGameMessages() {
        // objectId is set, so the request is sent as a gift with action_type "send".
        val params = GameRequestParams.Builder().title("Join me").message("Play df with me").objectId("gift-1").build()
        val (result, sent) = request(cancel = false) { manager, callback -> manager.shareGameMessageToFriends(3, params, listOf("friend-1"), callback) }
        assertEquals(Result.SUCCESS, result)
        // The arguments sit in a nested bundle: METHOD_ARGS holds "params", which holds the
        // recipient, the object id and the action type.
        val args = sent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
        assertEquals(listOf("friend-1", "gift-1", "send"), listOf(args.getString("to"), args.getString("object_id"), args.getString("action_type")))

        val invite = GameRequestParams.Builder().title("Join me").message("Play df with me").build()
        // Invites carry no objectId, and backing out of the screen reports USER_CANCELLED.
        assertEquals(CommonError.USER_CANCELLED.code, error(request(cancel = true) { manager, callback -> manager.inviteFriends(3, invite, callback) }.first))
        // No other platform sends game requests
        var other: Result<String>? = null
        // No drive loop is run here. Reading other!! right after the call shows that the
        // unsupported-platform failure is reported before inviteFriends returns.
        ShareManager(game).inviteFriends(-3, invite) { other = it }
        assertEquals(CommonError.UNSUPPORTED_OPERATION.code, error(other!!))
    }

    @Test
    fun facebookPostsTextOnceLoggedInAndNeedsItsAppForVideos() {
        // The Facebook app is installed, yet text still goes through the request protocol because
        // a user is logged in.
        install("com.facebook.katana")
        // The player signed in to Facebook before
        AccessToken.setCurrentAccessToken(AccessToken(
            "fb-token", FacebookSdk.getApplicationId(), "fb-user", listOf("public_profile"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), Date(), null,
        ))
        // The token is process-wide SDK state, so the finally block clears it so that later tests
        // do not start logged in.
        try {
            // The expiry is one hour ahead (3_600_000 ms), so the token counts as valid. The app
            // id is taken from FacebookSdk, so it matches the configured application.
            val (result, sent) = request(cancel = false) { manager, callback -> manager.share(3, text, callback) }
            assertEquals(Result.SUCCESS, result)
            val args = sent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")!!.getBundle("params")!!
            // Link and quote are passed as they are, while the hashtag gains a '#' and becomes
            // "#df".
            assertEquals(listOf("https://game.example/invite", "Come play", "#df"), listOf(args.getString("link"), args.getString("quote"), args.getString("hashtag")))
            assertEquals(CommonError.USER_CANCELLED.code, error(request(cancel = true) { manager, callback -> manager.share(3, text, callback) }.first))
            // Facebook's app answers no share protocol here, and videos have no web dialog
            assertEquals(CommonError.UNSUPPORTED_OPERATION.code, error(share(3, FacebookShareVideoContent.Builder().video(video).build()).first))
        } finally {
            AccessToken.setCurrentAccessToken(null)
        }
    }

    /** Shows the share dialog in [activity], by default a new screen of the game; gives the results it reports and what it sent. */
    private fun shareDialog(
        params: ShareDialogParams,
        activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get(),
        player: (View) -> Unit,
    ): Pair<Result<String>, ShareDialogContent?> {
        // Filled by the callback below, and the idling loops wait on it.
        var result: Result<String>? = null
        var sent: ShareDialogContent? = null
        // The manager is bound to the given activity, whose fragment manager hosts the dialog.
        val manager = ShareDialogManager(activity)
        manager.setCallback(object : ShareDialogManager.Callback {
            override fun onResult(reported: Result<String>) {
                // Only the first report is kept, so any later report does not overwrite the result
                // the test checks.
                if (result == null) result = reported
            }

            // Records what the dialog sent and answers success, so sends never depend on a
            // network.
            override suspend fun onSendAsync(content: ShareDialogContent): Result<String> {
                sent = content
                return Result.SUCCESS
            }
        })
        // show takes a lambda that supplies the parameters.
        manager.show { params }
        var page: View? = null
        // Idles until the activity's fragment manager holds a DialogFragment whose view has been
        // inflated.
        AndroidHost.idleUntil {
            page = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.view
            page != null
        }
        // The view is non-null here because the wait above ends only when it is found.
        player(page!!)
        AndroidHost.idleUntil { result != null }
        return result!! to sent
    }

    /**
     * Limits the dialog text to 140 characters and uses a framework colour and the SDK's okay
     * string for the send button.
     */
    private val dialogParams = ShareDialogParams(
        text = text, logoRes = 0, sendButtonColorRes = android.R.color.holo_blue_dark, sendButtonStringRes = com.ixtefen.sdk.android.R.string.okay,
        maxCharCount = 140,
    )

    @Test
    fun shareDialogComposesTheTextWithItsImageOrVideoAndSends() {
        // Copies the shared parameters and adds an image preview taken from the test's image file.
        val params = dialogParams.copy(imageUri = Uri.fromFile(File(image.filePath)))
        val (result, sent) = shareDialog(params) { page ->
            val editor = page.requireViewById<EditText>(R.id.shareContent)
            // The editor is prefilled with content, link and "#df", joined by spaces.
            assertEquals("Come play https://game.example/invite #df", editor.text.toString())
            // With only an image set, the image view shows and the video layout is hidden.
            assertEquals(View.VISIBLE to View.GONE, page.requireViewById<View>(R.id.shareImage).visibility to page.requireViewById<View>(R.id.shareVideoLayout).visibility)
            editor.setText("Edited")
            page.requireViewById<View>(R.id.sendButton).performClick()
        }
        assertEquals(Result.SUCCESS, result)
        // The sent text is the edited text, while the link keeps its original value, so editing
        // replaces only the text part.
        assertEquals("Edited" to "https://game.example/invite", sent!!.text to sent.link)

        // A video is previewed in the video layout; closing cancels
        val video = params.copy(imageUri = null, videoUri = Uri.fromFile(File(video.filePath)))
        // imageUri is cleared and videoUri is set, so only the video preview applies.
        val (closed, _) = shareDialog(video) { page ->
            assertEquals(View.VISIBLE, page.requireViewById<View>(R.id.shareVideoLayout).visibility)
            page.requireViewById<View>(R.id.closeButton).performClick()
        }
        // Pressing close reports USER_CANCELLED without calling onSendAsync.
        assertEquals(CommonError.USER_CANCELLED.code, error(closed))
    }

    @Test
    fun shareDialogShownAgainInTheSameScreenWaitsForThePlayer() {
        // The controller is kept, not just the activity, so the same screen can be recreated
        // further down.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val (sentResult, _) = shareDialog(dialogParams, screen.get()) { it.requireViewById<View>(R.id.sendButton).performClick() }
        assertEquals(Result.SUCCESS, sentResult)
        // The earlier send's answer neither closes the next dialog nor is reported again
        val (closed, _) = shareDialog(dialogParams, screen.get()) { it.requireViewById<View>(R.id.closeButton).performClick() }
        // The second dialog in the same activity reports its own cancel, not the earlier send's
        // success.
        assertEquals(CommonError.USER_CANCELLED.code, error(closed))

        // The screen rebuilt after the share neither sends it again nor reports it again
        screen.recreate()
        // A single counter covers both callbacks, so any replayed result or resend shows up as a
        // count above zero.
        var calls = 0
        // A new manager on the recreated activity gets a fresh callback. After the host idles, the
        // count must still be zero.
        ShareDialogManager(screen.get()).setCallback(object : ShareDialogManager.Callback {
            override fun onResult(result: Result<String>) {
                calls++
            }

            override suspend fun onSendAsync(content: ShareDialogContent): Result<String> {
                calls++
                return Result.SUCCESS
            }
        })
        AndroidHost.idle()
        assertEquals(0, calls)
    }
}
