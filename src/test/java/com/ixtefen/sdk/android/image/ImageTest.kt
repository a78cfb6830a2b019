/*
 * Checks ImageLoader loading into an ImageView from a file and over HTTP. png builds real PNG
 * bytes with ImageIO so that decoded bitmap sizes can be asserted, imageView attaches a view to
 * the activity, and loaded idles the main looper until the view holds a bitmap. The HTTP test
 * reads ImageCacheManager's private disk cache by reflection and waits for the entry's file. It
 * then loads the same URL again and checks that no second fetch reached the server.
 */
package com.ixtefen.sdk.android.image

import host.AndroidHost
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtefen.sdk.android.utils.ImageLoader
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import com.jakewharton.disklrucache.DiskLruCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageTest {

    private lateinit var activity: Activity

    @Before
    fun boot() {
        AndroidHost.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * An all-black RGB image of the given size; only its dimensions matter to the assertions.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Sets the view as the activity's content at 80 by 80 pixels.
     */
    private fun imageView() = ImageView(activity).also { activity.setContentView(it, ViewGroup.LayoutParams(80, 80)) }

    private fun loaded(view: ImageView): BitmapDrawable {
        // Idles until a decoded bitmap, rather than any other drawable, is shown.
        AndroidHost.idleUntil { view.drawable is BitmapDrawable }
        return view.drawable as BitmapDrawable
    }

    @Test
    fun fileImageIsLoadedIntoTheView() {
        val file = File(activity.cacheDir, "picture.png").apply { writeBytes(png(40, 20)) }
        val view = imageView()
        ImageLoader.load(file).into(view)
        // The decoded width matches the 40 pixels written to the file.
        assertEquals(40, loaded(view).bitmap.width)
    }

    @Test
    fun httpImageIsFetchedOnceThenCached() {
        // The stub server serves these bytes at this path and records each request among its
        // calls.
        AndroidHost.server.images["/images/avatar.png"] = png(30, 30)
        val url = "${AndroidHost.server.url}/images/avatar.png"
        val fetches = { AndroidHost.server.calls.count { it.path == "/images/avatar.png" } }
        val view = imageView()
        ImageLoader.load(url).into(view)
        assertEquals(30, loaded(view).bitmap.height)
        val afterFirst = fetches()
        // The disk cache keeps network images (in the directory of the process's first application)
        val disk = ImageCacheManager::class.java.getDeclaredField("diskCache").apply { isAccessible = true }.get(ImageCacheManager)
        val directory = (disk.javaClass.getDeclaredField("diskLruCache").apply { isAccessible = true }.get(disk) as DiskLruCache).directory
        // DiskLruCache names an entry's first committed value file key.0, so a .0 file means the
        // download was written to disk.
        AndroidHost.idleUntil { directory.list().orEmpty().any { it.endsWith(".0") } }
        val again = imageView()
        ImageLoader.load(url).isCircular(true).into(again)
        // A circular image need not be a BitmapDrawable, so the wait accepts any drawable other
        // than a plain color.
        AndroidHost.idleUntil { again.drawable != null && again.drawable !is android.graphics.drawable.ColorDrawable }
        // The fetch count is unchanged, so the second load came from the cache, while afterFirst >
        // 0 shows that the first load did use the server.
        assertEquals(afterFirst, fetches())
        assertTrue(afterFirst > 0)
    }
}
