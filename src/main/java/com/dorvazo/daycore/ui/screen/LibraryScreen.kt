/*
 * Shows the library from the view model's tracks flow, with a search field under a top bar that
 * holds optional back and import buttons. Typing updates a saved query, and the list is filtered
 * by it on every recomposition by title or artist, ignoring case. An empty library shows a file
 * picker button instead of the list. Tapping a row asks the model to play that track and then
 * calls onPlay, so the caller can bring up the player.
 */
package com.dorvazo.daycore.ui.screen

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvazo.daycore.ui.theme.DaycoreTextSecondary
import com.dorvazo.daycore.viewmodel.PlayerViewModel

/** The tracks, searched by title or artist; its fixed lambdas are in [LibraryScreenLambdas]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    model: PlayerViewModel,
    onPlay: () -> Unit,
    onImport: () -> Unit,
    onOpenSettings: () -> Unit,
    showBackButton: Boolean
) {
    val tracks by model.tracks.collectAsState()
    // rememberSaveable keeps the typed query across configuration changes such as rotation, not
    // only across recompositions.
    var query by rememberSaveable { mutableStateOf("") }
    // The dispatcher is null when no owner is provided, and the back button then does nothing when
    // pressed.
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Scaffold(
        topBar = {
            TopAppBar(
                title = LibraryScreenLambdas.title,
                navigationIcon = {
                    if (showBackButton) IconButton(onClick = { back?.onBackPressed() }, content = LibraryScreenLambdas.backIcon)
                },
                actions = { IconButton(onClick = onImport, content = LibraryScreenLambdas.importIcon) }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = LibraryScreenLambdas.searchPlaceholder,
                leadingIcon = LibraryScreenLambdas.searchIcon,
                trailingIcon = if (query.isEmpty()) null else {
                    { IconButton(onClick = { query = "" }, content = LibraryScreenLambdas.clearIcon) }
                },
                singleLine = true
            )
            // This checks the full list, not the filtered one, so a query that matches nothing
            // shows an empty list rather than the import button.
            if (tracks.isEmpty()) {
                Button(onClick = onImport, Modifier.align(Alignment.CenterHorizontally), content = LibraryScreenLambdas.filePickerButtonContent)
            } else {
                // No results are cached, so each recomposition filters again; for example the
                // query "ren" keeps a track by artist "Ren" and drops "Morning Walk" by "Aoi".
                val shown = tracks.filter {
                    it.title.contains(query, ignoreCase = true) || it.artist.contains(query, ignoreCase = true)
                }
                LazyColumn {
                    items(shown) { track ->
                        ListItem(
                            headlineContent = { Text(track.title) },
                            supportingContent = { Text(track.artist, color = DaycoreTextSecondary) },
                            modifier = Modifier.clickable {
                                // play runs before onPlay, so the player screen is already showing
                                // the new current track when it opens.
                                model.play(track)
                                onPlay()
                            }
                        )
                    }
                }
            }
        }
    }
}
