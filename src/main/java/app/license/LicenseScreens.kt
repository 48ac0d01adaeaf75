package app.license

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import jp.telbevo.reader.R
import licenses.LabeledItem
import org.koin.compose.viewmodel.koinViewModel

/** The licence list: a close button over the names of the view model's licences. */
@Composable
fun LicenseListScreen(
    onClose: () -> Any?,
    onLicenseClick: (Any?) -> Any?,
    viewModel: HomeRouterAction?,
    listState: LazyListState,
) {
    val model = viewModel ?: koinViewModel<HomeRouterAction>()
    val uiState by model.uiState.collectAsState()
    Surface(Modifier.fillMaxSize()) {
        Column {
            Row {
                TextButton(onClick = { onClose() }) { Text(stringResource(R.string.screens_close)) }
                Text(stringResource(R.string.screens_license_title), Modifier.padding(12.dp))
            }
            LazyColumn(state = listState) {
                items(uiState.licenses) { item: LabeledItem ->
                    Text(
                        item.label,
                        Modifier.fillMaxWidth().clickable { onLicenseClick(item) }.padding(16.dp),
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

/** One licence: a back button, its name and its text. */
@Composable
fun LicenseDetailScreen(title: String, text: String, onBack: () -> Any?) {
    Surface(Modifier.fillMaxSize()) {
        Column {
            Row {
                TextButton(onClick = { onBack() }) { Text(stringResource(R.string.screens_back)) }
                Text(title, Modifier.padding(12.dp))
            }
            Text(text, Modifier.verticalScroll(rememberScrollState()).padding(16.dp))
        }
    }
}
