/*
 * Renders a scrolling list of modules grouped by category, with a row of chips that narrows the
 * list to modules offering one format. UebungenScreen keeps the chosen format's name as saveable
 * state and maps it back to a Format entry on each recomposition. It then rebuilds the grouped
 * list from modulesByCategory before emitting lazy items. Each module becomes a ModuleCard, which
 * only draws the card; the screen turns its tap into onOpenModul with the module id.
 */
package net.belrevo.qualitytouch.ui.uebungen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.content.Format
import net.belrevo.qualitytouch.data.content.ModuleDef
import net.belrevo.qualitytouch.data.content.modulesByCategory
import net.belrevo.qualitytouch.ui.components.IconMedallion
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Die Liste aller Module, nach Kategorien gruppiert. Eine optionale Format-Filterleiste schränkt auf Module ein,
 * die das gewählte Format anbieten. Jede Karte öffnet das Modul.
 */
@Composable
fun UebungenScreen(onOpenModul: (String) -> Unit) {
    // Name des gewählten Formats; rememberSaveable hält ihn über Konfigurationswechsel — null bedeutet kein Filter.
    var filter by rememberSaveable { mutableStateOf<String?>(null) }
    // A stored name that matches no entry resolves to null, so the list is unfiltered while
    // neither "Alle" nor any format chip is shown as selected.
    val format = filter?.let { name -> Format.entries.firstOrNull { it.name == name } }

    // Filtering runs per category, then empty categories are dropped, so a header never appears
    // without cards. For example, a category of three modules where none offers the chosen format
    // is removed entirely.
    val gruppen = modulesByCategory().map { (category, module) ->
        category to module.filter { m -> format == null || format in m.formats }
    }.filter { it.second.isNotEmpty() }

    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(start = 22.dp, end = 22.dp, top = 26.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Kicker("Eure Übungen")
                Text(
                    "Sieben Wege zueinander",
                    color = QtTheme.colors.inkStrong,
                    style = QtTheme.type.hero,
                )
                Text(
                    "Berührung, Gespräch, Ruhe — wählt, was heute zu euch passt.",
                    color = QtTheme.colors.muted,
                    style = QtTheme.type.body,
                )
            }
        }

        // Format-Filter: Ein gesetzter Filter blendet Module ohne das Format aus; erneutes Tippen hebt ihn auf.
        item {
            Row(
                // Die Format-Chips passen nicht in eine Breite — horizontal scrollbar statt überlaufend.
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // "Alle" shows as selected only when no name is stored at all.
                QtChip("Alle", selected = filter == null, onClick = { filter = null })
                // Each chip toggles: tapping the selected one clears the filter, tapping another
                // replaces it, so at most one format filters at a time.
                Format.entries.forEach { f ->
                    QtChip(
                        f.label,
                        selected = filter == f.name,
                        onClick = { filter = if (filter == f.name) null else f.name },
                    )
                }
            }
        }

        // Lazy list keys must be unique across the whole list; the "cat-" prefix keeps header keys
        // apart from the module ids used as card keys.
        gruppen.forEach { (category, module) ->
            item(key = "cat-${category.name}") {
                Column(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Kicker(category.label, color = QtTheme.colors.calmInk)
                    Text(category.blurb, color = QtTheme.colors.muted, style = QtTheme.type.bodySmall)
                }
            }
            // Keying cards by module id lets Compose keep each card's identity when a filter
            // change shifts positions.
            module.forEach { def ->
                item(key = def.id) {
                    ModuleCard(def, onClick = { onOpenModul(def.id) })
                }
            }
        }

        // Adds room after the last card on top of the 28 dp bottom content padding.
        item { Spacer(Modifier.height(10.dp)) }
    }
}

/**
 * Draws one module as a tappable card with an icon and name row, then duration and format chips,
 * then the source line.
 */
@Composable
private fun ModuleCard(def: ModuleDef, onClick: () -> Unit) {
    QtCard(onClick = onClick) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                IconMedallion(pathData = def.iconPath, color = def.accent.color)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, fill = false) lets a long name shrink and wrap so the "Plus"
                        // kicker stays visible, while a short name keeps its natural width and the
                        // kicker sits right beside it.
                        Text(
                            def.name,
                            color = QtTheme.colors.inkStrong,
                            style = QtTheme.type.title,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // Only premium modules get the gold "Plus" kicker after the name.
                        if (def.premium) {
                            Spacer(Modifier.width(8.dp))
                            Kicker("Plus", color = QtTheme.colors.goldInk)
                        }
                    }
                    Text(def.tagline, color = QtTheme.colors.inkSoft, style = QtTheme.type.bodySmall)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QtChip(def.duration)
                // Only the first two formats are shown; a module with more still matches the
                // filter for the hidden ones.
                def.formats.take(2).forEach { f -> QtChip(f.label) }
            }
            Text(def.source, color = QtTheme.colors.muted, style = QtTheme.type.bodySmall)
        }
    }
}
