/*
 * Builds the app's top-level Compose tree: it provides the container to all descendants, applies
 * the theme and hosts a navigation graph whose current route decides whether the bottom tab bar
 * appears. Tab taps and the Heute screen's Übungen shortcut navigate with the same options, so tab
 * destinations keep and restore their state. Module, session and distance screens are pushed on
 * top and leave by popping. The shared TABS list drives both the bar's items and the showTabs
 * check, so adding a route there gives it a tab and keeps the bar visible on it.
 */
package net.belrevo.qualitytouch.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import net.belrevo.qualitytouch.AppContainer
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.distanz.DistanzScreen
import net.belrevo.qualitytouch.ui.heute.HeuteScreen
import net.belrevo.qualitytouch.ui.modul.ModulScreen
import net.belrevo.qualitytouch.ui.paar.PaarScreen
import net.belrevo.qualitytouch.ui.session.SessionScreen
import net.belrevo.qualitytouch.ui.theme.QtTheme
import net.belrevo.qualitytouch.ui.theme.QualityTouchTheme
import net.belrevo.qualitytouch.ui.uebungen.UebungenScreen

/** Der Container wird per CompositionLocal bereitgestellt. */
val LocalAppContainer = staticCompositionLocalOf<AppContainer> {
    // Reading LocalAppContainer outside a provider throws here instead of falling back to a
    // default; QualityTouchRoot supplies the value around everything else.
    error("AppContainer nicht gesetzt")
}

/**
 * App-Wurzel: Theme + Navigation + Tab-Leiste. Die Haupt-Tabs (Heute, Übungen, Paar)
 * bilden das primäre Navigation-Backstack; Modul-Detail, Session und Distanz öffnen
 * als eigene Backstack-Ziele.
 */
@Composable
fun QualityTouchRoot(container: AppContainer) {
    CompositionLocalProvider(LocalAppContainer provides container) {
        QualityTouchTheme {
            val controller = rememberNavController()
            // Observing the back stack as state makes every navigation recompose this block and
            // recompute route and showTabs.
            val backStack by controller.currentBackStackEntryAsState()
            val route = backStack?.destination?.route
            // The bar shows only when the current route equals one of the three tab routes. On a
            // module, session or distance destination it is hidden, and it is also hidden while no
            // entry exists yet and route is null.
            val showTabs = TABS.any { it.route == route }

            Scaffold(
                containerColor = QtTheme.colors.bg,
                bottomBar = {
                    if (showTabs) {
                        QtTabBar(current = route, onTab = { tab ->
                            controller.navigate(tab) {
                                // Popping back to HEUTE with saveState stops repeated tab switches
                                // from growing the stack and stores the state of the popped tabs.
                                // launchSingleTop avoids a second copy of a tab, and restoreState
                                // brings back a tab's saved state. For example, Heute → Übungen →
                                // Paar leaves the stack as Heute, Paar.
                                popUpTo(Routes.HEUTE) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        })
                    }
                },
            ) { padding ->
                Box(modifier = Modifier.padding(padding)) {
                    // The Scaffold padding includes the bottom bar's height, so screens are not
                    // drawn underneath the tabs.
                    AppNavHost(controller)
                }
            }
        }
    }
}

@Composable
private fun AppNavHost(controller: NavHostController) {
    NavHost(navController = controller, startDestination = Routes.HEUTE) {
        composable(Routes.HEUTE) {
            HeuteScreen(
                onOpenModul = { controller.navigate(Routes.modul(it)) },
                onOpenUebungen = {
                    controller.navigate(Routes.UEBUNGEN) {
                        // The options match the tab bar's, so this shortcut behaves exactly like
                        // tapping the Übungen tab.
                        popUpTo(Routes.HEUTE) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                onOpenDistanz = { controller.navigate(Routes.DISTANZ) },
            )
        }
        composable(Routes.UEBUNGEN) {
            UebungenScreen(onOpenModul = { controller.navigate(Routes.modul(it)) })
        }
        composable(Routes.PAAR) {
            PaarScreen(onOpenDistanz = { controller.navigate(Routes.DISTANZ) })
        }
        composable(Routes.DISTANZ) {
            DistanzScreen(onBack = { controller.popBackStack() })
        }
        composable(Routes.MODUL) { entry ->
            val moduleId = entry.arguments?.getString("moduleId") ?: return@composable
            ModulScreen(
                moduleId = moduleId,
                onBack = { controller.popBackStack() },
                onStartExercise = { exerciseId ->
                    controller.navigate(Routes.session(moduleId, exerciseId))
                },
            )
        }
        composable(Routes.SESSION) { entry ->
            val moduleId = entry.arguments?.getString("moduleId") ?: return@composable
            // Both arguments are required, and if either is missing the session entry stays empty.
            val exerciseId = entry.arguments?.getString("exerciseId") ?: return@composable
            SessionScreen(
                moduleId = moduleId,
                exerciseId = exerciseId,
                onClose = { controller.popBackStack() },
            )
        }
    }
}

// ── Tab-Leiste ─────────────────────────────────────────────────────────────

private val TABS = listOf(
    TabDef(Routes.HEUTE, "Heute", QtIcons.HEUTE),
    TabDef(Routes.UEBUNGEN, "Übungen", QtIcons.UEBUNGEN),
    TabDef(Routes.PAAR, "Paar", QtIcons.PAAR),
)

@Composable
private fun QtTabBar(current: String?, onTab: (String) -> Unit) {
    val c = QtTheme.colors
    Surface(color = c.surface, contentColor = c.ink) {
        // The divider Box has no content, so its 1dp top padding alone gives it height. Because
        // background is applied before the padding, that strip is filled with the line colour.
        Column {
            // feine Trennlinie oben
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.line)
                    .padding(top = 1.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(top = 8.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                TABS.forEach { tab ->
                    val selected = tab.route == current
                    val color = if (selected) c.accentInk else c.muted
                    // Each tab remembers its own interaction source by position in the loop. With
                    // indication set to null no ripple is drawn, so only the colour change shows
                    // the selection.
                    val source = remember { MutableInteractionSource() }
                    Column(
                        modifier = Modifier
                            .clickable(interactionSource = source, indication = null) { onTab(tab.route) }
                            .padding(horizontal = 22.dp, vertical = 2.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        StrokeIcon(pathData = tab.icon, color = color, size = 23.dp)
                        Text(tab.label, color = color, style = QtTheme.type.kicker)
                    }
                }
            }
        }
    }
}
