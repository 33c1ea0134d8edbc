/*
 * Keeps the fixed slot contents that the library screen passes to its top bar, its search field
 * and its empty-library button. Their Japanese texts and content descriptions are also what the UI
 * tests look nodes up by, so renaming one means changing those tests as well.
 */
package com.dorvazo.daycore.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvazo.daycore.ui.theme.DaycoreAccent
import com.dorvazo.daycore.ui.theme.DaycoreTextMuted

/**
 * Each value is initialised once with this object, so the same lambda instance is reused on every
 * recomposition.
 */
object LibraryScreenLambdas {

  // Top bar title
  internal val title: @Composable () -> Unit = @Composable {
    Text(text = "ライブラリ")
  }

  /**
   * Composed only when LibraryScreen's showBackButton is true; its label names the back action for
   * screen readers.
   */
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "戻る")
  }

  /**
   * The accent tint singles out import as the top bar's main action, and the label is what tests
   * click it by.
   */
  internal val importIcon: @Composable () -> Unit = @Composable {
    Icon(imageVector = Icons.Default.Add, contentDescription = "インポート", tint = DaycoreAccent)
  }

  // Search field placeholder
  internal val searchPlaceholder: @Composable () -> Unit = @Composable {
    Text(text = "曲名・アーティスト名で検索")
  }

  internal val searchIcon: @Composable () -> Unit = @Composable {
    // Decorative, so it has no content description; the placeholder text carries the meaning.
    Icon(imageVector = Icons.Default.Search, contentDescription = null, tint = DaycoreTextMuted)
  }

  internal val clearIcon: @Composable () -> Unit = @Composable {
    // This icon carries its own label because no text sits beside it to name the clear action.
    Icon(imageVector = Icons.Default.Clear, contentDescription = "クリア", tint = DaycoreTextMuted)
  }

  // Content of the file picker button
  internal val filePickerButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // No content description, because the text beside it already names the action and screen
    // readers would otherwise announce it twice.
    Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier =
        Modifier.size(size = 18.dp))
    // The 8dp gap keeps the 18dp icon apart from the label inside the button's row.
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = "ファイルを選択")
  }
}
