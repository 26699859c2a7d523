/*
 * Drives ScannerFragment inside a bare FragmentActivity against a local StoreServer: camera
 * frames, gallery pictures and typed text each lead to a search whose results, covers, dialogs and
 * taps are checked. One server is started lazily in the companion and shared by every test. Each
 * test instance signs in against it, builds its own activity and fragment, and calls open to
 * attach the fragment after pointing AppConfig.storagePath at a new temporary folder. Tests that
 * add books change the store's JSON while holding the store's lock.
 */
package com.belroto.meb

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import storeserver.StoreServer
import unnamed.AppConfig
import unnamed.Book2
import unnamed.BookPack
import unnamed.awaitMain
import unnamed.startStoreSignedIn
import java.io.File
import java.time.Duration

/**
 * The scanner tab as the app joins it, against the stand-in server. ScannerFragment's search address is
 * fixed when the class loads, so the tests share one server.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerFragmentTest {

    companion object {
        private val store = StoreServer()
        private val shared by lazy { store.start() }

        @JvmStatic
        @AfterClass
        fun stopTheServer() = shared.stop(0)
    }

    @get:Rule
    val folder = TemporaryFolder()

    private val server = startStoreSignedIn(store, shared)
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val scanner = ScannerFragment.newInstance()

    private fun open() {
        // Set before the fragment is attached; the cover checks below look for files inside this
        // same folder.
        AppConfig.storagePath = folder.root.path + "/"
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, scanner).commitNow()
    }

    /**
     * awaitMain returns whether or not the condition came true, so the assert turns a timeout into
     * a failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        awaitMain(condition)
        assertTrue("timed out", condition())
    }

    /**
     * Flattens each BookPack row into its books and drops entries whose bookId is zero or less,
     * leaving the names of real books in list order.
     */
    private fun found(): List<String> = (0 until scanner.binding.resultList.count)
        .map { scanner.binding.resultList.getItemAtPosition(it) as Book2 }
        .flatMap { (it as? BookPack)?.books ?: listOf(it) }.filter { it.bookId > 0 }.map { it.bookName }

    private fun search(text: String) {
        scanner.binding.searchInput.setText(text)
        scanner.binding.searchButton.performClick()
    }

    /**
     * Null until a BookDetailMainFragment with an inflated view is in the activity; singleOrNull
     * also gives null if there are two.
     */
    private fun detailTitle() = activity.supportFragmentManager.fragments.filterIsInstance<BookDetailMainFragment>()
        .singleOrNull()?.view?.findViewById<TextView>(R.id.detailTitle)?.text?.toString()

    /** A preview frame (NV21) of [size] with the EAN-13 barcode of [code] in its middle. */
    private fun frame(size: Camera.Size, code: String): ByteArray {
        // The barcode is asked for at half the frame's width and a third of its height: on a
        // 640x480 preview that is a 320x160 matrix, and if it comes back at that size left is 160
        // and top is 160.
        val bars = EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width / 2, size.height / 3)
        val left = (size.width - bars.width) / 2
        val top = (size.height - bars.height) / 2
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes, so
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        return ByteArray(size.width * size.height * 3 / 2) { i ->
            val x = i % size.width - left
            val y = i / size.width - top
            when {
                // The chroma test must come first because the x and y computed for a chroma index
                // can also fall inside the barcode box; 128 leaves the picture without colour.
                i >= size.width * size.height -> 128.toByte()
                // Bar pixels are black and all others white, giving a centred barcode on a white
                // frame.
                x in 0 until bars.width && y in 0 until bars.height && bars[x, y] -> 0
                else -> 255.toByte()
            }
        }
    }

    @Test
    fun aCameraFrameWithABarcodeIsSearched() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        open()
        val camera = scanner.camera
        val holder = shadowOf(scanner.cameraPreview).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        holder.emitSurfaceChanged(0, 480, 800)
        shadowOf(camera).invokePreviewCallback(frame(camera.parameters.previewSize, "9780306406157"))
        waitFor { found() == listOf("Paper Moons") }
        // After a hit, the decoded digits are shown in the search box and the camera has been
        // released.
        assertEquals("9780306406157", scanner.binding.searchInput.text.toString())
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun theCameraPreviewSpansTheScreenOnADenseScreen() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        open()
        // At xhdpi one dp is two pixels, so this fails if the width is set in dp instead of
        // pixels.
        assertEquals(activity.resources.displayMetrics.widthPixels, scanner.cameraPreview.layoutParams.width)
    }

    @Test
    fun aCameraOpenedAgainAfterASearchKeepsFocusing() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        open()
        search("978-1-56619-909-4")
        waitFor { found() == listOf("A Map of Rain") }
        scanner.binding.cameraButton.performClick()
        val camera = scanner.camera
        val holder = shadowOf(scanner.cameraPreview).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        holder.emitSurfaceChanged(0, 480, 800)
        // A successful focus does not make the fragment ask again at once; the next request comes
        // from delayed work that falls due within a second of main-looper time.
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        assertFalse(shadowOf(camera).hasRequestedAutoFocus())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(camera).hasRequestedAutoFocus())
    }

    @Test
    fun aPictureWithoutACodeShowsNotFound() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        scanner.binding.galleryButton.performClick()
        val picked = folder.newFile("blank.png")
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            .compress(Bitmap.CompressFormat.PNG, 100, picked.outputStream())
        // Answers the gallery intent that the button started with the white PNG, as if the user
        // had picked it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("barcode or qr code not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun aTypedIsbnLoadsItsSecondPageOnScroll() {
        val books = store.data.getAsJsonObject("store").getAsJsonArray("books")
        synchronized(store) {
            // 83 books, ids 1000 to 1082, share one hyphenated ISBN; the digits typed below have
            // no hyphens. They stay in the shared store for later tests.
            repeat(83) { books.add(JsonObject().apply { addProperty("book_id", 1000 + it); addProperty("book_name", "Volume $it"); addProperty("isbn", "978-0-00-000000-2") }) }
        }
        open()
        scanner.binding.searchInput.setText("9780000000002")
        scanner.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The first page holds 80 of the 83 books.
        waitFor { found().size == 80 }
        val list = scanner.binding.resultList
        // Reports the last row as the only visible one, which is what makes the fragment ask for
        // the next page.
        scanner.onScroll(list, list.count - 1, 1, list.count)
        waitFor { found().size == 83 }
        assertEquals("Volume 82", found().last())
        // The cover of book 1001 is saved under the storage folder as small/1001_1.jpgmeb.
        waitFor { File(folder.root, "small/1001_1.jpgmeb").exists() }
    }

    @Test
    fun theCoversOfLaterSearchesLoadAfterTheServerRefusedOne() {
        val books = store.data.getAsJsonObject("store").getAsJsonArray("books")
        val withdrawn = JsonObject().apply { addProperty("book_id", 2001); addProperty("book_name", "Withdrawn"); addProperty("isbn", "978-0-00-000001-9") }
        synchronized(store) {
            books.add(withdrawn)
            books.add(JsonObject().apply { addProperty("book_id", 2002); addProperty("book_name", "On Sale"); addProperty("isbn", "978-0-00-000002-6") })
        }
        open()
        search("9780000000019")
        // The book leaves the store once the search has listed it, before its cover's link is asked for.
        val deadline = System.currentTimeMillis() + 10_000
        // The main looper is idled while the lock is held, so the server cannot read the books
        // between the check and the removal. The loop ends once remove succeeds, which needs the
        // search to have listed the book first, or after ten seconds.
        while (System.currentTimeMillis() < deadline && synchronized(store) {
                shadowOf(Looper.getMainLooper()).idle()
                found().isEmpty() || !books.remove(withdrawn)
            }) Thread.sleep(10)
        assertEquals(listOf("Withdrawn"), found())
        search("9780000000026")
        // The refused cover of book 2001 must not stop the cover of book 2002 from being fetched
        // and saved.
        waitFor { File(folder.root, "small/2002_1.jpgmeb").exists() }
    }

    @Test
    fun aTapOnABookOpensItsDetailOnlyOnline() {
        open()
        search("978-1-56619-909-4")
        waitFor { found() == listOf("A Map of Rain") }
        // Waiting for a non-empty cover file lets the cover load finish before the network is
        // switched off below.
        waitFor { File(folder.root, "small/6_1.jpgmeb").length() > 0 }
        // A lambda, so the first cell is looked up afresh at each tap.
        val cell = { (scanner.binding.resultList.getChildAt(0) as ViewGroup).getChildAt(0) }
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        val network = shadowOf(manager)
        // With no active network, the tap only shows a toast and no detail fragment appears.
        // Putting back the saved NetworkInfo lets the second tap open the detail.
        network.setActiveNetworkInfo(null)
        cell().performClick()
        assertEquals("No internet connection. Cannot connect to server", ShadowToast.getTextOfLatestToast())
        assertNull(detailTitle())
        network.setActiveNetworkInfo(online)
        cell().performClick()
        waitFor { detailTitle() == "A Map of Rain" }
    }

    @Test
    fun aTypedAddressAsksToOpenTheBrowser() {
        open()
        search("https://example.com/book")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Confirming the dialog starts an activity whose data is the typed address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { true }
        assertEquals(Uri.parse("https://example.com/book"), shadowOf(activity).nextStartedActivity.data)
    }
}
