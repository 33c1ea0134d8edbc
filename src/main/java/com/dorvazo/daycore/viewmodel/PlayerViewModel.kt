/*
 * Keeps the track library and a single MediaPlayer, exposing their state as StateFlows that the
 * screens collect. Tracks arrive along two paths, a media store scan and picked documents, both
 * run on the IO dispatcher and appended to tracks. play replaces the player and starts it, and
 * start launches a ticker that copies the player's position into currentPosition every 250 ms
 * while isPlaying is true, so a pause or completion stops the ticker by clearing that flag.
 */
package com.dorvazo.daycore.viewmodel

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore.Audio.Media
import android.provider.OpenableColumns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * duration comes from the media store or file metadata; the player screen shows the player's own
 * duration flow instead.
 */
data class Track(val uri: Uri, val title: String, val artist: String, val duration: Long)

/** The library and the one player; the screens only read its flows. Times are in milliseconds. */
class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    val tracks = MutableStateFlow<List<Track>>(emptyList())
    val currentTrack = MutableStateFlow<Track?>(null)
    val isPlaying = MutableStateFlow(false)
    val currentPosition = MutableStateFlow(0L)
    val duration = MutableStateFlow(0L)

    private val resolver get() = getApplication<Application>().contentResolver
    /**
     * Null until the first play, and every control method returns early while it is null.
     */
    private var player: MediaPlayer? = null
    private var ticker: Job? = null

    // Imported tracks stay, and none is listed twice.
    fun loadMusicLibrary() {
        viewModelScope.launch(Dispatchers.IO) {
            val found = mutableListOf<Track>()
            val columns = arrayOf(Media._ID, Media.TITLE, Media.ARTIST, Media.DURATION)
            // Only rows flagged as music are read, sorted by title, and the column indexes below
            // follow the order of the columns array.
            resolver.query(Media.EXTERNAL_CONTENT_URI, columns, "${Media.IS_MUSIC} != 0", null, Media.TITLE)?.use {
                while (it.moveToNext()) {
                    val uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, it.getLong(0))
                    // A null artist in the store becomes empty text rather than failing.
                    found += Track(uri, it.getString(1), it.getString(2).orEmpty(), it.getLong(3))
                }
            }
            // Earlier entries, including imports, come first, and distinctBy keeps the first entry
            // for each URI, so a second scan adds nothing it already has.
            tracks.update { (it + found).distinctBy(Track::uri) }
        }
    }

    fun importFile(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Persisted read access lets the URI be opened again in later sessions.
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                // No lasting access from this provider; the file still plays while the app runs.
            }
            val track = MediaMetadataRetriever().use {
                it.setDataSource(getApplication(), uri)
                Track(
                    uri,
                    it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: displayName(uri),
                    it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST).orEmpty(),
                    it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
                )
            }
            tracks.update { it + track }
        }
    }

    /**
     * Falls back to the URI's last path segment when the provider returns no cursor or no row.
     */
    private fun displayName(uri: Uri) =
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()

    fun play(track: Track) {
        // Releasing first ensures only one player holds the audio at a time.
        player?.release()
        player = MediaPlayer.create(getApplication(), track.uri)
        // Completion clears isPlaying, which ends the ticker loop, and pins the position to the
        // full duration, so the slider sits at the end.
        player?.setOnCompletionListener {
            isPlaying.value = false
            currentPosition.value = duration.value
        }
        currentTrack.value = track
        // MediaPlayer.create returns null when the URI cannot be played; duration then reads 0 and
        // start returns early.
        duration.value = player?.duration?.toLong() ?: 0
        currentPosition.value = 0
        start()
    }

    fun togglePlayPause() {
        val p = player ?: return
        if (p.isPlaying) {
            p.pause()
            isPlaying.value = false
        } else {
            start()
        }
    }

    fun seekTo(ms: Long) {
        // The Elvis return skips the flow update when there is no player; the Long is narrowed to
        // Int for MediaPlayer.
        player?.seekTo(ms.toInt()) ?: return
        currentPosition.value = ms
    }

    // Publishes the position until the track pauses or ends.
    private fun start() {
        val p = player ?: return
        p.start()
        isPlaying.value = true
        // Cancelling the earlier ticker stops two loops from publishing positions after a pause
        // and resume.
        ticker?.cancel()
        ticker = viewModelScope.launch {
            // The flag is read on each pass, so the loop ends within one 250 ms delay of a pause.
            while (isPlaying.value) {
                currentPosition.value = p.currentPosition.toLong()
                delay(250)
            }
        }
    }

    /**
     * The ticker runs in viewModelScope, which is cancelled when the model is cleared, so only the
     * player needs releasing here.
     */
    override fun onCleared() {
        player?.release()
    }
}
