/*
 * Runs the app under Robolectric against a fake media store provider and shadowed media classes,
 * driving MainActivity through Compose semantics queries. Each test launches the activity, with or
 * without audio permission already granted, waits for track titles to appear, then clicks, types
 * or presses keys and checks visible nodes or the view model's flows. Time is advanced on the main
 * looper, so positions and completion follow the shadow player's 180-second duration. The artwork
 * test draws the window into a bitmap and counts pixels of known colours.
 */
package com.dorvazo.daycore

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore.Audio.Media
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.dorvazo.daycore.ui.theme.DaycoreAccent
import com.dorvazo.daycore.viewmodel.PlayerViewModel
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Both fake tracks last 180 seconds, and tests find their rows by these titles.
 */
private const val MORNING = "Morning Walk"
private const val NIGHT = "Night Drive"

// The media store (_ID, TITLE, ARTIST, DURATION), and display names of other documents.
class FakeMediaStore : ContentProvider() {
    /**
     * Answers every query without looking at the selection or sort order.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?) =
        MatrixCursor(columns).apply {
            if (uri != Media.EXTERNAL_CONTENT_URI) return@apply addRow(arrayOf("${uri.lastPathSegment}.mp3"))
            // Values follow the column order the view model asks for: id, title, artist, duration.
            addRow(arrayOf(1L, MORNING, "Aoi", 180_000L))
            addRow(arrayOf(2L, NIGHT, "Ren", 180_000L))
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
}

// The metadata reader, with the embedded picture that a test gives.
@Implements(MediaMetadataRetriever::class)
class ShadowPictureRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Returns whatever the test stored, and null makes the artwork fetcher fail.
     */
    @Implementation
    protected fun getEmbeddedPicture() = picture

    companion object {
        /**
         * Static and shared across instances; the artwork test sets it before launch and clears it
         * before playing the second track.
         */
        var picture: ByteArray? = null
    }
}

/**
 * Robolectric supplies the Android framework on the JVM, along with the shadows used below.
 */
@RunWith(RobolectricTestRunner::class)
class DaycoreAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Resolved through the activity's ViewModelProvider on each access, so it is the same instance
     * the screens use.
     */
    private val model get() = ViewModelProvider(activity)[PlayerViewModel::class.java]
    private val position get() = model.currentPosition.value

    @Before
    fun setUp() {
        // Registering under the "media" authority routes the view model's media store and
        // picked-document queries to the fake.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // Every shadow player reports a duration of 180000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
    }

    @After
    fun tearDown() = scenario.close()

    private fun launch(granted: Boolean = true) {
        // With granted false the activity starts without audio permission, leaving the request for
        // answerDialog to answer.
        if (granted) shadowOf(app).grantPermissions(READ_MEDIA_AUDIO)
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    private fun text(text: String) = compose.onNodeWithText(text)
    private fun label(label: String) = compose.onNodeWithContentDescription(label)
    /**
     * Polls for up to 10 seconds because loading runs on the IO dispatcher, off the main thread.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(timeoutMillis = 10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @OptIn(ExperimentalTestApi::class)
    private fun key(key: Key) = compose.onRoot().performKeyInput { pressKey(key) }

    private fun play(title: String) {
        waitFor(title)
        text(title).performClick()
    }

    private fun answerDialog(audio: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        // The activity must request notifications and audio together, in that order.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS, READ_MEDIA_AUDIO), request.requestedPermissions)
        // Notifications are always denied here; only the audio result varies between tests.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, audio))
        // The pause gives the IO-dispatched load time to finish before assertions run.
        Thread.sleep(300)
    }

    /**
     * Every picker launch must be an open-document request for any audio type with multiple
     * selection allowed.
     */
    private fun nextPicker() = shadowOf(activity).nextStartedActivityForResult.intent.also {
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, it.action)
        assertArrayEquals(arrayOf("audio/*"), it.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertTrue(it.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    }

    /**
     * Waits for Compose to go idle, draws the decor view into a bitmap and counts pixels exactly
     * equal to the ARGB colour.
     */
    private fun pixels(color: Int): Int {
        compose.waitForIdle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val all = IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        return all.count { it == color }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun wideWindowPlaysBesideTheLibrary() {
        launch()
        play(MORNING)
        text("ライブラリ").assertExists()
        label("10秒進む").assertExists()
        text("ライブラリを開く").assertDoesNotExist()
    }

    @Test
    fun startsIntoTheLibraryWithTheDeviceMusic() {
        launch()
        waitFor(NIGHT)
        listOf("ライブラリ", MORNING, "Aoi", "Ren").forEach { text(it).assertExists() }
        // Before any track is played, no player controls exist.
        label("10秒進む").assertDoesNotExist()
    }

    @Test
    fun audioGrantedInTheDialogLoadsTheMusic() {
        launch(granted = false)
        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO)
        answerDialog(PERMISSION_GRANTED)
        waitFor(NIGHT)
    }

    @Test
    fun audioDeniedInTheDialogLoadsNothing() {
        launch(granted = false)
        answerDialog(PERMISSION_DENIED)
        text("ファイルを選択").assertExists()
        assertTrue(model.tracks.value.isEmpty())
    }

    @Test
    fun searchKeepsTitleOrArtistMatchesIgnoringCase() {
        launch()
        waitFor(NIGHT)
        label("クリア").assertDoesNotExist()
        // "REN" matches the artist "Ren" despite the case difference, and "walk" later matches the
        // title "Morning Walk".
        compose.onNode(hasSetTextAction()).performTextInput("REN")
        text(NIGHT).assertExists()
        text(MORNING).assertDoesNotExist()
        label("クリア").performClick()
        text(MORNING).assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("walk")
        text(NIGHT).assertDoesNotExist()
        text(MORNING).assertExists()
    }

    @Test
    fun importAddsPickedFilesTitledByMetadataElseDisplayName() {
        launch(granted = false)
        // The empty-library button and the top bar import action must each open the picker.
        text("ファイルを選択").performClick()
        nextPicker()
        label("インポート").performClick()
        val tagged = Uri.parse("content://media/picked/tagged")
        // Only the tagged URI gets a title in metadata; the plain one falls back to the fake
        // store's display name.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, tagged), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Song")
        val picks = ClipData.newRawUri(null, tagged).apply { addItem(ClipData.Item(Uri.parse("content://media/picked/plain"))) }
        // Both URIs come back as ClipData items, as a multiple selection returns them.
        shadowOf(activity).receiveResult(nextPicker(), Activity.RESULT_OK, Intent().apply { clipData = picks })
        waitFor("plain.mp3")
        text("Tagged Song").assertExists()
    }

    @Test
    fun tappingATrackPlaysItUntilItEnds() {
        launch()
        play(MORNING)
        text("ライブラリを開く").assertExists()
        assertEquals(MORNING, model.currentTrack.value?.title)
        // Two seconds of looper time must publish a position of at least 1750 ms, allowing for the
        // ticker's 250 ms step.
        ShadowLooper.idleMainLooper(2, SECONDS)
        assertTrue(position >= 1_750)
        // Running past the 180-second end fires completion, which clears isPlaying.
        ShadowLooper.idleMainLooper(180, SECONDS)
        assertFalse(model.isPlaying.value)
    }

    @Test
    fun playerButtonsSeekWithinTheTrackToggleAndGoBack() {
        launch()
        play(MORNING)
        label("一時停止").performClick()
        assertFalse(model.isPlaying.value)
        // Paused at 0, replay clamps to 0, and forward then moves to 10000.
        label("10秒戻る").performClick()
        assertEquals(0L, position)
        label("10秒進む").performClick()
        assertEquals(10_000L, position)
        // From 175000, forward is capped at the 180000 duration instead of reaching 185000.
        model.seekTo(175_000)
        label("10秒進む").performClick()
        assertEquals(180_000L, position)
        label("再生").performClick()
        assertTrue(model.isPlaying.value)
        text("ライブラリを開く").performClick()
        text(NIGHT).assertExists()
    }

    @Test
    fun keysToggleAndSeekClampedAtTheEnds() {
        launch()
        play(MORNING)
        // Space toggles play-pause and the arrow keys seek 10 seconds, clamped like the buttons.
        key(Key.Spacebar)
        assertFalse(model.isPlaying.value)
        // Starting at 4000 ms, moving back 10 seconds clamps to 0.
        model.seekTo(4_000)
        key(Key.DirectionLeft)
        assertEquals(0L, position)
        model.seekTo(175_000)
        key(Key.DirectionRight)
        assertEquals(180_000L, position)
        key(Key.Spacebar)
        assertTrue(model.isPlaying.value)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowPictureRetriever::class])
    fun artworkShowsTheEmbeddedPictureElseTheNote() {
        val red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        ShadowPictureRetriever.picture =
            ByteArrayOutputStream().also { red.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        launch()
        play(MORNING)
        // The 8x8 red PNG shows as red pixels once Coil has decoded it.
        compose.waitUntil { pixels(Color.RED) > 0 }
        // The accent pixels counted while the picture shows become the baseline for the fallback
        // check.
        val accent = pixels(DaycoreAccent.toArgb())
        ShadowPictureRetriever.picture = null
        text("ライブラリを開く").performClick()
        play(NIGHT)
        // With no picture the fetcher fails, and the accent-tinted note must add accent pixels
        // beyond the baseline.
        compose.waitUntil { pixels(Color.RED) == 0 }
        assertTrue(pixels(DaycoreAccent.toArgb()) > accent)
    }
}
