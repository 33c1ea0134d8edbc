/*
 * Runs a Compose music player screen. The activity shows a two-pane layout when the window is at
 * least 840dp wide, and a single pane that navigates between library and player otherwise.
 * DaycoreApp first requests notification and audio-read permissions, loading the music library
 * once audio access is held. It also sets up a document picker whose picks are each imported into
 * the same PlayerViewModel. A focusable root box handles keyboard shortcuts, and both layouts get
 * the same view model and picker launcher, so the library and player screens share one playback
 * state.
 */
package com.dorvazo.daycore

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorvazo.daycore.ui.screen.LibraryScreen
import com.dorvazo.daycore.ui.screen.PlayerScreen
import com.dorvazo.daycore.ui.theme.DaycoreBackground
import com.dorvazo.daycore.ui.theme.DaycoreDivider
import com.dorvazo.daycore.ui.theme.DaycoreTheme
import com.dorvazo.daycore.viewmodel.PlayerViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // For example, a 900dp-wide window gets TwoPaneLayout and a 411dp-wide phone gets
            // SinglePaneLayout.
            DaycoreTheme { DaycoreApp(twoPane = LocalConfiguration.current.screenWidthDp >= 840) }
        }
    }
}

@Composable
fun DaycoreApp(
    model: PlayerViewModel = viewModel(),
    twoPane: Boolean = false
) {
    // The result map holds only the permissions that were requested, so a missing key gives null
    // and fails the == true test. A denied notification permission does not stop the library from
    // loading as long as an audio permission is granted.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result[Manifest.permission.READ_MEDIA_AUDIO] == true
            || result[Manifest.permission.READ_EXTERNAL_STORAGE] == true) {
            model.loadMusicLibrary()
        }
    }

    // A cancelled picker returns an empty list, so nothing is imported.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { picks ->
        for (p in picks) model.importFile(p)
    }

    // Keyed on Unit, so this runs once when DaycoreApp enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val ctx = model.getApplication<android.app.Application>()
        val perms = mutableListOf<String>()

        // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices never ask
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) perms.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        val audioPerm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE

        // If audio access is already granted, the library loads at once and that permission is
        // left out of the request. Otherwise the launcher callback loads it after the user grants
        // access.
        if (ContextCompat.checkSelfPermission(ctx, audioPerm) == PackageManager.PERMISSION_GRANTED) {
            model.loadMusicLibrary()
        } else {
            perms.add(audioPerm)
        }
        // Missing permissions are asked for in one combined dialog. On API 33 with both
        // permissions already granted, the list is empty and no dialog appears.
        if (perms.isNotEmpty()) permLauncher.launch(perms.toTypedArray())
    }

    val focusRequester = remember { FocusRequester() }
    // Focus is requested so the key handler below gets events without the user tapping first. The
    // effect runs after composition, when the focusRequester modifier is already attached.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            // Space toggles playback; left/right arrows seek by 10 seconds.
            .onKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown) {
                    when {
                        ev.key == Key.Spacebar -> { model.togglePlayPause(); true }
                        ev.key == Key.DirectionLeft -> {
                            // Clamped at zero: at 4,000 ms, 4,000 − 10,000 = −6,000 becomes 0.
                            // Returning true consumes the key.
                            model.seekTo((model.currentPosition.value - 10_000).coerceAtLeast(0))
                            true
                        }
                        ev.key == Key.DirectionRight -> {
                            // Clamped at the track length: at 175,000 ms of a 180,000 ms track,
                            // 185,000 becomes 180,000.
                            model.seekTo((model.currentPosition.value + 10_000)
                                .coerceAtMost(model.duration.value))
                            true
                        }
                        else -> false
                    }
                } else {
                    // Key-up and other event types are not consumed, so they pass on to other
                    // handlers.
                    false
                }
            }
    ) {
        if (twoPane) {
            TwoPaneLayout(model, fileLauncher)
        } else {
            SinglePaneLayout(model, fileLauncher)
        }
    }
}

/**
 * Shows a fixed 380dp library column, a 1dp divider and a player that fills the remaining width
 * through weight(1f). onPlay does nothing here because the player pane is always visible beside
 * the library.
 */
@Composable
private fun TwoPaneLayout(
    model: PlayerViewModel,
    fileLauncher: androidx.activity.result.ActivityResultLauncher<Array<String>>
) {
    Row(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .width(380.dp)
                .fillMaxHeight()
                .background(DaycoreBackground)
        ) {
            LibraryScreen(
                model = model,
                onPlay = {},
                onImport = {
                    fileLauncher.launch(arrayOf("audio/*"))
                },
                onOpenSettings = {},
                showBackButton = false
            )
        }
        VerticalDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = DaycoreDivider
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            PlayerScreen(
                model = model,
                onBack = {},
                showBackButton = false
            )
        }
    }
}

/**
 * Starts on the library route. Play navigates to the player with launchSingleTop, so pressing play
 * again while the player is on top does not add a second player entry. Back pops to the library.
 */
@Composable
private fun SinglePaneLayout(
    model: PlayerViewModel,
    fileLauncher: androidx.activity.result.ActivityResultLauncher<Array<String>>
) {
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = "library") {
        composable("library") {
            LibraryScreen(
                model = model,
                onPlay = { nav.navigate("player") { launchSingleTop = true } },
                onImport = { fileLauncher.launch(arrayOf("audio/*")) },
                onOpenSettings = {},
                showBackButton = false
            )
        }
        composable("player") {
            PlayerScreen(model = model, onBack = { nav.popBackStack() })
        }
    }
}
