/*
 * Keeps the fixed slot contents of the player screen: the open-library button content, the note
 * shown when artwork cannot load, and the two seek icons. Their Japanese texts and content
 * descriptions are what the UI tests find and click these controls by, so changing one means
 * changing the tests too.
 */
package com.dorvazo.daycore.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.dorvazo.daycore.ui.theme.DaycoreAccent
import com.dorvazo.daycore.ui.theme.DaycoreTextPrimary

/**
 * Holds each fixed composable once, so recompositions reuse the same lambda instance.
 */
object PlayerScreenLambdas {

  // Content of the "open library" button
  internal val openLibraryButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // Decorative icon with no description; the text beside it names the action.
    Icon(imageVector = Icons.Default.LibraryMusic, contentDescription = null, modifier =
        Modifier.size(size = 18.dp))
    // The 8dp gap keeps the 18dp icon apart from the button text, the same spacing as the
    // library's file picker button.
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = "ライブラリを開く")
  }

  // Fallback shown when the artwork fails to load
  internal val artworkFallback: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) = @Composable {
    // The Box centres the 80dp note in whatever space the image slot gives the error content; its
    // accent tint is what the artwork test counts pixels of when a file has no picture.
    Box(contentAlignment = Alignment.Center) {
      Icon(imageVector = Icons.Default.MusicNote, contentDescription = null, modifier =
          Modifier.size(size = 80.dp), tint = DaycoreAccent)
    }
  }

  /**
   * Labelled because the icon is the only cue for the 10-second seek; its 32dp size matches the
   * forward control.
   */
  internal val replay10Icon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Replay10, contentDescription = "10秒戻る", modifier =
        Modifier.size(size = 32.dp), tint = DaycoreTextPrimary)
  }

  /**
   * Matches replay10Icon in size and tint, so the two seek buttons look alike on either side of
   * the larger play-pause button.
   */
  internal val forward10Icon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Forward10, contentDescription = "10秒進む", modifier =
        Modifier.size(size = 32.dp), tint = DaycoreTextPrimary)
  }
}
