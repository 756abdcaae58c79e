/*
 * Holds the app's fixed catalogue of seven feature modules and the helpers that read it. MODULES
 * is the single shared list, and nothing here changes it. moduleById looks modules up by their id.
 * featuredModule turns the calendar date into an index into MODULES. modulesByCategory groups the
 * modules under CATEGORY_ORDER. Because the featured pick and the order inside each category both
 * follow a module's position in MODULES, reordering, adding or removing entries changes which
 * module is featured on a given day and how each home section is ordered.
 */
package net.belrevo.qualitytouch.data.content

import java.util.Calendar

/**
 * Entry order matters: featuredModule indexes this list by position, and modulesByCategory keeps
 * this order within each category. Ids are what moduleById matches against, so a repeated id would
 * make the later entry unreachable by lookup. A module whose category is missing from
 * CATEGORY_ORDER never appears in modulesByCategory.
 */
val MODULES: List<ModuleDef> = listOf(
    ModuleDef(
        id = "rad-der-zustimmung",
        name = "Rad der Zustimmung",
        tagline = "Wer tut – und für wen? Berührung mit klarem Konsens.",
        description =
            "Das Konsens- und Berührungs-Herzstück nach Betty Martins Wheel " +
                "of Consent. Ein geführter Drei-Minuten-Timer mit klaren Rollen " +
                "– Dienen, Annehmen, Nehmen, Erlauben – macht erfahrbar, wer " +
                "gerade aktiv ist und zu wessen Nutzen die Berührung geschieht.",
        category = Category.BERUEHRUNG,
        premium = false,
        accent = Accent.TERRACOTTA,
        iconPath =
            "M12 3a9 9 0 1 0 0 18 9 9 0 0 0 0-18Zm0 0v18M3 12h18M12 12l6.4-6.4M12 12l-6.4 6.4",
        source = "Betty Martin · Wheel of Consent",
        formats = listOf(Format.ZUSAMMEN, Format.SOLO),
        duration = "15–20 Min",
        immersive = true,
    ),
    ModuleDef(
        id = "langsame-beruehrung",
        name = "Langsame Berührung",
        tagline = "Slow Touch – Bewegung entsteht aus Stille.",
        description =
            "Achtsame, meditative Berührungs- und Präsenzpraxis nach Diana " +
                "Richardsons Slow Sex. Geführte Anleitungen mit ruhigem Atem, " +
                "weichem Augenkontakt und langsamer, empfangender Berührung – " +
                "konsequent nicht zielorientiert, in drei Intensitätsstufen.",
        category = Category.NAEHE,
        premium = false,
        accent = Accent.ROSEWOOD,
        iconPath =
            "M12 21s-7-4.35-9.5-8.5C1 9 2.5 5.5 6 5.5c2 0 3.5 1.2 6 4 2.5-2.8 4-4 6-4 3.5 0 5 3.5 3.5 7C19 16.65 12 21 12 21Z",
        source = "Diana Richardson · Slow Sex",
        formats = listOf(Format.SOLO, Format.ZUSAMMEN),
        duration = "8–25 Min",
        immersive = true,
    ),
    ModuleDef(
        id = "gegenseitiges-interview",
        name = "Gegenseitiges Interview",
        tagline = "36 Fragen und mehr – euch Stück für Stück zeigen, wer ihr seid.",
        description =
            "Das Gesprächsmodul nach Arthur Arons „36 Questions That Lead to " +
                "Love“. Drei Tiefenstufen mit eskalierender Verletzlichkeit, " +
                "strikt reziprokes Antworten, kuratierte Themenkataloge – und " +
                "ein optionales Vier-Minuten-Augenkontakt-Ritual.",
        category = Category.GESPRAECH,
        premium = false,
        accent = Accent.TERRACOTTA,
        iconPath =
            "M21 11.5a8.38 8.38 0 0 1-8.5 8.5 8.5 8.5 0 0 1-3.8-.9L3 21l1.9-5.7A8.38 8.38 0 0 1 4 11.5 8.5 8.5 0 0 1 12.5 3 8.38 8.38 0 0 1 21 11.5Z",
        source = "Arthur Aron · 36 Questions",
        formats = listOf(Format.ZUSAMMEN, Format.DISTANZ, Format.ASYNCHRON),
        duration = "20–45 Min",
        immersive = false,
    ),
    ModuleDef(
        id = "rituale-der-verbindung",
        name = "Rituale der Verbindung",
        tagline = "Kleine tägliche Zuwendungen, die tragen.",
        description =
            "Die Alltags-Engine nach John & Julie Gottman. Tägliche " +
                "Mikro-Rituale – Bid-Radar, 6-Sekunden-Kuss, Wertschätzung – " +
                "und wöchentliche Tiefen-Slots bauen Verbindung in kleinen, " +
                "häufigen Dosen. Mit sanftem Verbindungs-Barometer statt hartem " +
                "Score.",
        category = Category.RITUAL,
        premium = false,
        accent = Accent.SAGE,
        iconPath =
            "M12 2v4M12 18v4M2 12h4M18 12h4M5 5l2.5 2.5M16.5 16.5 19 19M19 5l-2.5 2.5M7.5 16.5 5 19M12 8a4 4 0 1 0 0 8 4 4 0 0 0 0-8Z",
        source = "John & Julie Gottman",
        formats = listOf(Format.SOLO, Format.ZUSAMMEN, Format.ASYNCHRON),
        duration = "2–6 Min/Tag",
        immersive = false,
    ),
    ModuleDef(
        id = "tiefe-gespraeche",
        name = "Tiefe Gespräche",
        tagline = "Bist du für mich da? Ehrliche Gespräche, die wieder zueinanderführen.",
        description =
            "Der emotionale Tiefen-Track nach Sue Johnsons Emotionally " +
                "Focused Therapy und „Hold Me Tight“. Von der Mustererkennung " +
                "negativer Zyklen über verletzliche Raw Spots bis zum " +
                "A.R.E.-Gespräch und zur Reparatur nach Konflikten.",
        category = Category.GESPRAECH,
        premium = true,
        accent = Accent.PLUM,
        iconPath =
            "M12 2a7 7 0 0 0-7 7c0 2.4 1.2 4.5 3 5.7V17a2 2 0 0 0 2 2h4a2 2 0 0 0 2-2v-2.3c1.8-1.2 3-3.3 3-5.7a7 7 0 0 0-7-7ZM9 22h6",
        source = "Sue Johnson · EFT",
        formats = listOf(Format.ZUSAMMEN),
        duration = "20–40 Min",
        immersive = false,
    ),
    ModuleDef(
        id = "wissen-und-streicheln",
        name = "Wissen & Streicheln",
        tagline = "Die Wissenschaft der Berührung – und wie man sie spürt.",
        description =
            "Psychoedukation plus geführte Streichelübungen auf Basis der " +
                "Neurowissenschaft affektiver Berührung. Kurze, zitierte " +
                "Lernkarten erklären, warum langsames, warmes Streicheln " +
                "wirkt; ein präziser Tempo-Pacer leitet das optimale " +
                "~3 cm/s an.",
        category = Category.WISSEN,
        premium = false,
        accent = Accent.GOLD,
        iconPath =
            "M2 12s3.5-7 10-7 10 7 10 7-3.5 7-10 7-10-7-10-7Zm10 3a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
        source = "CT-Afferenzen · Touch Research",
        formats = listOf(Format.SOLO, Format.ZUSAMMEN),
        duration = "5–15 Min",
        immersive = true,
    ),
    ModuleDef(
        id = "naehe-auf-distanz",
        name = "Nähe auf Distanz",
        tagline = "Ein Videoanruf nur für euch – und Rituale, die ihr gemeinsam erlebt.",
        description =
            "Das Premium-Distanz-Modul für Fernbeziehungen. Zwei Geräte " +
                "koppeln sich per Code oder direkt als Paar und verbinden sich " +
                "in Echtzeit: ein Videoanruf nur für euch, leise Berührungs-" +
                "signale, die der andere als Vibrieren spürt, und geführte " +
                "Rituale, die ihr synchron miteinander erlebt.",
        category = Category.DISTANZ,
        premium = true,
        accent = Accent.PEACH,
        iconPath =
            "M5 12a7 7 0 0 1 7-7M19 12a7 7 0 0 1-7 7M12 9a3 3 0 1 0 0 6 3 3 0 0 0 0-6ZM2 12h3M19 12h3",
        source = "Fernbeziehungsforschung",
        formats = listOf(Format.DISTANZ, Format.ASYNCHRON),
        duration = "5–30 Min",
        immersive = true,
    ),
)

/** Home section order. */
val CATEGORY_ORDER: List<Category> = listOf(
    Category.BERUEHRUNG,
    Category.NAEHE,
    Category.GESPRAECH,
    Category.RITUAL,
    Category.DISTANZ,
    Category.WISSEN,
)

/**
 * Does a linear scan with an exact, case-sensitive comparison and returns the first match. It
 * returns null for an unknown or empty id, so callers must handle the missing case.
 */
fun moduleById(id: String): ModuleDef? = MODULES.firstOrNull { it.id == id }

/**
 * Deterministic daily featured module — same pick all day, changes at
 * midnight. Seeded by the calendar date.
 */
fun featuredModule(cal: Calendar = Calendar.getInstance()): ModuleDef {
    // Calendar.MONTH is zero-based, so the +1 makes March read as 3. Month and day are not
    // zero-padded, so the hash depends on this exact string form. Changing the format, for example
    // adding padding, would change every day's pick. With the default argument the date comes from
    // the device's default time zone, so the pick switches at local midnight.
    val seed = "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH) + 1}-" +
        cal.get(Calendar.DAY_OF_MONTH)
    // The seed string is folded into an Int with the multiply-by-31 rolling hash. This is the same
    // formula String.hashCode uses, so the result is stable across runs and devices for the same
    // date string.
    var h = 0
    // Each step multiplies by 31 and adds the character code. For the string "ab", h goes 0 → 97 →
    // 97×31+98 = 3105. Longer seeds overflow Int, which wraps silently and can leave h negative.
    for (ch in seed) h = h * 31 + ch.code
    // % over UInt so an overflowed, negative hash still yields a valid index
    val idx = (h.toUInt() % MODULES.size.toUInt()).toInt()
    // The index is always between 0 and MODULES.size − 1 because the unsigned remainder cannot be
    // negative. For example, with seven modules, h = −1 becomes 4294967295 as a UInt, and
    // 4294967295 mod 7 = 3, which selects the fourth entry. A signed −1 % 7 would have given −1
    // and thrown here.
    return MODULES[idx]
}

/** Non-empty categories in canonical order, with their modules. */
fun modulesByCategory(): List<Pair<Category, List<ModuleDef>>> =
    CATEGORY_ORDER.map { cat -> cat to MODULES.filter { it.category == cat } }
        .filter { it.second.isNotEmpty() }
