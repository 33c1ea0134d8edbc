/*
 * Renders the now-playing view: artwork, title and artist, a seek slider with elapsed and total
 * times, and replay, play-pause and forward controls. It only reads the view model's flows and
 * sends seeks and toggles back through its methods, so the position shown moves as the model's
 * ticker publishes it. Until a track is set, nothing but the optional back button appears.
 */
package com.dorvazo.daycore.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.dorvazo.daycore.ui.theme.DaycoreAccent
import com.dorvazo.daycore.ui.theme.DaycoreTextSecondary
import com.dorvazo.daycore.util.AudioArtwork
import com.dorvazo.daycore.viewmodel.PlayerViewModel

/** The current track; its fixed lambdas are in [PlayerScreenLambdas]. */
@Composable
fun PlayerScreen(model: PlayerViewModel, onBack: () -> Unit, showBackButton: Boolean = true) {
    // Each collected flow triggers a recomposition when it changes; position changes every 250 ms
    // during playback.
    val track by model.currentTrack.collectAsState()
    val position by model.currentPosition.collectAsState()
    val duration by model.duration.collectAsState()
    val playing by model.isPlaying.collectAsState()
    Surface(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)
        ) {
            // The back button is hidden when the caller passes false, as in a wide layout where
            // the library already shows.
            if (showBackButton) Button(onClick = onBack, content = PlayerScreenLambdas.openLibraryButtonContent)
            // Copied to a local so the null check smart casts; a delegated property cannot be
            // smart cast.
            val current = track
            if (current != null) {
                // Wrapping the URI in AudioArtwork routes the request to the registered fetcher;
                // weight without fill lets the square image shrink so the controls below still
                // fit.
                SubcomposeAsyncImage(
                    model = AudioArtwork(current.uri),
                    contentDescription = null,
                    modifier = Modifier.weight(1f, fill = false).aspectRatio(1f),
                    error = PlayerScreenLambdas.artworkFallback
                )
                Text(current.title, style = MaterialTheme.typography.titleLarge)
                Text(current.artist, color = DaycoreTextSecondary)
                // Every drag step seeks immediately, not only on release; with a duration of 0 the
                // range collapses to 0f..0f.
                Slider(
                    value = position.toFloat(),
                    onValueChange = { model.seekTo(it.toLong()) },
                    valueRange = 0f..duration.toFloat()
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(formatTime(position), color = DaycoreTextSecondary)
                    Text(formatTime(duration), color = DaycoreTextSecondary)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Back 10 seconds, clamped at zero: from 4000 ms this seeks to 0, not to
                    // -6000.
                    IconButton(
                        onClick = { model.seekTo((position - 10_000).coerceAtLeast(0)) },
                        content = PlayerScreenLambdas.replay10Icon
                    )
                    // The icon and its label swap with isPlaying, and tests find this button by
                    // either label.
                    IconButton(onClick = model::togglePlayPause, modifier = Modifier.size(64.dp)) {
                        val (icon, label) = if (playing) Icons.Default.Pause to "一時停止" else Icons.Default.PlayArrow to "再生"
                        Icon(icon, contentDescription = label, modifier = Modifier.size(48.dp), tint = DaycoreAccent)
                    }
                    // Forward 10 seconds, capped at the duration: from 175000 of 180000 ms this
                    // seeks to 180000.
                    IconButton(
                        onClick = { model.seekTo((position + 10_000).coerceAtMost(duration)) },
                        content = PlayerScreenLambdas.forward10Icon
                    )
                }
            }
        }
    }
}

/**
 * Minutes are not folded into hours: 3725000 ms becomes 3725000 / 60000 = 62 and 3725 % 60 = 5,
 * giving "62:05".
 */
private fun formatTime(ms: Long) = "%d:%02d".format(ms / 60_000, ms / 1_000 % 60)
