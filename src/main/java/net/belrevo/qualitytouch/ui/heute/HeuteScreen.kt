/*
 * Builds the "Heute" home screen as one scrolling list of cards: a greeting based on the time of
 * day, the video-call room card, the featured module, an optional ritual for the day, and two
 * cards for the two ways of being close. Two produceState coroutines load the ritual content and
 * the partner name from the app container. Both values start as null, and any exception while
 * loading leaves them null, so the screen first renders without them and fills them in once
 * loading succeeds. Taps go up through the three callbacks; the ritual card reuses onOpenModul
 * with a fixed module id.
 */
package net.belrevo.qualitytouch.ui.heute

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Calendar
import net.belrevo.qualitytouch.R
import net.belrevo.qualitytouch.data.content.Ritual
import net.belrevo.qualitytouch.data.content.featuredModule
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.ModuleArt
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.components.moduleArtRes
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Expects an hour from 0 to 23 and checks the thresholds in order, so each branch covers the range
 * up to its bound: 3 gives "Gute Nacht.", 5 to 10 "Guten Morgen.", 11 to 17 "Schönen Tag.", and 18
 * or later "Guten Abend."
 */
private fun greeting(hour: Int): String = when {
    hour < 5 -> "Gute Nacht."
    hour < 11 -> "Guten Morgen."
    hour < 18 -> "Schönen Tag."
    else -> "Guten Abend."
}

/** Deterministische „Geste des Tages" aus den Ritualen – am selben Tag immer dieselbe. */
private fun dailyRitual(rituals: List<Ritual>): Ritual? {
    // Returns null on an empty list before the modulo step, which would otherwise divide by zero;
    // the caller then leaves out the ritual card.
    if (rituals.isEmpty()) return null
    val cal = Calendar.getInstance()
    // Calendar.MONTH counts from zero, hence the +1. The key uses the device's default time zone,
    // so it changes at local midnight.
    val key = "geste-${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-${cal.get(Calendar.DAY_OF_MONTH)}"
    var h = 0
    // Builds a polynomial hash over the characters. Int overflow wraps around in a fixed way, so
    // the same key always produces the same h, even when it ends up negative.
    for (c in key) h = h * 31 + c.code
    // Reading h as unsigned keeps the remainder between 0 and size-1; a signed % on a negative h
    // would give a negative index. Example: h = -1 becomes 4294967295u, and with three rituals
    // 4294967295 % 3 = 0, so the first ritual is chosen.
    val index = h.toUInt() % rituals.size.toUInt()
    return rituals[index.toInt()]
}

@Composable
fun HeuteScreen(
    onOpenModul: (String) -> Unit,
    /** Zu den geführten Übungen – dem zweiten Weg, Nähe zu teilen. */
    onOpenUebungen: () -> Unit,
    /** Öffnet den Videoanruf („Euer Raum"). */
    onOpenDistanz: () -> Unit,
) {
    val c = QtTheme.colors
    val t = QtTheme.type
    val container = LocalAppContainer.current
    // Remembered so that the same featured module stays in place across recompositions.
    val def = remember { featuredModule() }
    // Read once when the screen is first composed. The greeting does not change if the screen
    // stays open past a threshold such as 11:00.
    val hour = remember { Calendar.getInstance().get(Calendar.HOUR_OF_DAY) }

    // With no keys, the producer runs once while this composable stays in the composition. A
    // failed load or parse shows up as null, and the ritual item is skipped.
    val ritual by produceState<Ritual?>(initialValue = null) {
        val data = runCatching { container.contentRepository.content("rituale-der-verbindung") }.getOrNull()
        value = data?.let { dailyRitual(it.rituals) }
    }

    // Partnername des Paares für den Kicker der Raum-Karte.
    val partnerName by produceState<String?>(initialValue = null) {
        // Null when the request fails or when the user has no couple, and the kicker then shows
        // without a name.
        value = runCatching { container.apiClient.me().couple?.partnerName }.getOrNull()
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(start = 22.dp, top = 26.dp, end = 22.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Kicker("Quality Touch")
                Text(
                    greeting(hour),
                    style = t.hero,
                    color = c.inkStrong,
                )
            }
        }

        // „Euer Raum" — der Videoanruf über Distanz.
        item {
            QtCard(onClick = onOpenDistanz) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // The 7:3 illustration has no content description, so accessibility services
                    // skip it as decorative.
                    ModuleArt(resId = R.drawable.illu_distanz_nacht, contentDescription = null, aspectRatio = 7f / 3f)
                    Column(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Shows "Euer Raum" until the partner name has loaded, then switches to
                        // "Euer Raum · mit <name>".
                        Kicker(if (partnerName == null) "Euer Raum" else "Euer Raum · mit $partnerName")
                        Text("Ein Raum nur für euch.", style = t.title, color = c.inkStrong)
                        Text(
                            "Videoanruf mit Berührungssignalen, Feder-Streicheln und kleinen Ritualen — verbunden in einer Minute.",
                            style = t.bodySmall,
                            color = c.inkSoft,
                        )
                    }
                }
            }
        }

        // Das hervorgehobene Modul, mit Illustration, falls vorhanden.
        item {
            // The module id is captured from the remembered def, so the card opens the module it
            // displays.
            QtCard(onClick = { onOpenModul(def.id) }) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Modules without an art resource get no image slot, and the text column moves
                    // up.
                    moduleArtRes(def.id)?.let { ModuleArt(resId = it, contentDescription = def.name) }
                    Column(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Kicker("Heute für euch")
                        Text(def.name, style = t.title, color = c.inkStrong)
                        Text(def.tagline, style = t.bodySmall, color = c.inkSoft)
                        Text("${def.duration} · ${def.source}", style = t.bodySmall, color = c.muted)
                    }
                }
            }
        }

        // Tagesgeste aus den Ritualen, nur wenn sie geladen werden konnte.
        ritual?.let { r ->
            item {
                // Opens the fixed module "rituale-der-verbindung", the same content id the ritual
                // was loaded from, rather than the single ritual.
                QtCard(selected = true, radius = 16.dp, onClick = { onOpenModul("rituale-der-verbindung") }) {
                    Column(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Kicker("Kleine Geste für heute", color = c.calmInk)
                        Text(r.title, style = t.titleSmall, color = c.inkStrong)
                        Text(r.text, style = t.bodySmall, color = c.inkSoft)
                    }
                }
            }
        }

        item {
            // Zwei Wege: geführte Übungen vor Ort oder der Videoanruf.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Kicker("Zwei Wege, eine Nähe", color = c.calmInk)
                // Both cards use the same row layout: weight(1f) gives the text column all the
                // remaining width, so the arrow icon stays at the right edge however long the text
                // is.
                QtCard(selected = true, radius = 16.dp, onClick = onOpenUebungen) {
                    Row(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Zu zweit, am selben Ort", style = t.titleSmall, color = c.inkStrong)
                            Text(
                                "Geführte Übungen für Berührung, Gespräch und Ruhe.",
                                style = t.bodySmall,
                                color = c.muted,
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        StrokeIcon(QtIcons.WEITER, color = c.muted, size = 18.dp)
                    }
                }
                // Zweiter Weg — der Videoanruf, wie die Raum-Karte oben.
                QtCard(selected = true, radius = 16.dp, onClick = onOpenDistanz) {
                    Row(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("Verbunden über Distanz", style = t.titleSmall, color = c.inkStrong)
                            Text(
                                "Ein Videoanruf nur für euch — mit Ritualen und Berührungssignalen.",
                                style = t.bodySmall,
                                color = c.muted,
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        StrokeIcon(QtIcons.WEITER, color = c.muted, size = 18.dp)
                    }
                }
            }
        }
    }
}
