/*
 * Drives a full app start under Robolectric and records what appears. StandInServer answers
 * network calls while HomeActivity starts. Then show prints each screen's visible view tree and
 * renders it to a PNG. Native graphics mode and the fixed w360dp-h640dp-xhdpi qualifier give the
 * bitmap a real and repeatable size: 720x1280 px, since xhdpi is two pixels per dp.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualaro.robin.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import java.io.File

/**
 * Starts the app under Robolectric (`mvn test -Dtest=LaunchApp`): the stand-in server on 127.0.0.1:8089, the
 * stand-in shop from stubs/shop.json, then HomeActivity from the manifest. Prints the home and cart screens'
 * view trees and saves each as a PNG under target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun launch() {
        // The server starts before the activity so its first requests find it. The finally block
        // stops it even when a step throws, which frees port 8089.
        val server = StandInServer.start(8089)
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // Idling the main looper runs the work posted during setup, so the tree printed next
            // shows the loaded screen.
            shadowOf(Looper.getMainLooper()).idle()
            show(home, "home")
            // Swaps the cart into the same activity; the next idle lets that fragment transaction
            // and its loading finish before the second capture.
            home.loadCartFragment()
            shadowOf(Looper.getMainLooper()).idle()
            show(home, "cart")
        } finally {
            server.stop()
        }
    }

    private fun show(activity: HomeActivity, name: String) {
        // The decor view is the window's root, so the dump and the picture include the toolbar and
        // every fragment.
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: $name screen")
        printTree(root, 0)
        val metrics = activity.resources.displayMetrics
        // The root is measured and laid out by hand at the display size, for example 720x1280 px,
        // so draw has bounds to paint into.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        // mkdirs creates target/screenshots on first use. parentFile is not null because the path
        // has a directory part.
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value 100 is ignored. use closes the stream once the
        // bitmap is written.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path} (${root.width}x${root.height})")
    }

    private fun printTree(view: View, depth: Int) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resource entries, such as generated
        // ids, so those views print without a name.
        val id = if (view.id != View.NO_ID) try { " #" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        // Only TextView and its subclasses, which include Button, add their text in quotes.
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
    }
}
