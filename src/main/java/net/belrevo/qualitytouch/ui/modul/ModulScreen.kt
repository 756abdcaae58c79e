/*
 * Renders the detail page of one learning module as a single scrolling list. ModulScreen first
 * looks up the module definition synchronously, which supplies the header. It then loads the
 * longer ModuleContent asynchronously from the app container's content repository, and the page
 * shows a placeholder line until that content arrives. Loaded exercises become numbered
 * ExerciseCard rows whose taps pass the exercise id to onStartExercise. Knowledge entries become
 * KnowledgeRow cards, each holding its own expanded flag. Rituals, knowledge, safety and sources
 * sections appear only when their data is non-empty.
 */
package net.belrevo.qualitytouch.ui.modul

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.content.Exercise
import net.belrevo.qualitytouch.data.content.Format
import net.belrevo.qualitytouch.data.content.KnowledgeCard
import net.belrevo.qualitytouch.data.content.ModuleContent
import net.belrevo.qualitytouch.data.content.moduleById
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.ui.components.IconMedallion
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.ModuleArt
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.QuoteBlock
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.components.moduleArtRes
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Lernmodul-Detail — Kopf, Kernbegriff (vollständig), Praktiken,
 * Rituale, Wissensschichten (vollständig), Sicherheit, Quellen.
 */
@Composable
fun ModulScreen(
    moduleId: String,
    onBack: () -> Unit,
    onStartExercise: (String) -> Unit,
) {
    // The lookup is keyed on moduleId, so it runs again only when the id changes. If moduleById
    // yields null, the composable returns early and emits nothing at all, not even the back
    // button.
    val def = remember(moduleId) { moduleById(moduleId) } ?: return
    val app = LocalAppContainer.current
    // The producer coroutine is launched again whenever moduleId changes. runCatching turns any
    // exception from the repository into null, so a failed load renders exactly like one still in
    // progress and keeps the placeholder showing.
    val content by produceState<ModuleContent?>(null, moduleId) {
        value = runCatching { app.contentRepository.content(moduleId) }.getOrNull()
    }
    val t = QtTheme.colors
    val type = QtTheme.type

    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(start = 22.dp, end = 22.dp, top = 14.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // This top row holds a circular back button plus a kicker that joins the category label
        // and the source with a middle dot.
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(onClick = onBack, shape = CircleShape, color = t.surface,
                    border = BorderStroke(1.dp, t.line)) {
                    Box(Modifier.size(40.dp), Alignment.Center) {
                        StrokeIcon(QtIcons.ZURUECK, t.ink, size = 17.dp)
                    }
                }
                Spacer(Modifier.width(14.dp))
                Kicker("${def.category.label} · ${def.source}")
            }
        }

        // Kopf
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    IconMedallion(def.iconPath, def.accent.color, size = 54.dp)
                    // The weight makes the title column take all width left beside the 54 dp
                    // medallion, so long names wrap instead of pushing the row wider.
                    Column(Modifier.weight(1f)) {
                        Text(def.name, style = type.display, color = t.inkStrong)
                    }
                }
                Text(def.tagline, style = type.quote, color = t.inkSoft)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    QtChip(def.duration)
                    // This chip appears only after content has loaded. For example, three
                    // exercises give the text "3 Praktiken".
                    content?.let { QtChip("${it.exercises.size} Praktiken") }
                    if (def.premium) QtChip("Plus")
                }
            }
        }

        // Illustration — fehlt eine, bleibt die Seite ohne Bild.
        moduleArtRes(moduleId)?.let { art ->
            item { ModuleArt(art, null) }
        }

        // content is a delegated state property, so Kotlin cannot smart-cast it after this null
        // check. For that reason every use below re-reads it with !!.
        if (content == null) {
            item { Text("Einen Moment …", style = type.bodySmall, color = t.muted) }
        } else {
            // Kernbegriff — vollständig
            item {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    content!!.intro.forEach {
                        Text(it, style = type.body, color = t.ink)
                    }
                    // The quote block is added only when the principle contains non-whitespace
                    // text. A blank principle leaves just the intro paragraphs.
                    if (content!!.principle.isNotBlank()) {
                        Spacer(Modifier.height(2.dp))
                        QuoteBlock(content!!.principle)
                    }
                }
            }

            // Praktiken
            item(content = ModulScreenSingletons.practicesHeader)
            // Each exercise is keyed as "ex-<id>" so the list can keep an item tied to its
            // exercise. Duplicate ids would produce duplicate keys, which LazyColumn rejects at
            // runtime. The displayed number is the index plus one, so the first exercise shows 1.
            itemsIndexed(content!!.exercises, key = { _, ex -> "ex-${ex.id}" }) { i, ex ->
                ExerciseCard(i + 1, ex) { onStartExercise(ex.id) }
            }

            // Rituale
            if (content!!.rituals.isNotEmpty()) {
                item(content = ModulScreenSingletons.ritualsHeader)
                item {
                    QtCard(selected = true) {
                        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Each ritual gets its own row. The title and text column is weighted
                            // to fill the space, which keeps the cadence chip pinned at the right
                            // edge.
                            content!!.rituals.forEach { ritual ->
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start,
                                ) {
                                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                                        Text(ritual.title, style = type.titleSmall, color = t.inkStrong)
                                        Text(ritual.text, style = type.bodySmall, color = t.muted)
                                    }
                                    Spacer(Modifier.width(10.dp))
                                    QtChip(ritual.cadence)
                                }
                            }
                        }
                    }
                }
            }

            // Wissensschichten — vollständig, ausklappbar
            if (content!!.knowledge.isNotEmpty()) {
                item(content = ModulScreenSingletons.knowledgeHeader)
                // Knowledge items are keyed by position ("kn-0", "kn-1", …), not by card. Any
                // per-row state therefore follows the slot if the list order changes.
                itemsIndexed(content!!.knowledge, key = { i, _ -> "kn-$i" }) { _, k ->
                    KnowledgeRow(k)
                }
            }

            // Sicherheit
            if (content!!.safety.isNotBlank()) {
                // The safety notice is shown only when the text is not blank.
                item {
                    QtCard(selected = true, radius = 16.dp) {
                        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Kicker("Sicherheit & Konsens", color = t.calmInk)
                            Text(content!!.safety, style = type.bodySmall, color = t.inkSoft)
                        }
                    }
                }
            }

            // Quellen
            if (content!!.sources.isNotEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Kicker("Quellen", color = t.muted)
                        // Each source is listed by its label with a leading dot. No link or
                        // further detail is rendered here.
                        content!!.sources.forEach {
                            Text("· ${it.label}", style = type.bodySmall, color = t.muted)
                        }
                    }
                }
            }
        }
    }
}

/** Nummerierte Praktik-Zeile mit Format-Etikett und Dauer. */
@Composable
private fun ExerciseCard(i: Int, ex: Exercise, onClick: () -> Unit) {
    val t = QtTheme.colors
    val type = QtTheme.type
    // Passing onClick makes the whole card the tap target. ModulScreen wires this to
    // onStartExercise with the exercise id.
    QtCard(onClick = onClick) {
        Row(
            modifier = Modifier.padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular badge shows the 1-based position that the caller passes in, not
            // anything stored on the exercise.
            Surface(shape = CircleShape, color = t.surface2, contentColor = t.accentInk) {
                Box(Modifier.size(34.dp), Alignment.Center) {
                    Text("$i", style = type.label)
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text(ex.title, style = type.titleSmall, color = t.inkStrong)
                    // Only the exact kind string "flagship" adds the "Geführt" kicker. Any other
                    // value shows the title alone.
                    if (ex.kind == "flagship") {
                        Kicker("Geführt", color = t.accentInk)
                    }
                }
                Text(ex.blurb, style = type.bodySmall, color = t.muted)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top) {
                    // fromId returns a nullable result, so an unrecognised format id simply shows
                    // no format chip instead of failing.
                    Format.fromId(ex.format)?.let { QtChip(it.label) }
                    // A blank duration omits its chip. With neither a known format nor a duration,
                    // this row renders empty.
                    if (ex.duration.isNotBlank()) QtChip(ex.duration)
                }
            }
            StrokeIcon(QtIcons.WEITER, t.muted, size = 17.dp)
        }
    }
}

/** Kernaussage einer Wissensschicht, beim Antippen aufklapp­bar mit Quelle. */
@Composable
private fun KnowledgeRow(card: KnowledgeCard) {
    val t = QtTheme.colors
    val type = QtTheme.type
    // The flag uses plain remember, so each row starts collapsed. It falls back to collapsed
    // whenever the row leaves composition, for example when scrolled far out of view or after a
    // configuration change.
    var expanded by remember { mutableStateOf(false) }
    QtCard(radius = 16.dp) {
        Column(
            modifier = Modifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { expanded = !expanded }
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(card.title, style = type.titleSmall, color = t.inkStrong,
                    modifier = Modifier.weight(1f))
                // The marker shows "–" while the card is open and "+" while it is closed.
                Text(if (expanded) "–" else "+", style = type.title, color = t.accentInk)
            }
            // The body and source slide in and out together. The source line is added only when it
            // is not blank.
            AnimatedVisibility(visible = expanded) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(card.body, style = type.bodySmall, color = t.ink)
                    if (card.source.isNotBlank()) {
                        Text(card.source, style = type.kicker, color = t.muted)
                    }
                }
            }
        }
    }
}
